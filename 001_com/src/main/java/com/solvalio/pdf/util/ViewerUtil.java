package com.solvalio.pdf.util;

import com.solvalio.pdf.PDFRenderHints;
import com.solvalio.viewer.toolbar.Viewer;

/**
 * Display settings put on a document viewer. A smoothing mode is 0 (off), 1 (on) or 2 (auto: as
 * the system draws); it is kept on the viewer under the keys below.
 */
public class ViewerUtil {
	public static final String TEXT_SMOOTHING = "solvalio.textSmoothing"; //$NON-NLS-1$
	public static final String IMAGE_SMOOTHING = "solvalio.imageSmoothing"; //$NON-NLS-1$
	public static final String LINE_SMOOTHING = "solvalio.lineSmoothing"; //$NON-NLS-1$

	public static void applyTextSmoothing(Viewer viewer, int mode) {
		viewer.putClientProperty(TEXT_SMOOTHING, mode);
		viewer.repaint();
	}

	/**
	 * Images are reduced smoothly unless the mode is off; the setting is shared by every page drawn.
	 */
	public static void applyImageSmoothing(Viewer viewer, int mode) {
		viewer.putClientProperty(IMAGE_SMOOTHING, mode);
		PDFRenderHints.setImageSmoothReduction(mode != 0);
		viewer.repaint();
	}

	public static void applyLineSmoothing(Viewer viewer, int mode) {
		viewer.putClientProperty(LINE_SMOOTHING, mode);
		viewer.repaint();
	}

	/**
	 * True when there is no viewer or its page view is not shown (the tab shows another panel).
	 */
	public static boolean isViewerHidden(Viewer viewer) {
		return viewer == null || !viewer.isVisible();
	}
}
