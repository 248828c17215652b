package com.solvalio.ab;

import com.solvalio.pdfPreflight.ProgressListener;

/**
 * Told how a preflight run goes: b reports progress, d answers whether the run should stop, and c
 * receives the handler that stops it.
 */
public abstract class b_2 implements ProgressListener {

	/**
	 * @param pageNum the 1-based page being checked, or 0 while the document structure is
	 */
	public abstract void b(int pageNum, int percent, String message);

	/**
	 * @return true to stop the run.
	 */
	public abstract boolean d();

	public abstract void c(com.solvalio.ab.e.d cancelationHandler);

	@Override
	public void progress(int page, int percent, String message) {
		b(page, percent, message);
	}

	@Override
	public boolean shouldCancel() {
		return d();
	}
}
