package com.solvalio.ab;

import com.solvalio.pdfPreflight.ProgressListener;

/**
 * Told how a preflight run goes: reportProgress reports progress, isStopRequested answers whether
 * the run should stop, and setCancelationHandler receives the handler that stops it.
 */
public abstract class PreflightNotifier implements ProgressListener {

	/**
	 * @param pageNum the 1-based page being checked, or 0 while the document structure is
	 */
	public abstract void reportProgress(int pageNum, int percent, String message);

	/**
	 * @return true to stop the run.
	 */
	public abstract boolean isStopRequested();

	public abstract void setCancelationHandler(com.solvalio.ab.e.CancelationHandler cancelationHandler);

	@Override
	public void progress(int page, int percent, String message) {
		reportProgress(page, percent, message);
	}

	@Override
	public boolean shouldCancel() {
		return isStopRequested();
	}
}
