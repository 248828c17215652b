package com.solvalio.document.graphics;

/**
 * Joins the language chosen for an OCR run with the further language packs the document options
 * name, in the form the engine takes ("eng+deu").
 */
public class LanguageResolver {

	private LanguageResolver() {
	}

	public static String resolve(String language, String languagePacks) {
		return OcrLanguages.resolve(language, languagePacks);
	}
}
