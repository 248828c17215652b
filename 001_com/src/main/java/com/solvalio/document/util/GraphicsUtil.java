package com.solvalio.document.util;

import com.solvalio.document.graphics.OcrLanguage;
import com.solvalio.document.graphics.OcrLanguages;

import javax.swing.JComboBox;

/**
 * Fills OCR language lists and names OCR languages.
 */
public class GraphicsUtil {

	private GraphicsUtil() {
	}

	/**
	 * Fills the list with the installed OCR languages.
	 */
	public static void fillCombo(JComboBox<?> combo) {
		OcrLanguages.fillInstalled(combo);
	}

	/**
	 * @return the name of the OCR language with that code, as the language lists show it; the code
	 *         itself when the language is not installed.
	 */
	public static String formatText(String code) {
		for (OcrLanguage language : OcrLanguages.getInstalled()) {
			if (language.getCode().equals(code)) {
				return language.toString();
			}
		}
		return code;
	}
}
