package com.solvalio.eb.graphics;

import com.solvalio.document.graphics.OcrLanguage;
import com.solvalio.document.graphics.OcrLanguages;

import javax.swing.JComboBox;

/**
 * Fills the OCR language lists of the preferences.
 */
public class ComboUtils {

	private ComboUtils() {
	}

	/**
	 * Fills the list with the installed OCR languages, in place of what it held.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void populateLanguages(JComboBox combo) {
		combo.removeAllItems();
		for (OcrLanguage language : OcrLanguages.getInstalled()) {
			combo.addItem(new ComboItem(language.toString(), language.getCode()));
		}
	}
}
