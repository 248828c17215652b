package com.solvalio.pdf.common;

/**
 * What a long operation reports its progress to (the progress dialog).
 */
public interface ProgressTracker {

	/** The progress from 0 to 100 and the status line. */
	void setProgress(int percent, String status);

	/** The status line. */
	void setNote(String note);

	/** @return false once the user cancelled */
	boolean isActive();
}
