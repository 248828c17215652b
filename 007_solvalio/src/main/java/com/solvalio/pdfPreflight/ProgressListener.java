package com.solvalio.pdfPreflight;

/**
 * Told how far a preflight run has got, and asked whether it should stop.
 */
public interface ProgressListener {

	/**
	 * @param page the 1-based page being checked, or 0 while the document structure is.
	 * @param percent how much of the run is done.
	 */
	void progress(int page, int percent, String message);

	/**
	 * @return true to stop the run; the results found so far are returned.
	 */
	boolean shouldCancel();
}
