/*
 * Listener for a rectangle's new top, left, width and height in points, or for a reset of it.
 */
package com.solvalio.pdfStudio.util;

public interface BoundsListener {
	void onBoundsChanged(long topPt, long leftPt, long widthPt, long heightPt);

	void onReset();
}
