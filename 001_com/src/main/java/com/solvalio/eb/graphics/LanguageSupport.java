package com.solvalio.eb.graphics;

import com.solvalio.document.graphics.OcrLanguage;
import com.solvalio.document.graphics.OcrLanguages;

import java.util.HashSet;
import java.util.Set;

/**
 * The OCR languages installed for the engine, by code.
 */
public class LanguageSupport {

	private LanguageSupport() {
	}

	/**
	 * @return the codes of the installed languages ("eng", "deu"); empty when none is.
	 */
	public static Set<String> getAvailableLanguages() {
		Set<String> codes = new HashSet<String>();
		for (OcrLanguage language : OcrLanguages.getInstalled()) {
			codes.add(language.getCode());
		}
		return codes;
	}

	/**
	 * @param languages the language or languages of a run, joined by '+'
	 * @param dataPath the folder of the engine's language data
	 * @return the languages of the run that are installed in the data folder, joined by '+'; the
	 *         languages as given when none of them is.
	 */
	public static String resolveLanguages(String languages, String dataPath) {
		if (languages == null) {
			return null;
		}
		StringBuilder installed = new StringBuilder();
		for (String code : languages.split("\\+")) { //$NON-NLS-1$
			if (new java.io.File(dataPath, code + ".traineddata").isFile()) { //$NON-NLS-1$
				if (installed.length() > 0) {
					installed.append('+');
				}
				installed.append(code);
			}
		}
		return installed.length() > 0 ? installed.toString() : languages;
	}
}
