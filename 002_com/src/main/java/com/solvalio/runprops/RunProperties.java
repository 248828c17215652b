/*
 * Contract for one layer of run formatting. Each getter returns null when the layer leaves that
 * property unset, and the composite and style classes rely on that null to fall back to another
 * layer.
 */
package com.solvalio.runprops;

import com.solvalio.layout.measure.Measure;

import java.awt.Color;

public interface RunProperties {
	/**
	 * DocxRunProperties maps the rFonts hint codes 1, 2 and 3 to HANSI, EASTASIA and COMPLEX.
	 */
	public enum FontHint {
		COMPLEX,
		HANSI,
		EASTASIA
	}
	
	Measure fontSize();

	Measure complexScriptSize();

	Color color();

	String asciiFont();

	String hAnsiFont();

	String complexScriptFont();

	String eastAsiaFont();

	FontHint hint();

	Boolean bold();

	Boolean italic();

	String getStyleId();

	Boolean underline();

	Integer scale();
}
