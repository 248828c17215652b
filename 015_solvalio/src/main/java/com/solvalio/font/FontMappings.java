/*
 * Resolves font names to the 14 bundled standard font entries and to fonts installed in the AWT
 * environment. Two lazily built static states exist: ensureStandardFonts fills standardFonts, and
 * ensureAliases runs buildMappings once, which fills the alias table and three lookup maps of
 * installed fonts, then attaches matching system fonts to the standard entries. Public lookups
 * call the right ensure method first, so callers need no setup order, but the fontsBy* fields and
 * their getters stay null until ensureAliases has run. resolveFont is the fallback path that
 * returns a configured substitute or a plain serif or sans-serif font chosen from descriptor
 * flags.
 */
package com.solvalio.font;

import com.solvalio.font.layout.TextLayoutSettings;
import com.solvalio.font.metrics.CourierBoldMetrics;
import com.solvalio.font.metrics.CourierBoldObliqueMetrics;
import com.solvalio.font.metrics.CourierMetrics;
import com.solvalio.font.metrics.CourierObliqueMetrics;
import com.solvalio.font.metrics.HelveticaBoldMetrics;
import com.solvalio.font.metrics.HelveticaBoldObliqueMetrics;
import com.solvalio.font.metrics.HelveticaMetrics;
import com.solvalio.font.metrics.HelveticaObliqueMetrics;
import com.solvalio.font.metrics.SymbolMetrics;
import com.solvalio.font.metrics.TimesBoldItalicMetrics;
import com.solvalio.font.metrics.TimesBoldMetrics;
import com.solvalio.font.metrics.TimesItalicMetrics;
import com.solvalio.font.metrics.TimesRomanMetrics;
import com.solvalio.font.metrics.ZapfDingbatsMetrics;
import com.solvalio.graphics.font.FontDescriptor;
import com.solvalio.pdf.FontSettings;
import com.solvalio.pdf.base.PerfTimer;
import com.solvalio.pdf.base.ValueUtil;
import com.solvalio.logging.Logger;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class FontMappings {
	/**
	 * Keyed by the lowercase standard name such as "times-roman"; it stays null until
	 * loadStandardFonts runs, and that null is what ensureStandardFonts tests.
	 */
	public static HashMap<String, FontEntry> standardFonts = null; // store the 14 standard fonts by name
	/**
	 * Maps a lowercase, space-free alias to a key of standardFonts; its null state is what
	 * ensureAliases tests to decide whether buildMappings must run.
	 */
	private static HashMap<String, String> fontAliases = null; // store alias -> standard font mappings

	/**
	 * Size-10 plain base fonts; the AWT fallbacks stored in standardFonts and every non-substitute
	 * result of resolveFont are derived from these.
	 */
	private static Font sansSerifFont = new Font("SansSerif", Font.PLAIN, 10);//$NON-NLS-1$
	private static Font serifFont = new Font("Serif", Font.PLAIN, 10); //$NON-NLS-1$
	private static Font dialogFont = new Font("Dialog", Font.PLAIN, 10); //$NON-NLS-1$

	/**
	 * Keyed by the lowercase English font name, plus any localized names that differ from it.
	 */
	public static Map<String, Font> fontsByName; // store installed fonts (name, localized name) -> Font
	/**
	 * Keys are the PostScript name lowercased with spaces turned into hyphens.
	 */
	public static Map<String, Font> fontsByPsName; // store installed fonts by their PS name -> Font
	/**
	 * Keys are the lowercase name with spaces removed, so a font named "Times New Roman" is found
	 * as "timesnewroman".
	 */
	public static Map<String, Font> fontsByCompactName;

	/**
	 * Compared with the lowercased text after the first comma of a name, as in "Arial,BoldItalic".
	 */
	private final static String BOLD_STYLE = "bold"; //$NON-NLS-1$
	private final static String ITALIC_STYLE = "italic"; //$NON-NLS-1$
	private final static String BOLD_ITALIC_STYLE = "bolditalic"; //$NON-NLS-1$

	/**
	 * Bits tested in the descriptor flags by resolveFont: the bit with value 64 adds italic, and
	 * the bit with value 2 selects the serif base font instead of sans-serif.
	 */
	private final static int FLAG_ITALIC = 1 << 6;
	private final static int FLAG_SERIF = 1 << 1;

	// Call this to ensure that the standard fonts are loaded.
	public synchronized static void ensureStandardFonts() {
		// Synchronized on the class, so concurrent first callers load the table only once.
		if (standardFonts == null) {
			loadStandardFonts();
		}
	}

	// Call this to ensure that the aliases and system font maps are built.
	public synchronized static void ensureAliases() {
		// buildMappings calls ensureStandardFonts itself; that re-enters the same class lock, so
		// it cannot deadlock.
		if (fontAliases == null) {
			buildMappings();
		}
	}

	/**
	 * These return the shared maps as they are, which are null until ensureAliases has built them.
	 */
	static Map<String, Font> getFontsByName() {
		return fontsByName;
	}

	static Map<String, Font> getFontsByPsName() {
		return fontsByPsName;
	}

	static Map<String, Font> getFontsByCompactName() {
		return fontsByCompactName;
	}

	// This method should be called only once to load the standard fonts.
	private static void loadStandardFonts() {
		// Each entry is built from its lowercase key, a name string, a bundled .pfb resource path,
		// an AWT fallback derived in the matching style, and its metrics; Courier falls back to
		// Dialog, Helvetica, Symbol and ZapfDingbats to SansSerif, and Times to Serif.
		standardFonts = new HashMap<String, FontEntry>();

		// build standard font list based on the compact form of the base font,
		// but the name will be in the standard format
		standardFonts.put("courier", new FontEntry("courier", "Courier", "/fonts/qc.pfb", dialogFont, CourierMetrics.getMetrics())); //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		standardFonts.put("courier-bold", new FontEntry("courier-bold", "Courier", "/fonts/qcb.pfb", dialogFont.deriveFont(Font.BOLD), CourierBoldMetrics.getMetrics())); //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		standardFonts.put("courier-oblique", new FontEntry("courier-oblique", "Courier", "/fonts/qci.pfb", dialogFont.deriveFont(Font.ITALIC), CourierObliqueMetrics.getMetrics())); //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		standardFonts.put("courier-boldoblique", new FontEntry("courier-boldoblique", "Courier", "/fonts/qcbi.pfb", dialogFont.deriveFont(Font.BOLD | Font.ITALIC), CourierBoldObliqueMetrics.getMetrics())); //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		standardFonts.put("helvetica", new FontEntry("helvetica", "Helvetica", "/fonts/qh.pfb", sansSerifFont, HelveticaMetrics.getMetrics())); //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		standardFonts.put("helvetica-bold", new FontEntry("helvetica-bold", "Helvetica", "/fonts/qhb.pfb", sansSerifFont.deriveFont(Font.BOLD), HelveticaBoldMetrics.getMetrics())); //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		standardFonts.put("helvetica-oblique", new FontEntry("helvetica-oblique", "Helvetica", "/fonts/qhi.pfb", sansSerifFont.deriveFont(Font.ITALIC), HelveticaObliqueMetrics.getMetrics())); //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		standardFonts.put("helvetica-boldoblique", new FontEntry("helvetica-boldoblique", "Helvetica", "/fonts/qhbi.pfb", sansSerifFont.deriveFont(Font.BOLD | Font.ITALIC), HelveticaBoldObliqueMetrics.getMetrics())); //$NON-NLS-2$
		standardFonts.put("times-roman", new FontEntry("times-roman", "Times", "/fonts/qt.pfb", serifFont, TimesRomanMetrics.getMetrics())); //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		standardFonts.put("times-bold", new FontEntry("times-bold", "Times", "/fonts/qtb.pfb", serifFont.deriveFont(Font.BOLD), TimesBoldMetrics.getMetrics())); //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		standardFonts.put("times-italic", new FontEntry("times-italic", "Times", "/fonts/qti.pfb", serifFont.deriveFont(Font.ITALIC), TimesItalicMetrics.getMetrics())); //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		standardFonts.put("times-bolditalic", new FontEntry("times-bolditalic", "Times", "/fonts/qtbi.pfb", serifFont.deriveFont(Font.BOLD | Font.ITALIC), TimesBoldItalicMetrics.getMetrics())); //$NON-NLS-2$
		standardFonts.put("symbol", new FontEntry("symbol", "Symbol", "/fonts/qsy.pfb", sansSerifFont, SymbolMetrics.getMetrics())); //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		standardFonts.put("zapfdingbats", new FontEntry("zapfdingbats", "Zapf Dingbats", "/fonts/qzd.pfb", sansSerifFont, ZapfDingbatsMetrics.getMetrics())); //$NON-NLS-2$
	}

	private static void buildMappings() {
		// Start time used only for the debug timing log at the end of this method.
		long startTime = System.currentTimeMillis();

		// The matching loop and deriveStyleFrom below write into standardFonts entries, so the
		// table must exist first.
		ensureStandardFonts();

		// Keys use the lowercase, space-free form that getStandardFontByAlias builds, and every
		// value is one of the 14 standardFonts keys, which the lookups in the matching loop rely
		// on to get a non-null entry.
		fontAliases = new HashMap<String, String>();
		fontAliases.put("timesroman", "times-roman"); //$NON-NLS-2$
		fontAliases.put("timesnewroman", "times-roman"); //$NON-NLS-2$
		fontAliases.put("timesnewromanps", "times-roman"); //$NON-NLS-2$
		fontAliases.put("timesnewromanpsmt", "times-roman"); //$NON-NLS-2$
		fontAliases.put("timesroman-bold", "times-bold"); //$NON-NLS-2$
		fontAliases.put("timesnewroman-bold", "times-bold"); //$NON-NLS-2$
		fontAliases.put("timesnewroman,bold", "times-bold"); //$NON-NLS-2$
		fontAliases.put("timesnewromanps-bold", "times-bold"); //$NON-NLS-2$
		fontAliases.put("timesnewromanps-boldmt", "times-bold"); //$NON-NLS-2$
		fontAliases.put("timesroman-italic", "times-italic"); //$NON-NLS-2$
		fontAliases.put("timesnewroman-italic", "times-italic"); //$NON-NLS-2$
		fontAliases.put("timesnewroman,italic", "times-italic"); //$NON-NLS-2$
		fontAliases.put("timesnewromanps-italic", "times-italic"); //$NON-NLS-2$
		fontAliases.put("timesnewromanps-italicmt", "times-italic"); //$NON-NLS-2$
		fontAliases.put("timesroman-bolditalic", "times-bolditalic"); //$NON-NLS-2$
		fontAliases.put("timesnewroman-bolditalic", "times-bolditalic"); //$NON-NLS-2$
		fontAliases.put("timesnewroman,bolditalic", "times-bolditalic"); //$NON-NLS-2$
		fontAliases.put("timesnewromanps-bolditalic", "times-bolditalic"); //$NON-NLS-2$
		fontAliases.put("timesnewromanps-bolditalicmt", "times-bolditalic"); //$NON-NLS-2$
		fontAliases.put("arial", "helvetica"); //$NON-NLS-1$ //$NON-NLS-2$
		fontAliases.put("arialmt", "helvetica"); //$NON-NLS-1$ //$NON-NLS-2$
		fontAliases.put("helvetica,bold", "helvetica-bold"); //$NON-NLS-1$ //$NON-NLS-2$
		fontAliases.put("arial-bold", "helvetica-bold"); //$NON-NLS-1$ //$NON-NLS-2$
		fontAliases.put("arial,bold", "helvetica-bold"); //$NON-NLS-1$ //$NON-NLS-2$
		fontAliases.put("arial-boldmt", "helvetica-bold"); //$NON-NLS-1$ //$NON-NLS-2$
		fontAliases.put("helvetica-italic", "helvetica-oblique"); //$NON-NLS-1$ //$NON-NLS-2$
		fontAliases.put("helvetica,italic", "helvetica-oblique"); //$NON-NLS-1$ //$NON-NLS-2$
		fontAliases.put("arial-italic", "helvetica-oblique"); //$NON-NLS-1$ //$NON-NLS-2$
		fontAliases.put("arial,italic", "helvetica-oblique"); //$NON-NLS-1$ //$NON-NLS-2$
		fontAliases.put("arial-italicmt", "helvetica-oblique"); //$NON-NLS-1$ //$NON-NLS-2$
		fontAliases.put("helvetica-bolditalic", "helvetica-boldoblique"); //$NON-NLS-1$ //$NON-NLS-2$
		fontAliases.put("helvetica,bolditalic", "helvetica-boldoblique"); //$NON-NLS-1$ //$NON-NLS-2$
		fontAliases.put("arial-bolditalic", "helvetica-boldoblique"); //$NON-NLS-1$ //$NON-NLS-2$
		fontAliases.put("arial,bolditalic", "helvetica-boldoblique"); //$NON-NLS-1$ //$NON-NLS-2$
		fontAliases.put("arial-bolditalicmt", "helvetica-boldoblique"); //$NON-NLS-1$ //$NON-NLS-2$
		fontAliases.put("couriernew", "courier"); //$NON-NLS-1$ //$NON-NLS-2$
		fontAliases.put("couriernewpsmt", "courier"); //$NON-NLS-1$ //$NON-NLS-2$
		fontAliases.put("courier,bold", "courier-bold"); //$NON-NLS-1$ //$NON-NLS-2$
		fontAliases.put("couriernew-bold", "courier-bold"); //$NON-NLS-1$ //$NON-NLS-2$
		fontAliases.put("couriernew,bold", "courier-bold"); //$NON-NLS-1$ //$NON-NLS-2$
		fontAliases.put("couriernewps-boldmt", "courier-bold"); //$NON-NLS-1$ //$NON-NLS-2$
		fontAliases.put("courier,italic", "courier-oblique"); //$NON-NLS-1$ //$NON-NLS-2$
		fontAliases.put("couriernew-italic", "courier-oblique"); //$NON-NLS-1$ //$NON-NLS-2$
		fontAliases.put("couriernew,italic", "courier-oblique"); //$NON-NLS-1$ //$NON-NLS-2$
		fontAliases.put("couriernewps-italicmt", "courier-oblique"); //$NON-NLS-1$ //$NON-NLS-2$
		fontAliases.put("courier,bolditalic", "courier-boldoblique"); //$NON-NLS-1$ //$NON-NLS-2$
		fontAliases.put("couriernew-bolditalic", "courier-boldoblique"); //$NON-NLS-1$ //$NON-NLS-2$
		fontAliases.put("couriernew,bolditalic", "courier-boldoblique"); //$NON-NLS-1$ //$NON-NLS-2$
		fontAliases.put("couriernewps-bolditalicmt", "courier-boldoblique"); //$NON-NLS-1$ //$NON-NLS-2$
		fontAliases.put("symbolmt", "symbol"); //$NON-NLS-1$ //$NON-NLS-2$
		fontAliases.put("zapfdingbatsitc", "zapfdingbats"); //$NON-NLS-1$ //$NON-NLS-2$

		// TreeMaps keep the keys sorted, which makes the debug listing and any iteration
		// predictable.
		fontsByName = new TreeMap<String, Font>();
		fontsByPsName = new TreeMap<String, Font>();
		fontsByCompactName = new TreeMap<String, Font>();
		String fontName, psName;
		Locale locale;

		try {
			// Enumerate all the fonts on the system -> fontsByName and
			// fontsByPsName
			Font fonts[] = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();

			// Setting the system property solvalio.debug.fontInfo to true prints every installed
			// font before the maps are filled.
			if (Boolean.valueOf(System.getProperty("solvalio.debug.fontInfo")).booleanValue()) //$NON-NLS-1$
			{
				System.out.println("GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts()"); //$NON-NLS-1$
				for (int i = 0; i < fonts.length; i++) {
					System.out.println(fonts[i]);
				}
			}

			// Fetched once outside the loop because every font is queried for every available
			// locale.
			Locale[] locales = Locale.getAvailableLocales();

			for (int i = 0; i < fonts.length; i++) {
				// Per-font try: a font whose name queries throw is logged and skipped while the
				// remaining fonts are still mapped.
				try {
					fontName = fonts[i].getFontName();
					fontsByName.put(fontName.toLowerCase(), fonts[i]);
					String compactName = fontName.toLowerCase().replaceAll(" ", ""); //$NON-NLS-1$ //$NON-NLS-2$
					fontsByCompactName.put(compactName, fonts[i]);

					for (int j = 0; j < locales.length; j++) {
						// Map fonts by localized names in addition to English
						// names
						locale = locales[j];
						String localeFontName = fonts[i].getFontName(locale);

						// Only localized names that differ from the English one are added, and
						// containsKey keeps the first font that claimed that localized name; the
						// compact map has no such check, so a later font with the same compact
						// name replaces the earlier one.
						if (!localeFontName.equals(fontName)) {
							if (!fontsByName.containsKey(localeFontName)) {
								fontsByName.put(localeFontName, fonts[i]);
								String localeCompactName = localeFontName.toLowerCase().replaceAll(" ", ""); //$NON-NLS-1$ //$NON-NLS-2$
								fontsByCompactName.put(localeCompactName, fonts[i]);
							}
						}
					}

					// For example, a PostScript name "Foo Bar" is stored as "foo-bar".
					psName = fonts[i].getPSName().toLowerCase().replace(' ', '-');

					fontsByPsName.put(psName, fonts[i]);
				} catch (Throwable th) {
					Logger.error("Unable to load font " + fonts[i] + " " + th.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
			}

			// Try to match system fonts to standard fonts
			for (int i = 0; i < fonts.length; i++) {
				// Checks run in order: exact standard name, then an alias of the font name, then
				// an alias of the PostScript name; an installed "Arial" matches alias "arial" and
				// is attached to the "helvetica" entry, and a later match calls setSystemFont
				// again on the same entry.
				try {
					if (standardFonts.containsKey(fonts[i].getFontName().toLowerCase())) {
						FontEntry entry = standardFonts.get(fonts[i].getFontName().toLowerCase());
						entry.setSystemFont(fonts[i]);
					} else if (fontAliases.containsKey(fonts[i].getFontName().toLowerCase())) {
						String alias = fontAliases.get(fonts[i].getFontName().toLowerCase());
						FontEntry entry = standardFonts.get(alias);
						entry.setSystemFont(fonts[i]);
					} else if (fontAliases.containsKey(fonts[i].getPSName().toLowerCase())) {
						String alias = fontAliases.get(fonts[i].getPSName().toLowerCase());
						FontEntry entry = standardFonts.get(alias);
						entry.setSystemFont(fonts[i]);
					}
				} catch (Throwable th) {
					Logger.error("Unable to load font " + fonts[i] + " " + th.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
			}

			// Fills style gaps from the regular face: if only Arial matched, helvetica-bold gets
			// Arial derived as bold, while entries that found their own system font keep it.
			deriveStyleFrom(standardFonts, "courier-bold", "courier", Font.BOLD); //$NON-NLS-1$ //$NON-NLS-2$
			deriveStyleFrom(standardFonts, "helvetica-bold", "helvetica", Font.BOLD); //$NON-NLS-1$ //$NON-NLS-2$
			deriveStyleFrom(standardFonts, "times-bold", "times-roman", Font.BOLD); //$NON-NLS-1$ //$NON-NLS-2$
			deriveStyleFrom(standardFonts, "courier-oblique", "courier", Font.ITALIC); //$NON-NLS-1$ //$NON-NLS-2$
			deriveStyleFrom(standardFonts, "helvetica-oblique", "helvetica", Font.ITALIC); //$NON-NLS-1$ //$NON-NLS-2$
			deriveStyleFrom(standardFonts, "times-italic", "times-roman", Font.ITALIC); //$NON-NLS-1$ //$NON-NLS-2$
			deriveStyleFrom(standardFonts, "courier-boldoblique", "courier", Font.BOLD | Font.ITALIC); //$NON-NLS-1$ //$NON-NLS-2$
			deriveStyleFrom(standardFonts, "helvetica-boldoblique", "helvetica", Font.BOLD | Font.ITALIC); //$NON-NLS-1$ //$NON-NLS-2$
			deriveStyleFrom(standardFonts, "times-bolditalic", "times-roman", Font.BOLD | Font.ITALIC); //$NON-NLS-1$ //$NON-NLS-2$

		} catch (Throwable th) {
			// fontAliases was already assigned, so after a failure here ensureAliases does not run
			// buildMappings again and the maps keep whatever was added before the error.
			Logger.error(th);
		}

		// Elapsed time is logged only when debug logging is on.
		if (Logger.isDebugEnabled()) {
			PerfTimer.logElapsed(startTime, "[B] FontMappings.buildMappings()", 0L); //$NON-NLS-1$
		}
	}

	/**
	 * Matches exact standard names only, case-insensitively; aliases such as "Arial" return null
	 * here and go through getStandardFontByAlias.
	 */
	public static FontEntry getStandardFont(String sFontName) {
		ensureStandardFonts();
		return standardFonts.get(sFontName.toLowerCase());
	}

	// Try to find a font by localized name, English name, PS name or compact name.
	public static Font findSystemFont(String fontName) {
		// Example: "Arial,Bold" becomes key "arial,bold", the suffix "bold" sets Font.BOLD, and
		// the key is cut to "arial" before lookup.
		String key = fontName.toLowerCase();

		int fontStyle = 0;

		// An unrecognised suffix such as ",black" leaves the style at 0 and the whole key, comma
		// included, is used for lookup.
		if (key.indexOf(',') != -1) {
			String subString = key.substring(key.indexOf(',') + 1);

			if (ValueUtil.areEqual(subString, BOLD_STYLE)) {
				fontStyle = Font.BOLD;
			} else if (ValueUtil.areEqual(subString, ITALIC_STYLE)) {
				fontStyle = Font.ITALIC;
			} else if (ValueUtil.areEqual(subString, BOLD_ITALIC_STYLE)) {
				fontStyle = Font.BOLD | Font.ITALIC;
			}

			if (fontStyle != 0) {
				// keep only the base font name, without the style suffix
				key = key.substring(0, key.indexOf(','));
			}
		}

		// The lookup maps are built here, after the style parsing, which needs no maps.
		ensureAliases();

		Font font = null;

		// Lookup priority is full name, then PostScript name, then compact name; the first map
		// containing the key wins.
		if (fontsByName.containsKey(key)) {
			font = fontsByName.get(key);
		} else if (fontsByPsName.containsKey(key)) {
			font = fontsByPsName.get(key);
		} else if (fontsByCompactName.containsKey(key)) {
			font = fontsByCompactName.get(key);
		}

		// deriveFont(int) keeps the size of the stored font; null means no map held the key.
		return font != null ? font.deriveFont(fontStyle) : null;
	}

	public static FontEntry getStandardFontByAlias(String baseName) {
		ensureAliases();
		// Normalizes to the alias key form: "Times New Roman" becomes "timesnewroman", which maps
		// to the "times-roman" entry, while a standard name like "helvetica" is not an alias key
		// and returns null.
		baseName = baseName.toLowerCase().replaceAll(" ", ""); //$NON-NLS-1$ //$NON-NLS-2$

		if (fontAliases.containsKey(baseName)) {
			String standardName = fontAliases.get(baseName);
			return standardFonts.get(standardName);
		}

		return null;
	}

	public static FontBase createStandardFont(String sFontName, float fSize, TextLayoutSettings settings, FontDescriptor fd) {
		ensureStandardFonts();
		// Lookup uses the lowercase key, but the name as given is passed on to createFont; null
		// means the name is not a standard font.
		String key = sFontName.toLowerCase();
		FontEntry entry = standardFonts.get(key);

		if (entry != null) {
			return entry.createFont(sFontName, fSize, settings, fd, null);
		}

		return null;
	}

	private static void deriveStyleFrom(HashMap<String, FontEntry> fonts, String derivedFontName, String sourceFontName, int style) {
		FontEntry derivedFontEntry = fonts.get(derivedFontName);
		FontEntry sourceFontEntry = fonts.get(sourceFontName);

		// Derives only when the styled entry found no system font of its own and the regular entry
		// did.
		if (derivedFontEntry.isSystemFontMissing() && !sourceFontEntry.isSystemFontMissing()) {
			derivedFontEntry.setSystemFont(sourceFontEntry.getSystemFont().deriveFont(style));
		}
	}

	public static Font resolveFont(String fontName, FontDescriptor fd, float size) {

		// A configured substitute wins and is returned unchanged, without the style or size
		// applied below.
		Font resolvedFont = FontSettings.getSubstituteFont(fontName);
		if(resolvedFont != null)
			return resolvedFont;

		int style = 0;

		// Only the text after the first comma counts, case-insensitively; an unknown suffix leaves
		// the style at 0.
		if (fontName.indexOf(',') != -1) {
			String subString = fontName.substring(fontName.indexOf(',') + 1).toLowerCase();

			if (ValueUtil.areEqual(subString, BOLD_STYLE)) {
				style = Font.BOLD;
			} else if (ValueUtil.areEqual(subString, ITALIC_STYLE)) {
				style = Font.ITALIC;
			} else if (ValueUtil.areEqual(subString, BOLD_ITALIC_STYLE)) {
				style = Font.BOLD | Font.ITALIC;
			}
		}

		int flags = 0;

		if (fd != null) {
			flags = fd.getFlags();
		}

		// The italic flag adds to any comma style, so ",Bold" plus the italic bit yields BOLD |
		// ITALIC.
		if ((flags & FLAG_ITALIC) > 0) {
			style = style | Font.ITALIC;
		}

		// Example: flags 66 (bits 64 and 2) with a ",Bold" name gives the Serif base derived as
		// bold italic at the requested size; flags 0 give plain SansSerif at that size.
		if ((flags & FLAG_SERIF) > 0) {
			return serifFont.deriveFont(style, size);
		} else {
			return sansSerifFont.deriveFont(style, size);
		}
	}
}
