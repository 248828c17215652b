package com.solvalio.pdfStudio.analytics;

/**
 * Implemented by enums whose Heap property values should be their
 * human-readable labels rather than their Java identifiers.
 */
public interface Labeled {
	/**
	 * setEnumProperty skips a null label. addLabeledProperty stores whatever this returns.
	 */
	String getLabel();
}
