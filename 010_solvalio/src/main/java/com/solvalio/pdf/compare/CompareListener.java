package com.solvalio.pdf.compare;

/**
 * Told when the editor bean starts or stops comparing its document with another one, laid over
 * it or side by side.
 */
public interface CompareListener {

	public void compareOverlayStarted();

	public void compareOverlayStopped();

	public void compareSideBySideStarted();

	public void compareSideBySideStopped();
}
