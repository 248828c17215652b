package com.solvalio.compare;

import com.solvalio.notes.DocumentFrame;
import com.solvalio.pdfStudio.gui.StudioMenuBar;

import javax.swing.SwingUtilities;

/**
 * Keeps the window's compare menu items in step with the comparison a document shows.
 */
public class CompareToolbar {

	private CompareToolbar() {
	}

	/**
	 * Checks the side by side and overlay items as the frame compares.
	 * 
	 * @param professional whether the copy is the professional edition; the menu items are the
	 *            same in both editions
	 */
	public static void update(DocumentFrame frame, boolean professional) {
		StudioMenuBar window = (StudioMenuBar) SwingUtilities.getAncestorOfClass(StudioMenuBar.class, frame);
		if (window == null) {
			return;
		}
		window.getCompareSideBySideItem().setSelected(frame.isSideBySide());
		window.getCompareOverlayItem().setSelected(frame.isOverlay());
	}
}
