package com.solvalio.pdfStudio.tabs;

import java.awt.Image;

/**
 * A component whose tool tip shows a preview image ({@link ImageToolTip}).
 */
public interface ImageTipSource {

	/** The preview to show, or null for a text-only tip. */
	Image getTipImage();

	/** The zoom the preview was drawn at, to size the tip by. */
	double getTipImageScale();
}
