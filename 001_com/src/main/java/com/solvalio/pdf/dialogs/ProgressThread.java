package com.solvalio.pdf.dialogs;

import java.awt.Window;

/**
 * The progress dialog of a batch run that works on its own thread: the run reports each step with
 * updateProgress and stops once isActive turns false (Cancel pressed).
 */
public class ProgressThread extends ProgressDialog {

	public ProgressThread(Window owner, String title) {
		super(owner, title, false);
	}

	/**
	 * Moves the bar to percent (0 to 100) and shows the status line.
	 */
	public void updateProgress(int percent, String status) {
		setProgress(percent, status);
	}
}
