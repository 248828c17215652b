package com.solvalio.org.pushingpixels.flamingo.api.ribbon.resize;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.JComponent;

import org.pushingpixels.flamingo.api.ribbon.RibbonElementPriority;
import org.pushingpixels.flamingo.api.ribbon.resize.BaseRibbonBandResizePolicy;
import org.pushingpixels.flamingo.internal.ui.ribbon.JBandControlPanel;
import org.pushingpixels.flamingo.internal.ui.ribbon.JFlowBandControlPanel;

/**
 * The ribbon's core band resize policies (None, Low2Mid, Mid2Mid, Mirror, Mid2Low, High2Mid,
 * High2Low, FlowTwoRows, FlowThreeRows), plus the remappings below. Each one shows the band's TOP,
 * MEDIUM and LOW entries at the priorities its name gives; "SkipMid" leaves the MEDIUM entries as
 * they are.
 */
public class CoreRibbonResizePolicies extends org.pushingpixels.flamingo.api.ribbon.resize.CoreRibbonResizePolicies {

	/** TOP entries shown as MEDIUM; MEDIUM and LOW entries keep their priority. */
	public static final class High2MidSkipMid extends MappedPolicy {
		public High2MidSkipMid(JBandControlPanel controlPanel) {
			super(controlPanel, RibbonElementPriority.MEDIUM, RibbonElementPriority.MEDIUM, RibbonElementPriority.LOW);
		}
	}

	/** TOP entries shown as LOW; MEDIUM and LOW entries keep their priority. */
	public static final class High2LowSkipMid extends MappedPolicy {
		public High2LowSkipMid(JBandControlPanel controlPanel) {
			super(controlPanel, RibbonElementPriority.LOW, RibbonElementPriority.MEDIUM, RibbonElementPriority.LOW);
		}
	}

	/** TOP entries keep their priority; MEDIUM entries shown as LOW and LOW entries as MEDIUM. */
	public static final class Mid2LowLow2Mid extends MappedPolicy {
		public Mid2LowLow2Mid(JBandControlPanel controlPanel) {
			super(controlPanel, RibbonElementPriority.TOP, RibbonElementPriority.LOW, RibbonElementPriority.MEDIUM);
		}
	}

	/** Lays all the components of a flow band out in a single row. */
	public static class FlowOneRow extends BaseRibbonBandResizePolicy<JFlowBandControlPanel> {
		public FlowOneRow(JFlowBandControlPanel controlPanel) {
			super(controlPanel);
		}

		@Override
		public int getPreferredWidth(int availableHeight, int gap) {
			int width = 0;
			for (JComponent flowComponent : controlPanel.getFlowComponents()) {
				width += flowComponent.getPreferredSize().width + gap;
			}
			return width;
		}

		@Override
		public void install(int availableHeight, int gap) {
		}
	}

	/**
	 * A core policy with its own priority mapping. The core policies take the mapping as a type
	 * of their package, so it is made as a proxy of that type and set on the policy.
	 */
	abstract static class MappedPolicy extends BaseCoreRibbonBandResizePolicy {
		MappedPolicy(JBandControlPanel controlPanel, RibbonElementPriority top, RibbonElementPriority medium,
				RibbonElementPriority low) {
			super(controlPanel, null);
			final Map<RibbonElementPriority, RibbonElementPriority> priorities = new EnumMap<RibbonElementPriority, RibbonElementPriority>(
					RibbonElementPriority.class);
			priorities.put(RibbonElementPriority.TOP, top);
			priorities.put(RibbonElementPriority.MEDIUM, medium);
			priorities.put(RibbonElementPriority.LOW, low);
			try {
				Field mappingField = BaseCoreRibbonBandResizePolicy.class.getDeclaredField("mapping"); //$NON-NLS-1$
				Class<?> mappingType = mappingField.getType();
				Object mapping = Proxy.newProxyInstance(mappingType.getClassLoader(), new Class<?>[] { mappingType },
						(proxy, method, args) -> method.getDeclaringClass() == Object.class ? method.invoke(priorities, args)
								: priorities.get(args[0]));
				mappingField.setAccessible(true);
				mappingField.set(this, mapping);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
