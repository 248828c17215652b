package com.solvalio.org.pushingpixels.flamingo.api.ribbon;

import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.UIManager;

import org.pushingpixels.flamingo.api.common.icon.ResizableIcon;
import org.pushingpixels.flamingo.internal.ui.ribbon.JFlowBandControlPanel;

/**
 * A flow ribbon band whose components can be removed again, and whose collapsed state shows a
 * toggle button.
 */
public class JFlowRibbonBand extends org.pushingpixels.flamingo.api.ribbon.JFlowRibbonBand {

	public JFlowRibbonBand(String title, ResizableIcon icon) {
		super(title, icon);
	}

	@Override
	public void updateUI() {
		if (UIManager.get(getUIClassID()) != null) {
			super.updateUI();
		} else {
			setUI(new JRibbonBand.ToggleCollapsedBandUI());
		}
	}

	/**
	 * Removes every component added with addFlowComponent.
	 */
	public void removeAllFlowComponents() {
		JFlowBandControlPanel controlPanel = getControlPanel();
		for (JComponent flowComponent : new ArrayList<JComponent>(controlPanel.getFlowComponents())) {
			controlPanel.remove(flowComponent);
		}
		controlPanel.getFlowComponents().clear();
		controlPanel.revalidate();
		controlPanel.repaint();
	}
}
