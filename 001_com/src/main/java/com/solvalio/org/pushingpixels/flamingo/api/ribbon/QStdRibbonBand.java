package com.solvalio.org.pushingpixels.flamingo.api.ribbon;

import org.pushingpixels.flamingo.api.common.icon.ResizableIcon;

/**
 * A ribbon band of the standard edition. Its commands are available in every edition.
 */
public class QStdRibbonBand extends JRibbonBand {

	public QStdRibbonBand(String title, ResizableIcon icon) {
		super(title, icon);
	}
}
