package com.solvalio.org.pushingpixels.flamingo.api.ribbon;

import org.pushingpixels.flamingo.api.ribbon.AbstractRibbonBand;

/**
 * A ribbon task with no commands of its own, such as the File tab, which shows the start screen
 * instead of bands. A ribbon task needs at least one band, so it is given an empty one.
 */
public class EmptyRibbonTask extends RibbonTask {

	public EmptyRibbonTask(String title, AbstractRibbonBand<?>... bands) {
		super(title, bands);
	}
}
