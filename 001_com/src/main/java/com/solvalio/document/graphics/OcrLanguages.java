package com.solvalio.document.graphics;

import com.solvalio.pdfStudio.util.AppDirectories;

import java.io.File;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JComboBox;

/**
 * The OCR languages installed for the engine: one data file (code.traineddata) per language in
 * the engine's data folder of the settings, and how a language choice is joined with the second
 * language of the settings.
 */
public class OcrLanguages {

	/**
	 * The engine's data folder in the settings folder, as the settings set it up.
	 */
	private static final String DATA_FOLDER = "tess/tessdata_fast"; //$NON-NLS-1$

	private static final String DATA_SUFFIX = ".traineddata"; //$NON-NLS-1$

	/**
	 * The engine's orientation and script data, not a language.
	 */
	private static final String SCRIPT_DATA = "osd"; //$NON-NLS-1$

	private OcrLanguages() {
	}

	/**
	 * @return the installed languages sorted by name; empty when no data is installed.
	 */
	public static Set<OcrLanguage> getInstalled() {
		Set<OcrLanguage> installed = new TreeSet<OcrLanguage>();
		File[] files = new File(AppDirectories.getSettingsPath(), DATA_FOLDER).listFiles();
		if (files != null) {
			for (File file : files) {
				String fileName = file.getName();
				if (file.isFile() && fileName.endsWith(DATA_SUFFIX)) {
					String code = fileName.substring(0, fileName.length() - DATA_SUFFIX.length());
					if (!SCRIPT_DATA.equals(code)) {
						installed.add(new OcrLanguage(displayName(code), code));
					}
				}
			}
		}
		return installed;
	}

	/**
	 * Fills a list with the installed languages, in place of what it held.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void fillInstalled(JComboBox combo) {
		combo.removeAllItems();
		for (OcrLanguage language : getInstalled()) {
			combo.addItem(language);
		}
	}

	/**
	 * @return the language argument of an OCR run: the language and the second language joined by
	 *         '+', or the language alone when the second is empty or the same.
	 */
	public static String resolve(String language, String secondLanguage) {
		return com.solvalio.document.language.OcrLanguages.combine(language, secondLanguage);
	}

	/**
	 * The language's name in the user's language, from the engine code's language part ("chi" of
	 * "chi_sim"); the code when the name is not known.
	 */
	private static String displayName(String code) {
		String base = code;
		String variant = null;
		int underscore = code.indexOf('_');
		if (underscore > 0) {
			base = code.substring(0, underscore);
			variant = code.substring(underscore + 1);
		}
		String name = new Locale(base).getDisplayLanguage();
		if (name == null || name.length() == 0 || name.equalsIgnoreCase(base)) {
			return code;
		}
		return variant != null ? name + " (" + variant + ")" : name; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
