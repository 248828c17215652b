/*
 * Turns a FontSpec into a FontEntry holding a java.awt.Font and caches each result in fontCache
 * under the spec's name-and-style key. Without embedding, it asks the JVM for fonts by full name
 * and then by name prefixes, and as a last resort builds a FlaggedFont. With embedding, it tries
 * local font files through LocalFonts, then a standard PostScript font, then the fallback font
 * file named in the options. The FontEntry name records the source: "F-" or an index prefix before
 * a file path, or "Q-" before a PostScript name. fontInfoCache is created here and only handed out
 * through its getter.
 */
package com.solvalio.text;

import com.solvalio.document.fonts.PostScriptFont;
import com.solvalio.layout.FontEntry;
import com.solvalio.layout.FontUsage;
import com.solvalio.pdf.LocalFontInfo;
import com.solvalio.pdf.LocalFonts;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.fonts.EmbedOptions;
import com.solvalio.pdf.fonts.FlaggedFont;
import com.solvalio.pdf.rendering.fonts.StandardFonts;
import com.solvalio.word.WordConvertOptions;
import com.solvalio.word.WordException;

import java.awt.Font;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FontResolver {
	
	private WordConvertOptions options = null;
	/**
	 * Loaded from the options' fallback path the first time it is needed, then reused for every
	 * later fallback by this resolver.
	 */
	private Font fallbackFont = null;
	private Map<String, FontEntry> fontCache = null;
	private Map<String, FontUsage> fontInfoCache = null;
	
	private static final String DIALOG_FAMILY = "Dialog";
	private static final String DIALOG_INPUT_FAMILY = "DialogInput";
	private static final String SANS_SERIF_FAMILY = "SansSerif";
	private static final String SERIF_FAMILY = "Serif";
	private static final String MONOSPACED_FAMILY = "Monospaced";
	
	public FontResolver(WordConvertOptions options) {
		this.options = options;
		fallbackFont = null;
		fontCache = new HashMap<String, FontEntry>();
		fontInfoCache = new HashMap<String, FontUsage>();
	}
 
	public Map<String, FontEntry> getFontCache () {
		return fontCache;
	}
	
	public Map<String, FontUsage> getFontInfoCache () {
		return fontInfoCache;
	}
	
	/**
	 * A cache hit returns the same FontEntry object for every spec with the same font name and
	 * bold/italic flags, whatever their size.
	 */
	public FontEntry resolveFont (FontSpec wfi) throws WordException {
		if (wfi == null)
			throw new WordException("Internal - WFI is null.");
		if (this.options == null)
			throw new WordException("Internal - options not set.");
		
		String key = wfi.getKey();
		if (fontCache.containsKey(key)) {
			return fontCache.get(key);
		}
		FontEntry qfont = new FontEntry();
		qfont.setMetrics(wfi);

		Font f = null;
		// The lookup order is the exact fontName, the exact alternateName, the text before the
		// first comma, then the text before the first space, each tried for both names. For
		// example, "Arial Narrow" that the JVM lacks is retried as "Arial".
		if (!options.getEmbedFonts()) {
			f = createFontByName(wfi.fontName, wfi.getFlags(), wfi.size);
			if (f == null)
				f = createFontByName(wfi.alternateName, wfi.getFlags(), wfi.size);
			if (f == null) {
				f = findFontByDelimiter(',', wfi.fontName, wfi.getFlags(), wfi.size);
			}
			if (f == null) {
				f = findFontByDelimiter(',', wfi.alternateName, wfi.getFlags(), wfi.size);
			}
			if (f == null) {
				f = findFontByDelimiter(' ', wfi.fontName, wfi.getFlags(), wfi.size);
			}
			if (f == null) {
				f = findFontByDelimiter(' ', wfi.alternateName, wfi.getFlags(), wfi.size);
			}
			// If no JVM font matched, a FlaggedFont is built with the requested name, style and
			// integer size, so this branch never leaves f null.
			if (f == null) {
				// build "ghost" java font
				FlaggedFont ff = new FlaggedFont(wfi.fontName, wfi.getFlags(), (int)wfi.size);
				// Only Type1, CFF and OpenType kinds set a marker; every other kind leaves all
				// three false.
				if (wfi.fontKind == FontSpec.KIND_TYPE1)
					ff.isType1 = true;
				else if (wfi.fontKind == FontSpec.KIND_CFF)
					ff.isCff = true;
				else if (wfi.fontKind == FontSpec.KIND_OPENTYPE) 
					ff.isOpenType = true;
				// The cast truncates, so for size 10.5 the FlaggedFont is built at 10, and
				// deriveFont then produces a font at 10.5.
				f = ff;
				// If not an integer size, replace with derived font at exact size
				if (wfi.size != (int)wfi.size) 
					f = f.deriveFont(wfi.size);
			}
		}
		else {// Embed fonts
			EmbedOptions pdfEmbed = new EmbedOptions();
			pdfEmbed.setMode(EmbedOptions.DEFAULT_MODE);
			
			LocalFontInfo lfi = null;
			try {
				// If not found and we have an alternate, try it now.
				lfi = LocalFonts.findLocalFontInfo(wfi.fontName, wfi.bold, wfi.italic);
				// The alternate is tried only when it differs from fontName, which must be
				// non-null here because equals is called on it.
				if (lfi == null && !wfi.fontName.equals(wfi.alternateName)) {
					lfi = LocalFonts.findLocalFontInfo(wfi.alternateName, wfi.bold, wfi.italic);
				}
			} catch (PDFException e) {
				// Lookup failures are rethrown as WordException with the PDFException kept as the
				// cause.
				throw new WordException(e.getMessage(), e);
			}
			// A local font that does not allow embedding is skipped, so resolution falls through
			// to the PostScript and fallback steps.
			if (lfi != null && lfi.getAllowEmbed()) {
				try {
					// A font at a collection index that the JVM already knows is opened by full
					// name at size 1, with style bold=1 and italic=2 (bold italic is 3). Any other
					// font is read from its file as TrueType.
					if (lfi.getFontIndex() != -1 && lfi.getJavaSystemFont()) {
						int style = 0;
						if (lfi.getBold()) style++;
						if (lfi.getItalic()) style += 2;
						f = new Font(lfi.getFullName(), style, 1);
					}						
					else
						f = Font.createFont(Font.TRUETYPE_FONT, new File(lfi.getFilePath()));
					
					// For example, index 2 in fonts\a.ttc gives the name "2-fonts/a.ttc", while a
					// font with index -1 gives "F-" followed by the path.
					String fileName = lfi.getFilePath().replace('\\', '/');
					String prefix = "F-";
					if (lfi.getFontIndex() != -1) // If font is inside TT collection, add info to name.
						prefix = String.format("%d-", lfi.getFontIndex());
					qfont.setName(prefix + fileName);
					qfont.setLocalInfo(lfi);
				} catch (Exception e) {
					throw new WordException("Error creating working font for " + wfi.fontName + ":  " + e.getMessage());
				}
					
			}
			
			if (f == null) {// If not found, we may be able to substitute a PS meta font.
				String psFontName = StandardFonts.getBaseFontName(wfi.fontName);
				if (psFontName != null) {
					// The family codes passed to PostScriptFont are Courier 0, Times 1, Zapf 3 and
					// Symbol 4, with Helvetica 2 also serving as the default for any other base
					// name.
					int family = 2;
					if (psFontName.startsWith("Courier"))
						family = 0;
					else if (psFontName.startsWith("Helvetica"))
						family = 2;
					else if (psFontName.startsWith("Times"))
						family = 1;
					else if (psFontName.startsWith("Zapf"))
						family = 3;
					else if (psFontName.startsWith("Symbol"))
						family = 4;
					f = new PostScriptFont(family, wfi.getFlags(), 1);
					
					String substName = psFontName;
					// Only Helvetica, Courier and Times-Roman receive style suffixes; any other
					// base name is kept as returned. For example, bold italic Helvetica becomes
					// Helvetica-BoldOblique, and italic Times-Roman becomes Times-Italic.
					if (substName.equals("Helvetica") || substName.equals("Courier")) {
						if (wfi.bold && wfi.italic)
							substName = substName + "-BoldOblique";
						else if (wfi.bold) 
							substName = substName + "-Bold";
						else if (wfi.italic)
							substName = substName + "-Oblique";
					} 
					else if (substName.equals("Times-Roman")) {
						if (wfi.bold && wfi.italic)
							substName = "Times-BoldItalic";
						else if (wfi.bold) 
							substName = "Times-Bold";
						else if (wfi.italic)
							substName = "Times-Italic";
					} 
					qfont.setName("Q-" + substName);
				}
			}

			if (f == null)  {// If not found, we may use the user specified fallback font
				String fallbackPath = options.getFallbackFontPath();
				// The path checks and the file load run only while fallbackFont is unset; after
				// one successful load, later misses reuse the font directly.
				if (fallbackFont == null)
				{
					if (fallbackPath == null || fallbackPath.length() == 0)
						throw new WordException("ERROR - Fallback font path not set - can't find document font: " + wfi.fontName);

					File f1 = new File(fallbackPath);
					if (!f1.exists())
						throw new WordException("ERROR - Fallback font does not exist: " + fallbackPath);

					try 
					{
						fallbackFont = Font.createFont(Font.TRUETYPE_FONT, new File(fallbackPath));
					} catch (Exception e) 
					{
						e.printStackTrace();
						throw new WordException("ERROR - Loading fallback font file with createFont(): " + fallbackPath);
					}
				}
				f = fallbackFont;
				// Normalize path separators.
				qfont.setName("F-" + fallbackPath.replace('\\', '/'));
			}
		}


		// Each path that reaches here caches the entry before returning, while a thrown
		// WordException leaves nothing cached for that key.
		qfont.setFont(f);
		fontCache.put(key, qfont);
		return qfont;
	}
	
	/**
	 * Logical families such as Dialog or Serif are replaced by the font's own name, and the style
	 * int is appended. For example, a bold font in family "Arial" gives "Arial,1", and an
	 * unresolved "Foo", whose family is "Dialog", gives "Foo,0".
	 */
	public String getFamilyName(Font f) {
		String name = f.getFamily();
		if (name.startsWith(DIALOG_FAMILY) || 
			name.startsWith(MONOSPACED_FAMILY) ||
			name.startsWith(SANS_SERIF_FAMILY) ||
			name.startsWith(SERIF_FAMILY) ||
			name.startsWith(DIALOG_INPUT_FAMILY))
			name = f.getName();
		name += "," + f.getStyle();
		return name;
	}
	
	/**
	 * Uses the same logical-family test as getFamilyName, applied to the PostScript name, and
	 * appends no style.
	 */
	public static String getPostScriptName(Font f) {
		String name = f.getPSName();
		if (name.startsWith("Dialog") ||
			name.startsWith("Monospaced") ||
			name.startsWith("SansSerif") ||
			name.startsWith("Serif") ||
			name.startsWith("DialogInput"))
			name = f.getName();
		return name;
	}
	
	/**
	 * Only the text before the first delimiter is tried, and a delimiter at position 0 yields
	 * null. For example, "Arial,Bold" with ',' tries "Arial".
	 */
	private static Font findFontByDelimiter(char delim, String name, int flags, float size) {
		if (name != null)
		{
			String name1 = name;
			int pos = name1.indexOf(delim);
			if (pos > 0 && pos < name1.length()) {
				Font f = createFontByName(name1.substring(0, pos), flags, size);
				return f;
			}
		}
		return null;
	}
	
	private static Font createFontByName(String name, int flags, float size)
	{
		if (name == null)
			return null;
		// The name is lower-cased and the size rounded, so 10.5 becomes 11, unlike the truncating
		// cast used for the FlaggedFont.
		Font f = new Font(name.toLowerCase(), flags, Math.round(size));
		if (isFontMatch(f))
			return f;
		return null;
	}

	// General note:  create font does not fail if the font is not present.  Instead, it 
	// picks a suitable substitute.  We check the names here to avoid ambiguity and discard
	// fonts that were not found.
	private static boolean isFontMatch(Font f) {
		final String fontName = f.getName().toLowerCase();
		final String family = f.getFamily().toLowerCase();
		// Matching is a case-insensitive prefix test in either direction, first name against
		// family and then name against face name. For example, an unknown "foo" whose family is
		// "dialog" and face name "dialog.plain" fails both tests.
		if (fontName.startsWith(family) || family.startsWith(fontName)) 
			return true;
		final String psName = f.getFontName().toLowerCase();
		if (fontName.startsWith(psName) || psName.startsWith(fontName))
			return true;
		return false;
	}
	
}
