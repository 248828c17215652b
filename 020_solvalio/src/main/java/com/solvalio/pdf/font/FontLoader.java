/*
 * Turns a PDF font dictionary into a renderable AppearanceResult and caches the result per
 * dictionary reference and size. loadNamedFont checks the cache and then calls createFont, which
 * dispatches on Subtype: Type3 fonts are built from the dictionary, Type0 composite fonts go
 * through a CidFontInfo built from their first descendant, top-level CID subtypes get a
 * substitute, and anything else is a simple font. A simple font uses an embedded program when its
 * descriptor has a font file; otherwise it walks a chain of preinstalled, system, local and
 * substitute fonts. Encodings come from the Encoding entry, any Differences array and built-in
 * encodings. Failures fall back to configured or Helvetica fonts unless FontSettings turns
 * substitution off, in which case a PDFException reaches the caller.
 */
package com.solvalio.pdf.font;

import com.solvalio.pdf.resources.PageResources;
import com.solvalio.font.layout.AppearanceResult;
import com.solvalio.font.layout.AwtFont;
import com.solvalio.font.layout.CMap;
import com.solvalio.font.layout.CMapLoader;
import com.solvalio.font.layout.CidFontInfo;
import com.solvalio.font.layout.CidType0Font;
import com.solvalio.font.layout.CidType0ProgramFont;
import com.solvalio.font.layout.CidType2Font;
import com.solvalio.font.layout.CidType2ProgramFont;
import com.solvalio.font.layout.CidWidthMap;
import com.solvalio.font.layout.CidWidths;
import com.solvalio.font.layout.FallbackToUnicodeMap;
import com.solvalio.graphics.font.FontDescriptor;
import com.solvalio.font.layout.FontFactory;
import com.solvalio.font.layout.FontLoadState;
import com.solvalio.font.layout.FontProgramBinding;
import com.solvalio.font.layout.StandardFontInfo;
import com.solvalio.font.ToUnicodeMap;
import com.solvalio.font.layout.TrueTypeFont;
import com.solvalio.font.layout.Type1Font;
import com.solvalio.font.layout.Type3Font;
import com.solvalio.font.layout.encoding.CharacterMap;
import com.solvalio.graphics.font.encoding.FontEncoding;
import com.solvalio.font.layout.encoding.GlyphNames;
import com.solvalio.font.layout.program.CffProgram;
import com.solvalio.graphics.font.program.FontParseException;
import com.solvalio.font.layout.program.FontProgram;
import com.solvalio.font.layout.program.TrueTypeProgram;
import com.solvalio.font.layout.registry.FontRegistry;
import com.solvalio.pdf.FontSettings;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.util.CachedResource;
import com.solvalio.pdf.util.FontProgramCache;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.util.LicenseCheck;
import com.solvalio.logging.Logger;

import java.awt.Font;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Each instance owns its own font caches, Type3 counter and lazily built substitutor, so only
 * fonts loaded through the same loader share cached results. The static name tables and default
 * fonts are shared by every instance.
 */
public class FontLoader {
	/**
	 * Holds finished fonts under two keys per font: an identity key (the reference, or reference
	 * plus font name) and that key followed by ":" and the size.
	 */
	private CachedResource fontCache = new CachedResource();
	// Cache of parsed embedded font programs, keyed by the font file reference
	private FontProgramCache embeddedFontCache = new FontProgramCache();

	/**
	 * Passed to every Type3 font and to the substitutor, and used to name files written by the
	 * font dump debug option.
	 */
	private ColorResolver document;

	/**
	 * Counter for naming Type3 fonts that have no Name entry. It starts at 1 and only grows when a
	 * generated name is used, so the first unnamed font is "Type3-1" and the next is "Type3-2".
	 */
	private int type3Count = 1;

	/**
	 * Created on first use by getSubstitutor and reused afterwards.
	 */
	private FontSubstitutor substitutor;

	/**
	 * Subtype names that the dispatch methods compare with nameEquals.
	 */
	public static final String TYPE0 = "Type0";
	public static final String TYPE1 = "Type1";
	public static final String TYPE3 = "Type3";
	public static final String TRUE_TYPE = "TrueType";
	public static final String CID_FONT_TYPE0 = "CIDFontType0";
	public static final String CID_FONT_TYPE2 = "CIDFontType2";

	/**
	 * Keys are lowercase standard font names and values are classpath resource paths.
	 * getStandardFontStream lowercases its argument, so "Times-Roman" finds the "times-roman"
	 * entry.
	 */
	private static Map<String, String> standardFontResources = new HashMap<String, String>();
	static {
		standardFontResources.put("courier", "/fonts/qc.pfb");
		standardFontResources.put("courier-bold", "/fonts/qcb.pfb");
		standardFontResources.put("courier-oblique", "/fonts/qci.pfb");
		standardFontResources.put("courier-boldoblique", "/fonts/qcbi.pfb");
		standardFontResources.put("helvetica", "/fonts/qh.pfb");
		standardFontResources.put("helvetica-bold", "/fonts/qhb.pfb");
		standardFontResources.put("helvetica-oblique", "/fonts/qhi.pfb");
		standardFontResources.put("helvetica-boldoblique", "/fonts/qhbi.pfb");
		standardFontResources.put("times-roman", "/fonts/qt.pfb");
		standardFontResources.put("times-bold", "/fonts/qtb.pfb");
		standardFontResources.put("times-italic", "/fonts/qti.pfb");
		standardFontResources.put("times-bolditalic", "/fonts/qtbi.pfb");
		standardFontResources.put("symbol", "/fonts/qsy.pfb");
		standardFontResources.put("zapfdingbats", "/fonts/qzd.pfb");
	}

	/**
	 * getStandardFont reads both the keys and the values of this map, so the short code and the
	 * full name are both accepted. "Helvetica" is also a key that maps to itself.
	 */
	private static Map<String, String> codeToFullName;
	static {
		// Abbreviated standard font names to full names
		codeToFullName = new HashMap<String, String>();
		codeToFullName.put("CoBO", "Courier-BoldOblique");
		codeToFullName.put("CoBo", "Courier-Bold");
		codeToFullName.put("CoOb", "Courier-Oblique");
		codeToFullName.put("Cour", "Courier");
		codeToFullName.put("HeBO", "Helvetica-BoldOblique");
		codeToFullName.put("HeBo", "Helvetica-Bold");
		codeToFullName.put("HeOb", "Helvetica-Oblique");
		codeToFullName.put("Helv", "Helvetica");
		codeToFullName.put("Helvetica", "Helvetica");
		codeToFullName.put("Symb", "Symbol");
		codeToFullName.put("TiBI", "Times-BoldItalic");
		codeToFullName.put("TiBo", "Times-Bold");
		codeToFullName.put("TiIt", "Times-Italic");
		codeToFullName.put("TiRo", "Times-Roman");
		codeToFullName.put("ZaDb", "ZapfDingbats");
	}

	/**
	 * Reverse of codeToFullName, without the extra Helvetica-to-Helvetica entry.
	 */
	public static Map<String, String> fullNameToCode;
	static {
		// Full standard font names to abbreviated names
		fullNameToCode = new HashMap<String, String>();
		fullNameToCode.put("Courier-BoldOblique", "CoBO");
		fullNameToCode.put("Courier-Bold", "CoBo");
		fullNameToCode.put("Courier-Oblique", "CoOb");
		fullNameToCode.put("Courier", "Cour");
		fullNameToCode.put("Helvetica-BoldOblique", "HeBO");
		fullNameToCode.put("Helvetica-Bold", "HeBo");
		fullNameToCode.put("Helvetica-Oblique", "HeOb");
		fullNameToCode.put("Helvetica", "Helv");
		fullNameToCode.put("Symbol", "Symb");
		fullNameToCode.put("Times-BoldItalic", "TiBI");
		fullNameToCode.put("Times-Bold", "TiBo");
		fullNameToCode.put("Times-Italic", "TiIt");
		fullNameToCode.put("Times-Roman", "TiRo");
		fullNameToCode.put("ZapfDingbats", "ZaDb");
	}

	/**
	 * Built once when the class loads: Helvetica at size 10 with StandardEncoding and the default
	 * registry. getDefaultFont returns this same instance.
	 */
	private static final AppearanceResult defaultFont = FontFactory.createStandardFont("Helvetica", 10.0f, CharacterMap.forName("StandardEncoding"), FontRegistry.getDefault());
	/**
	 * Program handed out by getSubstituteProgram whenever an embedded font cannot be used, and
	 * given to each FontSubstitutor this class creates.
	 */
	private static final FontProgram defaultFontProgram = FontFactory.getPreinstalledFont("Helvetica").getFontProgram();

	@SuppressWarnings("serial")
	private static class EmbeddedFontException extends PDFException {
		public FontProgram fallbackProgram;

		public EmbeddedFontException(String sMsg, FontProgram fallbackProgram, Throwable tCause) {
			super(sMsg, tCause);
			this.fallbackProgram = fallbackProgram;
		}
	}

	/**
	 * loadNamedFont catches this type and replaces the font with a substitute. Other PDFExceptions
	 * pass through to the caller.
	 */
	public static class FontException extends PDFException {
		private static final long serialVersionUID = 1L;

		public FontException(String message, Throwable cause) {
			super(message, cause);
		}

		public FontException(String message) {
			super(message);
		}
	}

	public FontLoader(ColorResolver document) {
		this.document = document;
	}

	public AppearanceResult loadFont(PdfDictionary dict, float fontSize, PageResources pageResources) throws PDFException {
		return loadNamedFont(dict, fontSize, pageResources, null);
	}

	/**
	 * The cache is used only when the dictionary has a reference and either its parent is a
	 * reference (the key is the reference itself) or fontName is given (the key is the reference
	 * text, ":" and the name). Otherwise every call builds a new font. Example: reference R at
	 * size 12 uses the keys R and "R:12.0".
	 */
	public AppearanceResult loadNamedFont(PdfDictionary dict, float fontSize, PageResources pageResources, String fontName) throws PDFException {
		// Check the cache to see if the font has been created previously.
		Object name = null;
		String nameSize = null;
		PdfReference ref = dict.getReference();
		if (ref != null) {
			if (dict.getParent() instanceof PdfReference) {
				name = ref;
				nameSize = name + ":" + fontSize;
			} else if (fontName != null) {
				name = ref.toString() + ":" + fontName;
				nameSize = name + ":" + fontSize;
			}
		}

		// If we have a name and if its in the fontCache, get the font. Use the name:size first
		AppearanceResult font = null;
		if (name != null) {
			// An exact name-and-size hit is returned as it is.
			font = (AppearanceResult) fontCache.get(nameSize);
			if (font != null)
				return font;

			font = (AppearanceResult) fontCache.get(name);
			if (font != null) {
				// A size of -1 keeps whatever size the cached font has. Otherwise a copy is
				// derived and stored under the size key, and the base entry stays unchanged.
				// Example: cached at 10 and requested at 12 gives a derived font stored under
				// "R:12.0".
				if (fontSize != -1 && font.getSize() != fontSize) {
					font = font.deriveFont(fontSize);
					fontCache.put(nameSize, font);
				}
				return font;
			}
		}

		// Only FontException is converted into a substitute here. Any other PDFException from font
		// creation propagates.
		try {
			font = createFont(dict, fontSize, pageResources);
		} catch (FontException e) {
			// The BaseFont text given to substituteFont comes from the object's toString, not
			// asString as in the other paths.
			String baseFont = null;
			PdfObject baseFontObj = dict.get("BaseFont");
			if (baseFontObj != null)
				baseFont = baseFontObj.toString();

			font = substituteFont(fontSize, e.getMessage(), baseFont);
		}

		// Both keys point to the same instance. Later requests at other sizes derive from this
		// base entry.
		if (name != null) {
			fontCache.put(name, font);
			fontCache.put(nameSize, font);
		}

		return font;
	}

	private AppearanceResult createFont(PdfDictionary dict, float fontSize, PageResources pageResources) throws PDFException {
		// ToUnicode is read before dispatch so that every font kind gets the same map.
		ToUnicodeMap toUnicode = getToUnicode(dict);

		// The checks run in this order: Type3, Type0, then CIDFontType0 or CIDFontType2. A
		// dictionary that matches none of them is treated as a simple font.
		if (isType3Font(dict))
			return loadType3Font(dict, fontSize, pageResources, toUnicode);
		else if (isType0Font(dict))
			return loadCompositeFont(dict, fontSize, toUnicode);
		else if (isCidFont(dict))
			return substituteFont(fontSize, dict.get("Subtype") + " fonts not supported.", null);

		return createSimpleFont(dict, fontSize, toUnicode);
	}

	private AppearanceResult createSimpleFont(PdfDictionary dict, float fontSize, ToUnicodeMap toUnicode) throws PDFException {
		PdfObject baseFontObj = dict.get("BaseFont");
		// Without a BaseFont name no lookup is possible, so the font is substituted, or a
		// PDFException is thrown when substitution is off.
		if (baseFontObj == null) {
			return substituteFont(fontSize, "Missing base font name.", null);
		}

		String baseFont = baseFontObj.asString();
		// A missing FontDescriptor gives a null descriptor, which the later steps accept.
		FontDescriptor fd = getFontDescriptor((PdfDictionary) dict.get("FontDescriptor"));

		if (hasEmbeddedFontFile(dict))
			return loadEmbeddedFont(dict, fd, fontSize, toUnicode, baseFont);
		else
			return loadFontByName(baseFont, dict, fd, fontSize, toUnicode);
	}

	/**
	 * For Type0 fonts the descriptor is read from the first DescendantFonts entry, because the
	 * composite dictionary has none of its own. Returns true when any of FontFile, FontFile2 or
	 * FontFile3 is present, and false for a null dictionary or a missing descriptor.
	 */
	public static boolean hasEmbeddedFontFile(PdfDictionary dict) throws PDFException {
		if (dict != null) {
			PdfObject subType = dict.get("Subtype");
			PdfDictionary fdd = null;
			if (subType != null && subType.nameEquals(TYPE0)) {
				PdfArray desFonts = (PdfArray) dict.get("DescendantFonts");
				fdd = (PdfDictionary) ((PdfDictionary) desFonts.get(0)).get("FontDescriptor");
			} else
				fdd = (PdfDictionary) dict.get("FontDescriptor");
			FontDescriptor fd = getFontDescriptor(fdd);
			if (fd != null && (fd.getFontFile() != null || fd.getFontFile2() != null || fd.getFontFile3() != null)) {
				return true;
			}

		}
		return false;
	}

	private static boolean isCidFont(PdfDictionary dict) throws PDFException {
		return dict.get("Subtype").nameEquals(CID_FONT_TYPE0) || dict.get("Subtype").nameEquals(CID_FONT_TYPE2);
	}

	private static boolean isType3Font(PdfDictionary dict) throws PDFException {
		return dict.get("Subtype").nameEquals(TYPE3);
	}

	private static boolean isType0Font(PdfDictionary dict) throws PDFException {
		return dict.get("Subtype").nameEquals(TYPE0);
	}

	/**
	 * First step of the lookup chain for non-embedded simple fonts: a preinstalled program by
	 * exact BaseFont name. If none is found, the chain continues through system fonts and then
	 * local or substitute fonts.
	 */
	private AppearanceResult loadFontByName(String baseFont, PdfDictionary dict, FontDescriptor fd, float fontSize, ToUnicodeMap toUnicode) throws PDFException {
		StandardFontInfo fontInfo = FontFactory.getPreinstalledFont(baseFont);
		if (fontInfo != null) {
			FontProgram font = fontInfo.getFontProgram();
			if (font != null)
				return createProgramFont(font, baseFont, dict, fd, fontSize, toUnicode);
		}

		return loadAwtFont(baseFont, dict, fd, fontSize, toUnicode);
	}

	private AppearanceResult loadAwtFont(String baseFont, PdfDictionary dict, FontDescriptor fd, float fontSize, ToUnicodeMap toUnicode) throws PDFException {
		// A failed lookup is retried with spaces removed, so "Times New Roman" is looked up again
		// as "TimesNewRoman".
		Font font = FontFactory.getSystemFont(baseFont);
		if (font == null && (baseFont != null && baseFont.indexOf(' ') != -1))
			font = FontFactory.getSystemFont(baseFont.replaceAll(" ", ""));

		if (font != null)
			return createAwtFont(font, baseFont, dict, fd, fontSize, toUnicode);

		return loadFallbackFont(baseFont, dict, fd, fontSize, toUnicode);
	}

	private AppearanceResult loadFallbackFont(String baseFont, PdfDictionary dict, FontDescriptor fd, float fontSize, ToUnicodeMap toUnicode) throws PDFException {
		// Last steps of the chain: a local font program, then a system font picked from the name
		// and descriptor. If both fail, null is returned, and loadNamedFont caches and returns
		// that null.
		StandardFontInfo fontInfo = FontFactory.getLocalFont(baseFont);
		if (fontInfo != null) {
			FontProgram font = fontInfo.getFontProgram();
			if (font != null)
				return createProgramFont(font, baseFont, dict, fd, fontSize, toUnicode);
		}

		Font re = FontFactory.getSubstituteSystemFont(baseFont, fd, fontSize);
		if (re != null)
			return createAwtFont(re, baseFont, dict, fd, fontSize, toUnicode);

		return null;
	}

	/**
	 * Wraps a java.awt Font. TrueType dictionaries get no default encoding, so getEncoding may
	 * return null for them, while other subtypes start from StandardEncoding. A null dictionary
	 * gives a Type1 font with StandardEncoding and empty metrics.
	 */
	private static AppearanceResult createAwtFont(Font font, String baseFont, PdfDictionary dict, FontDescriptor fd, float fontSize, ToUnicodeMap toUnicode) throws PDFException {
		// Set the appearance font
		boolean isTruetype = dict != null ? dict.get("Subtype").nameEquals(TRUE_TYPE) : false;

		CharacterMap encoding = null;
		if (!isTruetype)
			encoding = CharacterMap.forName("StandardEncoding");

		encoding = dict != null ? getEncoding(baseFont, dict, encoding, null) : encoding;
		boolean symbolic = fd == null ? false : fd.isSymbolic();

		// The symbolic flag survives only when no encoding was resolved. Example: a symbolic
		// TrueType font named Wingdings with no Encoding entry gets WindowsSymbol from
		// getEncoding, so it is treated as not symbolic.
		symbolic = symbolic && encoding == null;

		FontEncoding fontEncoding = new FontEncoding(encoding, toUnicode, isTruetype ? symbolic : false);

		// Widths are divided by 1000 here, so a width of 500 is stored as 0.5.
		FontLoadState metrics = readFontMetrics(dict, fd, true);

		AppearanceResult foundFont = null;

		if (isTruetype)
			foundFont = new TrueTypeFont(baseFont, fontEncoding, dict != null ? dict.getReference() : null, metrics, symbolic);
		else
			foundFont = new Type1Font(baseFont, fontEncoding, dict != null ? dict.getReference() : null, metrics);

		foundFont.setRenderer(new AwtFont(foundFont, font, fontSize, fontEncoding, fd));

		return foundFont;
	}

	/**
	 * Used only by substituteFont. It always builds a Type1Font with StandardEncoding, no
	 * ToUnicode map, no reference and empty metrics, so the widths come from the AWT font itself.
	 */
	private static AppearanceResult createSubstituteFont(Font font, String baseFont, float fontSize) throws PDFException {

		CharacterMap encoding = CharacterMap.forName("StandardEncoding");
		boolean isTrueTypeFont = false;
		boolean symbolic = false;

		FontEncoding fontEncoding = new FontEncoding(encoding, null, isTrueTypeFont ? symbolic : false);

		FontLoadState metrics = new FontLoadState();

		AppearanceResult foundFont = new Type1Font(baseFont, fontEncoding, null, metrics);

		foundFont.setRenderer(new AwtFont(foundFont, font, fontSize, fontEncoding, null));

		return foundFont;
	}

	/**
	 * Used for preinstalled and local programs. The program's built-in encoding is the starting
	 * point before the Encoding entry is applied. The result is always a Type1Font marked
	 * built-in, even when the dictionary says TrueType.
	 */
	private AppearanceResult createProgramFont(FontProgram font, String baseFont, PdfDictionary dict, FontDescriptor fd, float fontSize, ToUnicodeMap toUnicode) throws PDFException {
		CharacterMap encoding = getEncoding(baseFont, dict, font.getBuiltInEncoding(), font);
		FontEncoding fontEncoding = new FontEncoding(encoding, toUnicode, false);

		FontLoadState metrics = readFontMetrics(dict, fd, true);

		Type1Font foundFont = new Type1Font(baseFont, fontEncoding, dict.getReference(), metrics);
		foundFont.setRenderer(new FontProgramBinding(font, foundFont, fontEncoding, fontSize, fd));
		foundFont.setBuiltIn(true);
		return foundFont;
	}

	/**
	 * A parse failure still yields a font: the fallback program from the exception is used and the
	 * font is flagged as substituted. A default program returned by loadFontProgram without an
	 * exception is not flagged.
	 */
	private AppearanceResult loadEmbeddedFont(PdfDictionary dict, FontDescriptor fd, float fontSize, ToUnicodeMap toUnicode, String baseFont) throws PDFException {
		FontProgram font = null;

		boolean useSubstitute = false;
		// Attempt to load the embedded font. If errors occur, substitute
		try {
			font = loadFontProgram(fd, baseFont);
		} catch (EmbeddedFontException fee) {
			font = fee.fallbackProgram;
			useSubstitute = true;
		}
		// Set the embedded font
		CharacterMap encoding = getEncoding(baseFont, dict, font.getBuiltInEncoding(), font);

		boolean isTruetype = dict.get("Subtype").nameEquals(TRUE_TYPE);
		boolean symbolic = fd == null ? false : fd.isSymbolic();
		// Symbolic handling applies only to TrueType subtypes. A symbolic Type1 descriptor is
		// ignored here.
		symbolic = symbolic && isTruetype;
		FontEncoding fontEncoding = new FontEncoding(encoding, toUnicode, isTruetype ? symbolic : false);

		FontLoadState metrics = readFontMetrics(dict, fd, true);

		AppearanceResult foundFont = null;
		if (isTruetype)
			foundFont = new TrueTypeFont(baseFont, fontEncoding, dict.getReference(), metrics, symbolic);
		else
			foundFont = new Type1Font(baseFont, fontEncoding, dict.getReference(), metrics);

		foundFont.setRenderer(new FontProgramBinding(font, foundFont, fontEncoding, fontSize, fd));
		foundFont.setEmbedded(true);
		foundFont.setSubstituted(useSubstitute);
		return foundFont;
	}

	/**
	 * Returns null when ToUnicode is absent or has an unexpected type. A stream that fails strict
	 * parsing is read again with FallbackToUnicodeMap. A name is looked up as a classpath resource
	 * under /cmaps/. Any Throwable is logged and null is returned, so a broken map never stops a
	 * font from loading.
	 */
	public static ToUnicodeMap getToUnicode(PdfDictionary dict) {
		ToUnicodeMap tuMap = null;

		try {
			PdfObject toUnicode = dict.get("ToUnicode");
			if (toUnicode == null) // toUnicode not in the dictionary
				return tuMap;

			if (toUnicode instanceof PdfStream) { // There is a non null ToUnicode object in the dictionary
				try {
					tuMap = new ToUnicodeMap((PdfStream) toUnicode);
				} catch (ToUnicodeMap.ParseException e) {
					tuMap = new FallbackToUnicodeMap((PdfStream) toUnicode);
				}
			} else if (toUnicode instanceof PdfName) { // The ToUnicode object is a name? Try and find it in the cmaps directory under a similar name
				InputStream is = FontLoader.class.getResourceAsStream("/cmaps/" + ((PdfName) toUnicode).getName());
				if (is != null)
					tuMap = new ToUnicodeMap(is);
			}

		} catch (Throwable t) {
			Logger.log(t);
		}
		return tuMap;
	}

	/**
	 * Resolves the encoding from the dictionary's Encoding entry, with stdEncoding (a built-in or
	 * default encoding, possibly null) as the base. A name selects a predefined map, a dictionary
	 * combines a base encoding with Differences, and any other type returns null.
	 */
	public static CharacterMap getEncoding(String baseFont, PdfDictionary dict, CharacterMap stdEncoding, FontProgram font) throws PDFException {
		PdfObject fontEncoding = dict.get("Encoding");
		// Without an Encoding entry the supplied encoding wins. Only when it is null do a few
		// symbol font names pick WindowsSymbol or identity, and otherwise null is returned.
		if (fontEncoding == null) {
			// Use the supplied encoding, otherwise pick one for known symbolic fonts
			if (stdEncoding != null)
				return stdEncoding;
			else if (ColorUtil.namesEqual(baseFont, "Wingdings") || ColorUtil.namesEqual(baseFont, "Wingdings2") || ColorUtil.namesEqual(baseFont, "Wingdings 2"))
				return CharacterMap.forName("WindowsSymbol");
			else if (baseFont.contains("ZapfDingbats") || baseFont.contains("MonotypeSorts"))
				return CharacterMap.forName("identity");
			else if (baseFont.equals("Symbol"))
				return CharacterMap.forName("identity");
			else
				return stdEncoding;
		}

		if (fontEncoding instanceof PdfName) {
			String encName = ((PdfName) fontEncoding).getName();

			// When there is no built-in encoding, symbol font names override the named encoding.
			// Example: BaseFont Symbol with /WinAnsiEncoding uses the "Symbol" map.
			if (stdEncoding == null) {
				if (ColorUtil.namesEqual(baseFont, "Symbol"))
					encName = "Symbol";
				else if (ColorUtil.namesEqual(baseFont, "ZapfDingbats") || ColorUtil.namesEqual(baseFont, "MonotypeSorts"))
					encName = "ZapfDingbats";
				else if (ColorUtil.namesEqual(baseFont, "Wingdings"))
					encName = "Wingdings";
				else if (font == null && (ColorUtil.namesEqual(baseFont, "Wingdings 2") || ColorUtil.namesEqual(baseFont, "Wingdings2")))
					encName = "WindowsSymbol";
			}

			CharacterMap re = CharacterMap.forName(encName);
			// An encoding name that CharacterMap does not know falls back to the supplied
			// encoding.
			re = re == null ? stdEncoding : re;

			return re;

		}

		if (fontEncoding instanceof PdfDictionary) {
			PdfDictionary dicEnc = (PdfDictionary) fontEncoding;

			CharacterMap stdMap = stdEncoding;

			// With no supplied encoding, the base is chosen in this order: symbol font names, then
			// BaseEncoding, then StandardEncoding.
			if (stdEncoding == null) {
				if (ColorUtil.namesEqual(baseFont, "Symbol"))
					stdMap = CharacterMap.forName("Symbol");
				else if (ColorUtil.namesEqual(baseFont, "ZapfDingbats") || ColorUtil.namesEqual(baseFont, "MonotypeSorts"))
					stdMap = CharacterMap.forName("ZapfDingbats");
				else if (ColorUtil.namesEqual(baseFont, "Wingdings"))
					stdMap = CharacterMap.forName("Wingdings");
				else if (dicEnc.get("BaseEncoding") != null)
					stdMap = CharacterMap.forName(((PdfName) dicEnc.get("BaseEncoding")).getName());
				else
					stdMap = CharacterMap.forName("StandardEncoding");
			} else {
				if (dicEnc.get("BaseEncoding") != null) {
					stdMap = CharacterMap.forName(((PdfName) dicEnc.get("BaseEncoding")).getName());
					// An unknown BaseEncoding name keeps the supplied encoding instead of leaving
					// the base null.
					stdMap = stdMap == null ? stdEncoding : stdMap;
				}
			}
			// We have some differences, apply them.
			if (dicEnc.get("Differences") != null) {
				PdfArray differences = ((PdfArray) dicEnc.get("Differences"));

				// To modify the std font, we use a cloned copy
				stdMap = stdMap == null ? CharacterMap.forName("StandardEncoding") : stdMap;
				// Differences are applied to a clone, so the shared predefined or built-in map is
				// never modified.
				stdMap = (CharacterMap) stdMap.clone();
				applyDifferences(stdMap, differences, font);
			}
			return stdMap;
		}
		return null;
	}

	/**
	 * Apply the differences to the Character Map
	 * 
	 * @param cs
	 *            the character map
	 * @param differences
	 *            differences array
	 * @param font
	 *            font program used to look up glyph names, may be null
	 * @throws PDFException
	 */
	private static void applyDifferences(CharacterMap cs, PdfArray differences, FontProgram font) throws PDFException {
		// Example: [32 /space /quotesingle 65 /A] sets code 32 to space, 33 to quotesingle and 65
		// to A. Each number resets the current code, and each name uses the current code and then
		// increments it.
		if (differences.size() == 0)
			return;

		int code = ColorUtil.toInt(differences.get(0));
		for (int i = 1; i < differences.size(); i++) {
			PdfObject o = differences.get(i);
			if (o instanceof PdfNumber) {
				code = ColorUtil.toInt(o);
			} else {
				String name = null;
				if (o instanceof PdfName)
					name = ((PdfName) o).getName();
				else if (o instanceof PdfString)
					name = o.asString();

				// Entries that are neither numbers nor names or strings are skipped without
				// advancing the code.
				if (name == null)
					continue;

				int charCode;
				// The standard glyph name table is checked first. Only unknown names are looked up
				// in the font program.
				Integer code2 = GlyphNames.getCode(name);
				if (code2 == null) {
					// have to search the font
					charCode = -1;
					if (font != null) {
						try {
							charCode = font.getCharCode(name);
						} catch (IOException e) {
							// ignore font errors. We just won't mess with the char code for these bad fonts.
						}
					}
				} else
					charCode = code2.intValue();
				// An unresolved name leaves charCode at -1, which the char cast turns into 0xFFFF.
				// The name is still recorded at that code.
				cs.setCode(code++, (char) charCode, name);
			}
		}

		// The map's name gets "-Delta" appended and the map is flagged as modified, which marks it
		// as differing from the predefined encoding.
		cs.setName(cs.getName() + "-Delta");
		cs.setModified(true);
	}

	/**
	 * FirstChar and LastChar default to 0 when absent. With normalize set, each Widths entry is
	 * divided by 1000, so 250 becomes 0.25. loadType3Font passes false, so Type3 widths stay raw.
	 * The descriptor's missing width is copied only when it is not -1.
	 */
	private static FontLoadState readFontMetrics(PdfDictionary fontDict, FontDescriptor fontDesc, boolean normalize) throws PDFException {
		FontLoadState metrics = new FontLoadState();

		if (fontDict != null) {
			metrics.firstChar = ColorUtil.toInt(fontDict.get("FirstChar"), 0);
			metrics.lastChar = ColorUtil.toInt(fontDict.get("LastChar"), 0);

			PdfArray widthsObject = (PdfArray) fontDict.get("Widths");
			if (widthsObject != null && widthsObject.size() > 0) {
				metrics.widths = new double[widthsObject.size()];
				for (int i = 0; i < widthsObject.size(); i++) {
					metrics.widths[i] = widthsObject.get(i).doubleValue();
					if (normalize)
						metrics.widths[i] /= 1000.0;
				}
			}
		}

		if (fontDesc != null)
			if (fontDesc.getMissingWidth() != -1)
				metrics.missingWidth = fontDesc.getMissingWidth();

		return metrics;
	}

	private FontProgram loadFontProgram(FontDescriptor fd, String baseFont) throws PDFException {
		PdfStream fontFile = null;
		// The checks overwrite fontFile in turn, so FontFile3 wins over FontFile2, which wins over
		// FontFile.
		if (fd.getFontFile() != null)
			fontFile = fd.getFontFile();

		if (fd.getFontFile2() != null)
			fontFile = fd.getFontFile2();

		if (fd.getFontFile3() != null) {
			fontFile = fd.getFontFile3();
			PdfObject ftObj = fontFile.get("Subtype");
			// FontFile3 streams are accepted only with one of the listed subtypes, compared
			// case-insensitively. Any other subtype gets the default program, or a PDFException
			// when substitution is off.
			if (!(ftObj instanceof PdfName))
				return getSubstituteProgram("Unable to handle " + ftObj.toString() + " fonts.");

			String subType = ((PdfName) ftObj).getName();
			if (!("Type1".equalsIgnoreCase(subType) || "MMType1".equalsIgnoreCase(subType) || "Type1C".equalsIgnoreCase(subType) || "CIDFontType0C".equalsIgnoreCase(subType) || "OpenType".equalsIgnoreCase(subType)))
				return getSubstituteProgram("Unable to handle " + subType + " fonts.");
		}

		if (fontFile == null)
			return getSubstituteProgram("Missing font file.");

		FontProgram data = null;
		try {
			// Parsed programs are cached by the stream's reference, so fonts that share one
			// embedded file parse it only once.
			data = (FontProgram) embeddedFontCache.get(fontFile.getReference());

			if (data != null) {
				return data;
			}
			try {
				data = FontProgram.parse(ByteBuffer.wrap(fontFile.getDecodedBytes()), baseFont);
			} finally {
				// Debug option: dump the embedded font data to disk, also when parsing failed
				if (LicenseCheck.isPropertySet("solvalio.debug.fontDump")) {
					String parentDir = document.getOwner().getSource().getName();

					String fileName = null;
					String extension = null;
					File fi = null;

					if (data != null) {
						extension = ".pfb";
						// The extension follows the parsed program type: ".ttf" for TrueType,
						// ".otf" or ".cff" for CFF, and ".pfb" otherwise.
						if (data instanceof TrueTypeProgram)
							extension = ".ttf";
						else if (data instanceof CffProgram) {
							if (data.isOpenType())
								extension = ".otf";
							else
								extension = ".cff";
						}

						String fontname = data.getFontName();
						if (fontname == null || fontname.length() == 0)
							fontname = data.getFullName();
						if (fontname == null || fontname.length() == 0)
							fontname = baseFont;
						// Characters outside letters, digits, dot and hyphen become underscores,
						// so "Foo+Bar Baz" becomes "Foo_Bar_Baz".
						fileName = fontname.replaceAll("[^a-zA-Z0-9.-]", "_");

					} else {
						fileName = baseFont == null ? null : baseFont.replaceAll("[^a-zA-Z0-9.-]", "_");
						extension = ".fon";
					}

					// Add reference if present
					String refString = null;
					if (fontFile.getReference() != null)
						refString = "[" + fontFile.getReference().getObjectNumber() + "," + fontFile.getReference().getGeneration() + "]";

					String fontLocation = "C:/pdfdebug/fonts/" + parentDir;
					fontLocation += "_" + fileName;

					if (refString != null)
						fontLocation += "_" + refString;
					fontLocation += extension;

					fi = new File(fontLocation);
					fi.getParentFile().mkdirs();

					FileOutputStream fos = new FileOutputStream(fi);
					fos.write(fontFile.getDecodedBytes());
					fos.close();
				}
			}

			embeddedFontCache.put(fontFile.getReference(), data);
			return data;
		} catch (FontParseException e) {
			FontProgram fallbackProgram = getSubstituteProgram("Font parsing error loading embedded font.");
			throw new EmbeddedFontException(e.getMessage(), fallbackProgram, e);
		} catch (Throwable t) {
			Logger.log(t);
			return getSubstituteProgram("Error loading embedded font.");
		}

	}

	/**
	 * Builds the composite font's description from the Type0 dictionary and its first descendant.
	 * The CMap and the CID-to-Unicode map must be loaded before the base font name is handled,
	 * because decoding that name needs both.
	 */
	private CidFontInfo loadCidFontInfo(PdfDictionary dict, ToUnicodeMap toUnicode) throws PDFException {
		CidFontInfo cidInfo = new CidFontInfo();
		cidInfo.fontRef = dict.getReference();

		PdfArray dfo = (PdfArray) dict.get("DescendantFonts");

		cidInfo.descendantFont = (PdfDictionary) dfo.get(0);
		if (cidInfo.descendantFont == null)
			throw new PDFException("Error finding composite font dictionary");

		PdfName subType = (PdfName) cidInfo.descendantFont.get("Subtype");
		cidInfo.isType2 = subType != null && subType.nameEquals(CID_FONT_TYPE2);

		PdfDictionary cid = (PdfDictionary) cidInfo.descendantFont.get("CIDSystemInfo");
		if (cid != null) {
			cidInfo.registry = ((PdfString) cid.get("Registry")).getText();
			cidInfo.ordering = ((PdfString) cid.get("Ordering")).getText();
		}

		cidInfo.toUnicode = toUnicode; // file's toUnicode object

		try {
			// Returns null unless both registry and ordering were read from CIDSystemInfo.
			cidInfo.cidToUnicode = loadCidToUnicode(cidInfo.registry, cidInfo.ordering);
		} catch (IOException e) {
			throw new PDFException("Getting CIDFont's ToUnicode stream", e);
		}

		// Get the CMap object from the dictionary
		cidInfo.cmap = getCMap(dict);

		if (cidInfo.descendantFont.get("BaseFont") != null) {
			cidInfo.baseFont = ((PdfName) cidInfo.descendantFont.get("BaseFont")).getName();
			// If the base font name is not valid UTF-8, decode its raw bytes through the CMap
			// and convert the resulting codes to a unicode string
			if (cidInfo.cmap != null && cidInfo.cidToUnicode != null) {
				byte[] zs = PdfString.toBytes(cidInfo.baseFont);
				CharsetDecoder decoder = Charset.forName("UTF-8").newDecoder();
				boolean decodeFailed = false;

				try {
					decoder.decode(ByteBuffer.wrap(zs));
				} catch (Throwable t) {
					// Not valid UTF-8, no need to log
					decodeFailed = true;
				}

				if (decodeFailed) {
					char[] ca = cidInfo.cmap.decode(zs);
					cidInfo.baseFont = cidInfo.cidToUnicode.mapToString(ca, false);
				}
			}
		} else
			cidInfo.baseFont = "descFont";

		if (cidInfo.descendantFont.get("FontDescriptor") != null) {
			PdfDictionary fdd = (PdfDictionary) cidInfo.descendantFont.get("FontDescriptor");
			cidInfo.fontDescriptor = getFontDescriptor(fdd);
			cidInfo.widths = readCidWidths(cidInfo.descendantFont, fdd);
		} else
			throw new FontException("Missing Font Descriptor in CID font.");

		// Runs last because the non-stream case copies the registry and ordering read above.
		readCidSystemInfo(dict, cidInfo);

		return cidInfo;
	}

	/**
	 * When the CID information cannot be built, a substitute is used only if Encoding is a name or
	 * string that does not start with "Identity-". For example /UniGB-UCS2-H is substituted, while
	 * /Identity-H rethrows; a rethrown FontException is then substituted by loadNamedFont, and any
	 * other PDFException propagates.
	 */
	private AppearanceResult loadCompositeFont(PdfDictionary dict, float fontSize, ToUnicodeMap toUnicode) throws PDFException {
		CidFontInfo cidInfo = null;
		try {
			cidInfo = loadCidFontInfo(dict, toUnicode);
		} catch (PDFException e) {
			PdfObject encodingObj = dict.get("Encoding");
			if (encodingObj == null || !(encodingObj instanceof PdfName || encodingObj instanceof PdfString)
					|| encodingObj.toString().startsWith("Identity-"))
				throw e;

			String baseFont = dict.get("BaseFont").asString();
			return substituteFont(fontSize, e.getMessage(), baseFont);

		}

		// Embedded descendants use their own program. Otherwise the font is found from the
		// registry and ordering.
		if (cidInfo.fontDescriptor.isEmbedded())
			return loadEmbeddedCidFont(cidInfo, fontSize);

		return loadCidFontByOrdering(cidInfo, fontSize);
	}

	private void readCidSystemInfo(PdfDictionary dict, CidFontInfo cidInfo) throws PDFException {
		// An embedded CMap stream may declare its own CIDSystemInfo. Otherwise the encoding's
		// registry and ordering are taken to be the descendant's.
		PdfObject fontEncoding = dict.get("Encoding");
		if (fontEncoding instanceof PdfStream) {
			PdfStream en = (PdfStream) fontEncoding;
			PdfDictionary csi = (PdfDictionary) en.get("CIDSystemInfo");
			if (csi != null) {
				cidInfo.encodingOrdering = ((PdfString) csi.get("Ordering")).getText();
				cidInfo.encodingRegistry = ((PdfString) csi.get("Registry")).getText();
			}
		} else {
			cidInfo.encodingOrdering = cidInfo.ordering;
			cidInfo.encodingRegistry = cidInfo.registry;
		}
	}

	/**
	 * A name loads a predefined CMap, and a failure becomes a FontException, so the font is
	 * substituted. An embedded CMap stream uses its WMode entry, which defaults to 0 (horizontal
	 * writing).
	 */
	private CMap getCMap(PdfDictionary dict) throws PDFException {
		PdfObject encObject = dict.get("Encoding");

		if (encObject instanceof PdfName) {
			String cmapName = ((PdfName) encObject).getName();
			try {
				return CMapLoader.loadCMap(cmapName);
			} catch (IOException e) {
				throw new FontException("Couldn't find CMap named: " + cmapName);
			}
		} else {
			PdfStream stream = (PdfStream) encObject;
			PdfNumber wModeObject = (PdfNumber) stream.get("WMode");
			int wmode = wModeObject != null ? wModeObject.intValue() : 0;

			return new CMap(stream.getDecodedBytes(), wmode);
		}
	}

	/**
	 * DW is the default width, DW2 supplies the two vertical defaults, and W is parsed with DW as
	 * the fallback for CIDs it does not list. MissingWidth from the descriptor overrides DW as the
	 * missing width. Example: DW 1000 with no MissingWidth gives a missing width of 1000.
	 */
	private CidWidths readCidWidths(PdfDictionary dict, PdfDictionary fdd) throws PDFException {
		CidWidths cidWidths = new CidWidths();

		if (dict.get("DW") != null)
			cidWidths.defaultWidth = ColorUtil.toInt(dict.get("DW"));

		if (dict.get("DW2") != null) {
			cidWidths.defaultVerticalPosition = ColorUtil.toInt(((PdfArray) dict.get("DW2")).get(0));
			cidWidths.defaultVerticalDisplacement = ColorUtil.toInt(((PdfArray) dict.get("DW2")).get(1));
		}

		PdfObject wObj = dict.get("W");

		if (wObj != null && wObj instanceof PdfArray)
			cidWidths.widthMap = parseCidWidths((PdfArray) wObj, cidWidths.defaultWidth);

		if (fdd.get("MissingWidth") != null)
			cidWidths.missingWidth = ColorUtil.toInt(fdd.get("MissingWidth"));
		else
			cidWidths.missingWidth = cidWidths.defaultWidth;
		return cidWidths;
	}

	private ToUnicodeMap loadCidToUnicode(String cidSystemInfoRegistry, String cidSystemInfoOrdering) throws IOException, PDFException {
		if (cidSystemInfoRegistry == null || cidSystemInfoOrdering == null)
			return null;

		return CMapLoader.loadToUnicode(cidSystemInfoRegistry, cidSystemInfoOrdering);
	}

	public static FontDescriptor getFontDescriptor(PdfDictionary dicFontDescriptor) throws PDFException {
		return dicFontDescriptor != null ? new FontDescriptor(dicFontDescriptor) : null;
	}

	/**
	 * Lookup chain for Adobe-Identity fonts: a preinstalled program, then a system font, then a
	 * local program, then a substitute system font. If none is found, the FontException leads to a
	 * substitute in loadNamedFont.
	 */
	private AppearanceResult loadCidFont(CidFontInfo cidInfo, float fontSize) throws PDFException {
		// Try the preinstalled font first
		StandardFontInfo preinstalledFont = FontFactory.getPreinstalledFont(cidInfo.baseFont);
		if (preinstalledFont != null)
			return createCidFontProgram(preinstalledFont.getFontProgram(), cidInfo, fontSize);

		// Then check if the actual font exists on the system
		Font foundFont = FontFactory.getSystemFont(cidInfo.baseFont);
		if (foundFont != null)
			return createCidFont(foundFont, cidInfo, fontSize);

		// Next, try to find a local font
		preinstalledFont = FontFactory.getLocalFont(cidInfo.baseFont);
		if (preinstalledFont != null)
			return createCidFontProgram(preinstalledFont.getFontProgram(), cidInfo, fontSize);

		// Finally, try a substitute system font
		foundFont = FontFactory.getSubstituteSystemFont(cidInfo.baseFont, null, fontSize);
		if (foundFont != null)
			return createCidFont(foundFont, cidInfo, fontSize);

		throw new FontException("Unable to find font: " + cidInfo.baseFont);
	}

	/**
	 * The final false argument separates these from createSubstitutedCidFont, which passes true.
	 */
	private AppearanceResult createCidFont(Font font, CidFontInfo cidInfo, float fontSize) {
		if (cidInfo.isType2) {

			return new CidType2Font(font, cidInfo, fontSize, false);
		}

		return new CidType0Font(font, cidInfo, fontSize, false);
	}

	private AppearanceResult createCidFontProgram(FontProgram font, CidFontInfo cidInfo, float fontSize) {
		if (cidInfo.isType2)
			return new CidType2Font(font, cidInfo, fontSize, false);

		return new CidType0Font(font, cidInfo, fontSize, false);
	}

	/**
	 * A font program is tried first, then an AWT font. The substituted flag is read from the
	 * shared substitutor right after the find call that succeeded. Every exception becomes a
	 * FontException, so loadNamedFont substitutes instead of failing.
	 */
	private AppearanceResult loadSubstituteCidFont(CidFontInfo cidInfo, float fontSize) throws FontException {
		try {
			// Get the font program
			FontProgram foundFont = getSubstitutor().findFontProgram(cidInfo.registry, cidInfo.ordering, cidInfo.baseFont, cidInfo.fontDescriptor, fontSize);

			if (foundFont != null) {
				AppearanceResult font = createSubstitutedCidProgram(foundFont, cidInfo, fontSize);
				font.setSubstituted(getSubstitutor().isSubstituted());
				return font;
			}
			// No 'Program' font available, try an awtFont
			Font substituteFont = getSubstitutor().findAwtFont(cidInfo.registry, cidInfo.ordering, cidInfo.fontDescriptor, cidInfo.baseFont, fontSize);

			if (substituteFont != null) {
				AppearanceResult font = createSubstitutedCidFont(substituteFont, cidInfo, fontSize);
				font.setSubstituted(getSubstitutor().isSubstituted());
				return font;
			}
		} catch (PDFException e) {
			throw new FontException(e.getMessage(), e);
		} catch (IOException e) {
			throw new FontException("Error loading font: " + e.getMessage(), e);
		} catch (Exception e) {
			Logger.log(e);
			throw new FontException("Error creating font.", e);
		}

		// If you reached this point, all else is lost.
		throw new FontException("Unknown CID font: " + cidInfo.registry + "::" + cidInfo.ordering);
	}

	private AppearanceResult createSubstitutedCidFont(Font font, CidFontInfo cidInfo, float fontSize) {
		if (cidInfo.isType2)
			return new CidType2Font(font, cidInfo, fontSize, true);

		return new CidType0Font(font, cidInfo, fontSize, true);
	}

	private AppearanceResult createSubstitutedCidProgram(FontProgram font, CidFontInfo cidInfo, float fontSize) {
		if (cidInfo.isType2)
			return new CidType2Font(font, cidInfo, fontSize, true);

		return new CidType0Font(font, cidInfo, fontSize, true);
	}

	/**
	 * Adobe-Identity fonts are looked up by name, and other Adobe orderings go through the
	 * substitutor. A non-Adobe registry matches neither branch and returns null.
	 */
	private AppearanceResult loadCidFontByOrdering(CidFontInfo cidInfo, float fontSize) throws PDFException {
		if (cidInfo.registry == null || cidInfo.ordering == null)
			throw new FontException("Unknown CID font: " + cidInfo.baseFont);

		AppearanceResult foundFont = null;
		// If this is true, then you have an Adobe-XYZ font
		if (ColorUtil.namesEqual(cidInfo.registry, "Adobe") && ColorUtil.namesEqual(cidInfo.ordering, "Identity")) {
			foundFont = loadCidFont(cidInfo, fontSize);
		} else if (ColorUtil.namesEqual(cidInfo.registry, "Adobe")) {
			foundFont = loadSubstituteCidFont(cidInfo, fontSize);
		}

		String debugInfo = System.getProperty("solvalio.debug.fontInfo");
		// The property is compared case-insensitively, so "TRUE" also enables the output.
		if (debugInfo != null && debugInfo.toLowerCase().equals("true") && foundFont != null) {
			if (foundFont.getSubstituteName() != null)
				System.out.println("Doc font: " + cidInfo.baseFont + " --> (" + foundFont.getSubstituteName() + ") --> " + foundFont.getRenderer().getFontName());
			else
				System.out.println("Doc font: " + cidInfo.baseFont + " --> " + foundFont.getRenderer().getFontName());
		}
		return foundFont;
	}

	/**
	 * Mirrors loadEmbeddedFont: the fallback from a parse failure is used and flagged as
	 * substituted. The program is wrapped in the Type0 or Type2 class according to the descendant
	 * subtype.
	 */
	private AppearanceResult loadEmbeddedCidFont(CidFontInfo cidInfo, float fontSize) throws PDFException {
		AppearanceResult font = null;
		FontProgram type1 = null;

		boolean useSubstitute = false;
		try {
			type1 = loadFontProgram(cidInfo.fontDescriptor, cidInfo.baseFont);
		} catch (EmbeddedFontException fee) {
			type1 = fee.fallbackProgram;
			useSubstitute = true;
		}

		if (cidInfo.isType2)
			font = new CidType2ProgramFont(type1, cidInfo, fontSize);
		else
			font = new CidType0ProgramFont(type1, cidInfo, fontSize);

		font.setSubstituted(useSubstitute);
		return font;
	}

	/**
	 * Upper bound for the end of a range in the W array, so a huge c_last cannot drive a long
	 * loop. Example: "0 99999 500" only sets CIDs 0 to 65535.
	 */
	private static final int MAX_CID = 0xFFFF;

	/**
	 * Reads the W array's two forms. Example: [1 [500 600] 10 20 250] sets CID 1 to 500, CID 2 to
	 * 600 and CIDs 10 to 20 to 250.
	 */
	private CidWidthMap parseCidWidths(PdfArray wArray, int dw) throws PDFException {
		CidWidthMap widthPerGlyph = new CidWidthMap(dw);

		int i = 0;
		while (i < wArray.size()) {
			int start = ColorUtil.toInt(wArray.get(i));
			PdfObject o = wArray.get(i + 1);
			// A trailing single element with no partner ends parsing.
			if (o == null)
				break;
			{
				if (o instanceof PdfArray) {
					// c [w1 w2 ... wn] form
					PdfArray sa = (PdfArray) o;
					for (int j = 0; j < sa.size(); j++)
						widthPerGlyph.setWidth(start + j, ColorUtil.toInt(sa.get(j)));
					i += 2;
				} else {
					// c_first c_last w form
					int end = Math.min(ColorUtil.toInt(o), MAX_CID);
					int width = ColorUtil.toInt(wArray.get(i + 2));
					// A negative range start is clamped to 0.
					for (int j = Math.max(start, 0); j <= end; j++)
						widthPerGlyph.setWidth(j, width);
					i += 3;
				}
			}
		}

		return widthPerGlyph;
	}

	private AppearanceResult loadType3Font(PdfDictionary dict, float fontSize, PageResources pageResources, ToUnicodeMap toUnicode) throws PDFException {
		// Unnamed Type3 fonts get a generated, numbered name
		String fontName = "Type3-" + type3Count;
		if (dict.get("Name") != null)
			fontName = ((PdfName) dict.get("Name")).getName();
		else
			type3Count++;

		// Neither a built-in encoding nor a program is available, so the Encoding entry alone
		// decides the map, and null when the entry is absent.
		CharacterMap encoding = getEncoding(fontName, dict, null, null);
		FontEncoding fontEncoding = new FontEncoding(encoding, toUnicode, false);

		// Widths are left unnormalized for Type3 fonts.
		FontLoadState metrics = readFontMetrics(dict, null, false);

		AppearanceResult foundFont = new Type3Font(dict, fontName, fontEncoding, fontSize, document, pageResources, metrics);
		foundFont.setEmbedded(true);
		return foundFont;
	}

	/**
	 * With substitution off, the message becomes a PDFException rather than a FontException, so
	 * loadNamedFont does not replace the font.
	 */
	private FontProgram getSubstituteProgram(String message) throws PDFException {
		if (!FontSettings.isUseSubstituteFont())
			throw new PDFException(message);

		return defaultFontProgram;
	}

	/**
	 * A configured per-name font is tried first and derived to the requested size. Otherwise
	 * Helvetica with StandardEncoding is used when substitution is enabled. Otherwise the message
	 * is thrown as a PDFException.
	 */
	public static AppearanceResult substituteFont(float fontSize, String message, String baseFont) throws PDFException {
		CharacterMap encoding = CharacterMap.forName("StandardEncoding");
		Font substituteFont = FontSettings.getSubstituteFont(baseFont);
		if (substituteFont != null) {
			return createSubstituteFont(substituteFont.deriveFont(fontSize), baseFont, fontSize);
		} else if (FontSettings.isUseSubstituteFont()) {
			if (Logger.isDebug()) {
				System.out.println("Sustitute font used (Helvetica)");
			}

			return FontFactory.createStandardFont("Helvetica", fontSize, encoding, null);
		}

		throw new PDFException(message);
	}

	/**
	 * A single instance is shared, so its isSubstituted state reflects the most recent find call.
	 */
	private FontSubstitutor getSubstitutor() {
		if (substitutor == null)
			substitutor = new FontSubstitutor(defaultFontProgram, document);

		return substitutor;
	}

	/**
	 * Accepts a short code or a full standard name, for example "TiRo" or "Times-Roman", and
	 * returns null for any other name such as "Arial". No encoding or registry is passed.
	 */
	public static AppearanceResult getStandardFont(String fontName, float fontSize) {
		String fullName = codeToFullName.get(fontName);

		if (fullName != null)
			return FontFactory.createStandardFont(fullName, fontSize, null, null);

		if (codeToFullName.containsValue(fontName))
			return FontFactory.createStandardFont(fontName, fontSize, null, null);

		return null;
	}

	/**
	 * Returns null for non-standard names or a missing resource. The caller owns the returned
	 * stream and must close it.
	 */
	public static InputStream getStandardFontStream(String fontName) {
		String resName = standardFontResources.get(fontName.toLowerCase());
		if (resName != null) {
			return FontLoader.class.getResourceAsStream(resName);
		}

		return null;
	}

	/**
	 * Returns the single shared size-10 Helvetica instance built when the class loaded.
	 */
	public static final AppearanceResult getDefaultFont() {
		return defaultFont;
	}
}
