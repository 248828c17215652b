package com.solvalio.pdfStudio.analytics;

/**
 * UiStyle represents the user interface style and is set as the Heap UI Style property.
 */
public enum UiStyle implements Labeled {
	/**
	 * The label becomes the UI Style super property set in identify.
	 */
	RIBBON("Ribbon"), TOOLBAR("Toolbar");

	private final String label;

	UiStyle(String label) {
		this.label = label;
	}

	@Override
	public String getLabel() {
		return label;
	}
}
