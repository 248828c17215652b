package com.solvalio.eb.graphics;

import com.solvalio.document.graphics.OcrLanguage;

/**
 * An entry of the OCR language lists of the preferences: the language's name as shown and its
 * engine code as the value kept in the settings.
 */
public class ComboItem extends OcrLanguage {

	public ComboItem(String name, String value) {
		super(name, value);
	}

	/**
	 * The engine code the settings keep.
	 */
	public String getValue() {
		return getCode();
	}
}
