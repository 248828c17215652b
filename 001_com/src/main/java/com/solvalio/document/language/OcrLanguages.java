package com.solvalio.document.language;

/**
 * The language argument of an OCR run: the main language and, when one is set, a second one,
 * joined by '+' ("eng+deu").
 */
public class OcrLanguages {

	public static String combine(String language, String secondLanguage) {
		if (secondLanguage == null || secondLanguage.trim().length() == 0 || secondLanguage.equals(language)) {
			return language;
		}
		if (language == null || language.trim().length() == 0) {
			return secondLanguage;
		}
		return language + "+" + secondLanguage; //$NON-NLS-1$
	}
}
