package com.solvalio.registration.events;

/**
 * Told when the viewer finds pages without text, so the user can be offered OCR.
 */
public interface ViewerObserver {

	public void onPageHasNoText();

	public void onSomePagesHaveNoText();

	public void onDocumentHasNoText();
}
