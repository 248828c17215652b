package com.solvalio.org.pushingpixels.flamingo.api.ribbon;

import java.awt.Component;

import org.pushingpixels.flamingo.api.common.icon.ResizableIcon;

/**
 * A ribbon band of the professional edition. Its commands can be used only while pro features
 * are enabled; otherwise the band stays in place with its commands disabled.
 */
public class QProRibbonBand extends JRibbonBand {

	public QProRibbonBand(String title, ResizableIcon icon) {
		super(title, icon);
	}

	public void setProFeaturesEnabled(boolean enabled) {
		setEnabled(enabled);
		for (Component component : getControlPanel().getComponents()) {
			component.setEnabled(enabled);
		}
	}
}
