/*
 * Carries one failed conversion's target and exception so the export thread can hand them to the
 * document actions' error reporter on the Swing event thread.
 */
package com.solvalio.pdfStudio.gui;

class ConversionErrorRunnable implements Runnable {
	final ConvertExportThread convertExportThread;
	private final DocumentActions.ConvertTarget target;
	private final Throwable exception;

	ConversionErrorRunnable(ConvertExportThread convertExportThread, DocumentActions.ConvertTarget target, Throwable exception) {
		this.convertExportThread = convertExportThread;
		this.target = target;
		this.exception = exception;
	}

	@Override
	public void run() {
		convertExportThread.documentActions.reportError(target.getLabel(), exception);
	}
}
