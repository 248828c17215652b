package com.solvalio.pdfEditor.outputpreview;

/**
 * Told when the editor bean starts or stops previewing its document in other colour spaces.
 */
public interface OutputPreviewListener {

	public void outputPreviewStarted();

	/**
	 * @param options the settings of the preview when it was closed
	 */
	public void outputPreviewStopped(OutputPreviewOptions options);
}
