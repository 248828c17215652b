/*
 * Checks that the Secure tab's Protect Document button, once its band has registered its actions,
 * sends the "Security" command to the window. The window is a dynamic proxy implementing
 * ViewerHost, which records the command of each actionPerformed call. The task and band are
 * allocated without running a constructor, and their fields are set by reflection. The private
 * registerActions method runs before the click.
 */
package com.solvalio.pdfStudio.gui.ribbon;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.ActionEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.solvalio.pdfStudio.gui.ViewerHost;

/**
 * The Secure tab's buttons as its band wires them to the window.
 */
public class SecureRibbonBandTest {

	/** The window classes without their windows: no constructor runs. */
	private static <T> T bare(Class<T> type) throws Exception {
		// theUnsafe is the JDK's private singleton instance. allocateInstance creates an object
		// with every field at its default (null, 0, false), so none of the class's own set-up
		// runs.
		Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
		f.setAccessible(true);
		return type.cast(((sun.misc.Unsafe) f.get(null)).allocateInstance(type));
	}

	/**
	 * The declaring class is given separately because the field may live on a superclass of the
	 * target's type, as frame does on AbstractTriggerBand.
	 */
	private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		f.set(target, value);
	}

	@Test
	public void protectBandsDocumentSecurityButtonOpensTheSecuritySettings() throws Exception {
		List<String> commands = new ArrayList<String>();
		// Every call on the proxy returns null. Only actionPerformed is recorded, in call order,
		// so the list shows exactly which commands reached the window.
		ViewerHost window = (ViewerHost) Proxy.newProxyInstance(ViewerHost.class.getClassLoader(), new Class<?>[] { ViewerHost.class },
				(proxy, method, args) -> {
					if (method.getName().equals("actionPerformed")) { //$NON-NLS-1$
						commands.add(((ActionEvent) args[0]).getActionCommand());
					}
					return null;
				});
		SecureRibbonTask task = bare(SecureRibbonTask.class);
		SecureRibbonBand band = bare(SecureRibbonBand.class);
		set(SecureRibbonBand.class, band, "ribbonTask", task); //$NON-NLS-1$
		set(AbstractTriggerBand.class, band, "frame", window); //$NON-NLS-1$
		// registerActions is private and reads ribbonTask and frame, so both fields are set on the
		// bare band before it is invoked.
		Method register = SecureRibbonBand.class.getDeclaredMethod("registerActions"); //$NON-NLS-1$
		register.setAccessible(true);
		register.invoke(band);

		task.getProtectDocumentButton().doActionClick();
		// One click must give exactly one command; a missing or repeated command fails the list
		// comparison.
		assertEquals(List.of("Security"), commands); //$NON-NLS-1$
	}
}
