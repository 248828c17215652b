/*
 * Turns PDF font dictionaries into FontMetrics2 objects that carry an encoding, widths and a
 * renderer. getFont first checks a per-instance cache keyed by the dictionary's reference and the
 * font size. On a miss, createFont dispatches on Subtype to the Type3, Type0 (composite/CID) or
 * simple-font path. Embedded font programs are parsed once per stream reference and reused. When a
 * font cannot be loaded, the code walks a chain of fallbacks: standard font entries, system AWT
 * fonts, alternate or matching fonts, a configured substitute, then SansSerif, and throws only
 * when substitution is switched off. Static tables map four-letter standard font abbreviations to
 * full names and full names to classpath font resources.
 */
package com.solvalio.pdf.fonts.loader;

import com.solvalio.graphics.font.AwtFontRenderer;
import com.solvalio.graphics.font.CIDFontInfo;
import com.solvalio.graphics.font.CIDType0Font;
import com.solvalio.graphics.font.CIDType2Font;
import com.solvalio.graphics.font.CIDWidthMap;
import com.solvalio.graphics.font.CIDWidths;
import com.solvalio.graphics.font.CMap;
import com.solvalio.graphics.font.CMapRegistry;
import com.solvalio.graphics.font.EmbeddedCIDType0Font;
import com.solvalio.graphics.font.EmbeddedCIDType2Font;
import com.solvalio.graphics.font.FontDescriptor;
import com.solvalio.graphics.font.FontMetrics2;
import com.solvalio.graphics.font.FontProgramRenderer;
import com.solvalio.graphics.font.FontRegistry;
import com.solvalio.graphics.font.SimpleFontWidths;
import com.solvalio.graphics.font.StandardFontEntry;
import com.solvalio.font.ToUnicodeMap;
import com.solvalio.pdf.fonts.loader.TrueTypeFont;
import com.solvalio.graphics.font.Type1Font;
import com.solvalio.pdf.fonts.loader.Type3Font;
import com.solvalio.graphics.font.encoding.FontEncoding;
import com.solvalio.graphics.font.encoding.Encoding;
import com.solvalio.graphics.font.encoding.GlyphList;
import com.solvalio.graphics.font.options.FontOptions;
import com.solvalio.graphics.font.program.FontParseException;
import com.solvalio.graphics.font.program.FontProgram;
import com.solvalio.pdf.FontSettings;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.support.ObjectCache;
import com.solvalio.pdf.support.ObjectCache2;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.misc.PdfConverter;
import com.solvalio.pdf.objects.FilteredStream;
import com.solvalio.pdf.stream.HexEncoder;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.logging.Logger;

import java.awt.Font;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Each instance keeps its own caches, Type3 counter and resolver, so fonts are shared only among
 * callers of the same factory instance.
 */
public class PdfFontFactory {

	/**
	 * Holds each created font under two keys from buildCacheKey: a size-independent key (fontRef)
	 * and a size-specific string (cacheKey), so a later request at another size can derive from
	 * the stored font.
	 */
	private ObjectCache2 fontCache = new ObjectCache2();
	/**
	 * Passed unchanged to every Type3Font and to the lazily built FontResolver.
	 */
	private AnnotRect resourceSource;
	/**
	 * Supplies generated names for Type3 fonts that lack a Name entry, starting at 1; it advances
	 * only when a generated name is used.
	 */
	private int type3Counter = 1;
	/**
	 * Keyed by the font file stream's reference, so several font dictionaries that point at one
	 * embedded stream parse it only once.
	 */
	private ObjectCache<PdfReference, FontProgram> embeddedFontCache = new ObjectCache<PdfReference, FontProgram>();
	/**
	 * Created on first use by getResolver, so factories that never hit the non-Identity Adobe CID
	 * path never build one.
	 */
	private FontResolver resolver;

	/**
	 * Compared against a dictionary's Subtype with nameEquals by the isType0Font, isType3Font and
	 * isCidFont checks and the wrap methods.
	 */
	public static final String SUBTYPE_TYPE0 = "Type0";
	public static final String SUBTYPE_TYPE1 = "Type1";
	public static final String SUBTYPE_TYPE3 = "Type3";
	public static final String SUBTYPE_TRUETYPE = "TrueType";
	public static final String SUBTYPE_CIDFONTTYPE0 = "CIDFontType0";
	public static final String SUBTYPE_CIDFONTTYPE2 = "CIDFontType2";

	// CIDs are two-byte values
	private static final int MAX_CID = 0xFFFF;
	
	/**
	 * Keys are lower case because getStandardFontStream lowercases its argument, which makes
	 * lookups case-insensitive; values are classpath resource paths opened with
	 * getResourceAsStream.
	 */
	private static Map<String, String> standardFontPaths = new HashMap<String, String>();
	 /**
	  * Filled in the second static block as the reverse of abbreviationToFullName, but without the
	  * Helvetica-to-Helvetica identity entry.
	  */
	 public static Map<String, String> fullNameToAbbreviation;
	static {
		// Fourteen entries: four styles each of Courier, Helvetica and Times, plus Symbol and
		// ZapfDingbats.
		standardFontPaths.put("courier", "/fonts/qc.pfb");
		standardFontPaths.put("courier-bold", "/fonts/qcb.pfb");
		standardFontPaths.put("courier-oblique", "/fonts/qci.pfb");
		standardFontPaths.put("courier-boldoblique", "/fonts/qcbi.pfb");
		
		standardFontPaths.put("helvetica", "/fonts/qh.pfb");
		standardFontPaths.put("helvetica-bold", "/fonts/qhb.pfb");
		standardFontPaths.put("helvetica-oblique", "/fonts/qhi.pfb");
		standardFontPaths.put("helvetica-boldoblique", "/fonts/qhbi.pfb");
		
		standardFontPaths.put("times-roman", "/fonts/qt.pfb");
		standardFontPaths.put("times-bold", "/fonts/qtb.pfb");
		standardFontPaths.put("times-italic", "/fonts/qti.pfb");
		standardFontPaths.put("times-bolditalic", "/fonts/qtbi.pfb");
		
		standardFontPaths.put("symbol", "/fonts/qsy.pfb");
		
		standardFontPaths.put("zapfdingbats", "/fonts/qzd.pfb");
	}
	
	
	/**
	 * Checked exception for problems with an embedded font file. It is not a PDFException, so
	 * callers must catch it explicitly; createSimpleFont and createCidFont do, and fall back to a
	 * named or substitute font.
	 */
	@SuppressWarnings("serial")
	private static class FontFileException extends Exception {

		public FontFileException(String message, Throwable cause) {
			super(message, cause);
		}
		
		public FontFileException(String message) {
			super(message);
		}
	}
	
	/**
	 * Extends PDFException, so getFont's catch turns any FontLoadException raised during creation
	 * into a substitute font instead of a failure.
	 */
	@SuppressWarnings("serial")
	public static class FontLoadException extends PDFException {

		private static final long serialVersion = 1L;

		public FontLoadException(String message, Throwable cause) {
			super(message, cause);
		}
		
		public FontLoadException(String message) {
			super(message);
		}
	}
	
	/**
	 * Maps abbreviated standard font names to full names. The extra Helvetica key maps to itself
	 * so that full name also resolves as a key.
	 */
	private static Map<String, String> abbreviationToFullName = new HashMap<String, String>();
	
	static {
		// Both maps are populated in this block, and fullNameToAbbreviation is assigned here
		// rather than at its declaration.
		abbreviationToFullName.put("CoBO", "Courier-BoldOblique");
		abbreviationToFullName.put("CoBo", "Courier-Bold");
		abbreviationToFullName.put("CoOb", "Courier-Oblique");
		abbreviationToFullName.put("Cour", "Courier");
		abbreviationToFullName.put("HeBO", "Helvetica-BoldOblique");
		abbreviationToFullName.put("HeBo", "Helvetica-Bold");
		abbreviationToFullName.put("HeOb", "Helvetica-Oblique");
		abbreviationToFullName.put("Helv", "Helvetica");
		abbreviationToFullName.put("Helvetica", "Helvetica");
		abbreviationToFullName.put("Symb", "Symbol");
		abbreviationToFullName.put("TiBI", "Times-BoldItalic");
		abbreviationToFullName.put("TiBo", "Times-Bold");
		abbreviationToFullName.put("TiIt", "Times-Italic");
		abbreviationToFullName.put("TiRo", "Times-Roman");
		abbreviationToFullName.put("ZaDb", "ZapfDingbats");
		fullNameToAbbreviation = new HashMap<String, String>();
		fullNameToAbbreviation.put("Courier-BoldOblique", "CoBO");
		fullNameToAbbreviation.put("Courier-Bold", "CoBo");
		fullNameToAbbreviation.put("Courier-Oblique", "CoOb");
		fullNameToAbbreviation.put("Courier", "Cour");
		fullNameToAbbreviation.put("Helvetica-BoldOblique", "HeBO");
		fullNameToAbbreviation.put("Helvetica-Bold", "HeBo");
		fullNameToAbbreviation.put("Helvetica-Oblique", "HeOb");
		fullNameToAbbreviation.put("Helvetica", "Helv");
		fullNameToAbbreviation.put("Symbol", "Symb");
		fullNameToAbbreviation.put("Times-BoldItalic", "TiBI");
		fullNameToAbbreviation.put("Times-Bold", "TiBo");
		fullNameToAbbreviation.put("Times-Italic", "TiIt");
		fullNameToAbbreviation.put("Times-Roman", "TiRo");
		fullNameToAbbreviation.put("ZapfDingbats", "ZaDb");
	}

	/**
	 * A key is built only when the dictionary has a reference. For an indirect dictionary (parent
	 * is a PdfReference), the reference object is the size-independent key. For a direct one, a
	 * property name is required and the key becomes the reference text plus ":" plus the name.
	 * Example: prop "Helv" at size 10 gives fontRef "<ref>:Helv" and cacheKey "<ref>:Helv:10.0",
	 * because Java prints the float as 10.0. With no usable key, both fields stay null and the
	 * font is never cached.
	 */
	private FontCacheKey buildCacheKey(PdfDictionary fd, float fontSize, String normalizedPropName) {
		PdfReference ref;
		String cacheKey = null;
		Object fontRef = null;
		
		ref = fd.getReference();
		if (ref != null) {
			// a dictionary not held by its own reference is only cached together with a property name
			if (!(fd.getParent() instanceof PdfReference)) {
				if (normalizedPropName != null) {
					fontRef = ref.toString() + ":" + normalizedPropName;
					cacheKey = fontRef + ":" + fontSize;
				}
			} else {
				fontRef = ref;
				cacheKey = fontRef + ":" + fontSize;
			}
		}
		return new FontCacheKey(cacheKey, fontRef);
	}
	
	/**
	 * Tries the exact size key first, then the size-independent entry. Example: a font cached at
	 * 12 and requested at 10 is derived with deriveFont(10) and stored under the ":10.0" key,
	 * while the fontRef entry keeps the size-12 font. A fontSize of -1 accepts whatever size is
	 * stored.
	 */
	private FontMetrics2 findCachedFont(FontCacheKey cacheKey, float fontSize) {
		FontMetrics2 cachedFont;

		if (cacheKey.fontRef != null) {
			cachedFont = (FontMetrics2) fontCache.get(cacheKey.cacheKey);
			if (cachedFont != null)
				return cachedFont;
			
			cachedFont = (FontMetrics2) fontCache.get(cacheKey.fontRef);
			if (cachedFont != null) {
				if (fontSize != -1 && cachedFont.getSize() != fontSize) {
					cachedFont = cachedFont.deriveFont(fontSize);
					fontCache.put(cacheKey.cacheKey, cachedFont);
				}
				return cachedFont;
			}
		}
		
		return null;
	}
	
	/**
	 * Stores under both keys so that later requests at a new size find the base font through
	 * fontRef.
	 */
	private void cacheFont(FontMetrics2 font, FontCacheKey cacheKey) {
		if (cacheKey.fontRef != null) {
			fontCache.put(cacheKey.fontRef, font);
			fontCache.put(cacheKey.cacheKey, font);
		}
	}
	
	public PdfFontFactory(AnnotRect resourceSource) {
		this.resourceSource = resourceSource;
	}
	
	/**
	 * Passes no property name, so a direct (non-indirect) dictionary is built each time and never
	 * cached.
	 */
	public FontMetrics2 getFont(PdfDictionary fontDict, float fontSize, FieldFlags flgs) throws PDFException {
		return getFont(fontDict, fontSize, flgs, (String) null);
	}
	
	/**
	 * The result is cached whether it is the requested font or a substitute built after a
	 * FontLoadException. If createSubstituteFont throws because substitution is disabled, nothing
	 * is cached and the PDFException reaches the caller.
	 */
	public FontMetrics2 getFont(PdfDictionary fontDict, float fontSize, FieldFlags flgs, String normalizedPropName) throws PDFException {
		FontCacheKey cacheKey;
		FontMetrics2 font;
		
		cacheKey = buildCacheKey(fontDict, fontSize, normalizedPropName);
		font = findCachedFont(cacheKey, fontSize);
		if (font != null)
			return font;
		
		font = null;
		try {
			font = createFont(fontDict, fontSize, flgs);
		} catch (FontLoadException e) {
			String baseFont = null;
			PdfObject baseFontObj = fontDict.get("BaseFont");
			
			if (baseFontObj != null)
				baseFont = baseFontObj.toString();
			
			font = createSubstituteFont(fontSize, e.getMessage(), baseFont, fontDict);
		}
		cacheFont(font, cacheKey);
		
		return font;
	}
	
	/**
	 * ToUnicode is read once up front and shared by every branch. Type3 is checked first, then
	 * Type0. A bare CIDFontType0/CIDFontType2 dictionary is a descendant font, not a usable
	 * top-level font, so it gets a substitute. Everything else is handled as a simple font.
	 */
	private FontMetrics2 createFont(PdfDictionary fontDict,
			float fontSize, FieldFlags flgs) throws PDFException {

		ToUnicodeMap toUnicodeCMap = (ToUnicodeMap) null;

		toUnicodeCMap = getToUnicodeMap(fontDict);

		if (isType3Font(fontDict))
			return createType3Font(fontDict, fontSize, flgs, toUnicodeCMap);

		if (isType0Font(fontDict))
			return createCidFont(fontDict, fontSize, toUnicodeCMap);
		
		if (isCidFont(fontDict))
			return createSubstituteFont(fontSize, fontDict.get("Subtype") + " fonts not supported.", null, fontDict);

		return createSimpleFont(fontDict, fontSize, toUnicodeCMap);
	}

	/**
	 * With a font file, the embedded program is tried first. If it fails, the named-font chain
	 * runs, then a substitute; the result is flagged substituted and the failure is logged.
	 * Without a font file, only the named-font chain runs, and it returns null when every lookup
	 * misses.
	 */
	private FontMetrics2 createSimpleFont(PdfDictionary fontDict,
			float fontSize, ToUnicodeMap toUnicodeCMap)	throws PDFException {
		
		FontMetrics2 font;
		PdfObject objBaseFont = fontDict.get("BaseFont");
		if (objBaseFont == null)
			return createSubstituteFont(fontSize, "Missing base font name.", null, fontDict);

		String baseFont = objBaseFont.asString();
		// A missing FontDescriptor yields a null descriptor, which makes hasFontFile false and
		// sends the font down the named-font path.
		FontDescriptor fontDesc = wrapFontDescriptor((PdfDictionary) fontDict.get("FontDescriptor"));
		if (hasFontFile(fontDesc)) {
			try {
				font = loadEmbeddedFont(fontDict, fontDesc, fontSize, toUnicodeCMap, baseFont);
			} catch (FontFileException e) {
				font = createNamedFont(baseFont, fontDict, fontDesc, fontSize, toUnicodeCMap);
				if (font == null)
					font = createSubstituteFont(fontSize, e.getMessage(), baseFont, fontDict);
				font.setSubstituted(true);
				// Only the log wording depends on isStandardFont; both branches keep the
				// substituted font.
				if (font.isStandardFont()) {
					Logger.warning("Error processing embedded font file for font " 
							+ baseFont + ": using Standard PDF font, " + font.getDisplayName());
				} else {
					Logger.warning("Error processing embedded font file for font " 
							+ baseFont + ": using system font, " + font.getDisplayName());
				}
				Logger.error(e);
			}
		} else {
			font = createNamedFont(baseFont, fontDict, fontDesc, fontSize, toUnicodeCMap);
		}
		
		return font;
	}

	/**
	 * True when any of the three FontFile entries is present; a null descriptor counts as no file.
	 */
	public static boolean hasFontFile(FontDescriptor fontDesc) {
		if (null != fontDesc && (fontDesc.getFontFile() != null || fontDesc.getFontFile2() != null || fontDesc.getFontFile3() != null))
			return true;
		
		return false;
	}
	
	/**
	 * For Type0 fonts the descriptor comes from the first DescendantFonts entry, since the
	 * top-level composite dictionary carries none; a null dictionary yields false.
	 */
	public static boolean hasEmbeddedFontFile(PdfDictionary fontDict) throws PDFException {
		PdfDictionary descFontDict;
		PdfDictionary fontDesc;
		PdfObject subtype;
		FontDescriptor fd;

		if (null != fontDict) {
			subtype = fontDict.get("Subtype");
			fontDesc = null;

			if (subtype != null && subtype.nameEquals("Type0")) {
				descFontDict = (PdfDictionary) ((PdfArray) fontDict.get("DescendantFonts"))
						.get(0);
				fontDesc = (PdfDictionary) descFontDict.get("FontDescriptor");
			} else {
				fontDesc = (PdfDictionary) fontDict.get("FontDescriptor");
			}		
			
			fd = wrapFontDescriptor(fontDesc);
			if (null != fd && (fd.getFontFile() != null || fd.getFontFile2() != null || fd.getFontFile3() != null))
				return true;
		}
		
		return false;
	}

	/**
	 * Matches the two descendant CID subtypes; a missing Subtype yields false, as in the two
	 * checks below.
	 */
	private static boolean isCidFont(PdfDictionary fontDict) throws PDFException {
		if (fontDict.get("Subtype") != null && (fontDict.get("Subtype").nameEquals(SUBTYPE_CIDFONTTYPE0) || fontDict.get("Subtype").nameEquals(SUBTYPE_CIDFONTTYPE2)))
			return true;
		
		return false;
	}

	private static boolean isType3Font(PdfDictionary fontDict) throws PDFException {
		if (fontDict.get("Subtype") != null &&  fontDict.get("Subtype").nameEquals(PdfFontFactory.SUBTYPE_TYPE3))
			return true;
		
		return false;
	}

	private static boolean isType0Font(PdfDictionary fontDict) throws PDFException {
		if (fontDict.get("Subtype") != null && fontDict.get("Subtype").nameEquals(PdfFontFactory.SUBTYPE_TYPE0))
			return true;

		return false;
	}

	/**
	 * Prefers a registry standard font that has a usable program, rendered through its program;
	 * otherwise continues to system fonts.
	 */
	private FontMetrics2 createNamedFont(String baseFont,
			PdfDictionary fontDict, FontDescriptor fontDesc, 
			float fontSize, ToUnicodeMap toUnicodeCMap) throws PDFException {
		
		StandardFontEntry apfd = FontRegistry.findStandardFont(baseFont);
		
		if (null != apfd) {
			FontProgram fontProgram = apfd.getFontProgram();
			if (null != fontProgram)
				return wrapEmbeddedProgram(fontProgram, baseFont, fontDict, fontDesc, fontSize, toUnicodeCMap);
		}
		
		return createSystemFont(baseFont, fontDict, fontDesc, fontSize, toUnicodeCMap);
	}

	/**
	 * Retries without spaces when the exact name is not found, so a name such as "Arial Bold" is
	 * also looked up as "ArialBold".
	 */
	private FontMetrics2 createSystemFont(String baseFont,
			PdfDictionary fontDict, FontDescriptor fontDesc,
			float fontSize, ToUnicodeMap toUnicodeCMap) throws PDFException {
		
		Font awtFont = FontRegistry.findSystemFont(baseFont);
		if (awtFont == null) {
			// Try the name without spaces
			if (baseFont != null && baseFont.indexOf(' ') != -1)
				awtFont = FontRegistry.findSystemFont(baseFont.replaceAll(" ", ""));
		}

		if (awtFont != null)
			return wrapSimpleFont(awtFont, baseFont, fontDict, fontDesc, fontSize, toUnicodeCMap);

		return createFallbackFont(baseFont, fontDict, fontDesc, fontSize, toUnicodeCMap);
	}
	
	/**
	 * Last step of the named chain: an alternate standard entry with a program, then an AWT font
	 * matched from the name, descriptor and size. Returns null when both miss.
	 */
	private FontMetrics2 createFallbackFont(String baseFont,
			PdfDictionary fontDict, FontDescriptor fontDesc,
			float fontSize, ToUnicodeMap toUnicodeCMap) throws PDFException {
		
		StandardFontEntry apfd = FontRegistry.findAlternateFont(baseFont);
		
		if (null != apfd) {
			FontProgram fontProgram = apfd.getFontProgram();
			if (null != fontProgram)
				return wrapEmbeddedProgram(fontProgram, baseFont, fontDict, fontDesc, fontSize, toUnicodeCMap);
		}
		
		Font awtFont = FontRegistry.findMatchingFont(baseFont, fontDesc, fontSize);
		if (awtFont != null)
			return wrapSimpleFont(awtFont, baseFont, fontDict, fontDesc, fontSize, toUnicodeCMap);

		return null;
	}
	
	/**
	 * Non-TrueType fonts start from StandardEncoding. TrueType starts from no encoding, so a
	 * TrueType font without /Encoding and without a special base name keeps a null encoding.
	 * Symbolic means the descriptor flag is set and no encoding was found; for TrueType that turns
	 * on literal lookup. Example: a symbolic TrueType font with no Encoding gets encoding null,
	 * isSymbolic true and useLiteralLookup true.
	 */
	private static FontMetrics2 wrapSimpleFont(Font awtFont, String baseFont, PdfDictionary fontDict,
	                                           FontDescriptor fontDesc, float fontSize, ToUnicodeMap toUnicodeCMap) throws PDFException {

		FontMetrics2 font;
		Encoding encoding = null;
		
		boolean isTrueType = false;
		
		if (null != fontDict) {
			isTrueType = fontDict.get("Subtype").nameEquals(SUBTYPE_TRUETYPE);
		}

		if (!isTrueType) {
			encoding = Encoding.forName("StandardEncoding");
		}
		
		if (null != fontDict) {
			encoding = getEncoding(baseFont, fontDict, encoding, null);
		}
		
		boolean isSymbolic = fontDesc != null && fontDesc.isSymbolic() && encoding == null;
		
		boolean useLiteralLookup = isTrueType && isSymbolic;
		
		FontEncoding fontMap = new FontEncoding(encoding, toUnicodeCMap, useLiteralLookup);
		
		// Widths are divided by 1000 because isNonCID is true.
		SimpleFontWidths metrics = buildFontMetrics(fontDict, fontDesc, true);
		
		if (isTrueType) {
			font = new TrueTypeFont(baseFont, fontMap, 
					fontDict != null ? fontDict.getReference() : null, 
					metrics, isSymbolic);
		} else {
			font = new Type1Font(baseFont, fontMap, 
					fontDict != null ? fontDict.getReference() : null, 
					metrics);
		}
		
		font.setRenderer(new AwtFontRenderer(font, awtFont, fontSize, fontMap, fontDesc));
		return font;
	}
	
	/**
	 * Builds a font with no dictionary: StandardEncoding, no ToUnicode map, empty widths, no
	 * reference and no descriptor.
	 */
	private static FontMetrics2 wrapSubstituteFont(Font awtFont, String baseFont, float fontSize) throws PDFException {
		Type1Font font;
		Encoding builtIn = Encoding.forName("StandardEncoding");
		
		FontEncoding fontMap = new FontEncoding(builtIn, null, false);
		
		SimpleFontWidths metrics = new SimpleFontWidths();
		
		font = new Type1Font(baseFont, fontMap, null, metrics);
		font.setRenderer(new AwtFontRenderer(font, awtFont, fontSize, fontMap, null));
		return font;
	}

	/**
	 * The program's built-in encoding is the starting point for /Encoding handling. The result is
	 * always a Type1Font flagged as a standard font, even when the dictionary's Subtype is
	 * TrueType.
	 */
	private FontMetrics2 wrapEmbeddedProgram(FontProgram apfd, String baseFont,
			PdfDictionary fontDict, FontDescriptor fontDesc,
			float fontSize, ToUnicodeMap toUnicodeCMap) throws PDFException {

		Type1Font font;

		Encoding encoding = getEncoding(baseFont, fontDict, apfd.getBuiltInEncoding(), apfd);
		FontEncoding fontMap = new FontEncoding(encoding, toUnicodeCMap, false);
		
		SimpleFontWidths metrics = buildFontMetrics(fontDict, fontDesc, true);

		font = new Type1Font(baseFont, fontMap, fontDict.getReference(), metrics);
		font.setRenderer(new FontProgramRenderer(apfd, font, fontMap, fontSize, fontDesc));
		font.setStandardFont(true);
		
		return font;
	}

	/**
	 * The font becomes a TrueTypeFont only when both the dictionary Subtype and the parsed program
	 * say TrueType. For example, a TrueType dictionary whose file parses as a non-TrueType program
	 * yields a Type1Font. FontFileException from loadFontFile propagates to createSimpleFont.
	 */
	private FontMetrics2 loadEmbeddedFont(
			PdfDictionary fontDict,
			FontDescriptor fontDesc, float fontSize,
			ToUnicodeMap toUnicodeCMap, String baseFont) throws PDFException, FontFileException {

		FontMetrics2 font;
		FontEncoding fontMap;
		SimpleFontWidths metrics;

		FontProgram apfd = loadFontFile(fontDesc, baseFont);

		Encoding encoding = getEncoding(baseFont, fontDict, apfd.getBuiltInEncoding(), apfd);
		boolean isTrueType = fontDict.get("Subtype").nameEquals(PdfFontFactory.SUBTYPE_TRUETYPE) && apfd.isTrueType();
		boolean isSymbolic = false;
		if (fontDesc != null)
			isSymbolic = fontDesc.isSymbolic();		
		boolean useLiteralLookup = isTrueType && isSymbolic;

		fontMap = new FontEncoding(encoding, toUnicodeCMap, useLiteralLookup);
		metrics = buildFontMetrics(fontDict, fontDesc, true);
		
		if (isTrueType) {
				font = new TrueTypeFont(baseFont, fontMap, fontDict.getReference(), metrics, isSymbolic);
		} else {
			font = new Type1Font(baseFont, fontMap, fontDict.getReference(), metrics);
		}

		font.setRenderer(new FontProgramRenderer(apfd, font, fontMap, fontSize, fontDesc));
		// Marked embedded and explicitly not substituted, since this path only completes when the
		// document's own program loaded.
		font.setEmbedded(true);
		font.setSubstituted(false);
		
		return font;
	}

	/**
	 * A stream is parsed directly. A name is treated as a bundled resource under /cmaps/, and a
	 * missing resource yields null. Any other type, and any Throwable during parsing, also yields
	 * null, so a bad ToUnicode entry never stops font loading.
	 */
	public static ToUnicodeMap getToUnicodeMap(PdfDictionary fontDict) {
		PdfObject cmapObject;

		try {
			cmapObject = fontDict.get("ToUnicode");

			if (cmapObject == null) {
				return null;
			} else if (cmapObject instanceof FilteredStream) {
				return new ToUnicodeMap((FilteredStream) cmapObject, false);
			} else if (cmapObject instanceof PdfName) {
				InputStream is = PdfFontFactory.class.getResourceAsStream("/cmaps/" + ((PdfName)cmapObject).getName());
				if (is == null)
					return null;
				else
					return new ToUnicodeMap(is, true);
			}
		} catch (Throwable e) {
			Logger.error(e);
		}

		return null;
	}

	/**
	 * Without /Encoding, builtIn wins when present; otherwise a few base font names pick
	 * WindowsSymbol or identity, else builtIn (possibly null) is returned. A name entry is looked
	 * up directly, falling back to builtIn if unknown. A dictionary entry starts from a base
	 * encoding and applies Differences. Any other object type yields null.
	 */
	public static Encoding getEncoding(String baseFont,
			PdfDictionary fontDict, Encoding builtIn, FontProgram apfd) throws PDFException {
		Encoding encoding;
		PdfObject encodingObj;
		PdfDictionary encFontDict;
		String encName;

		encodingObj = fontDict.get("Encoding");
		if (encodingObj == null) {
			if (builtIn != null)
				return builtIn;

			if (ColorUtil.isEqual(baseFont, "Wingdings")
					|| ColorUtil.isEqual(baseFont, "Wingdings2")
					|| ColorUtil.isEqual(baseFont, "Wingdings 2")) {
				return Encoding.forName("WindowsSymbol");
			} else if (baseFont.contains("ZapfDingbats")
					|| baseFont.contains("MonotypeSorts")) {
				return Encoding.forName("identity");
			} else if (baseFont.equals("Symbol")) {
				return Encoding.forName("identity");
			} else
				return builtIn;
		} else if (encodingObj instanceof PdfName) {
			encName = ((PdfName) encodingObj).getName();

			// Only when there is no built-in encoding do certain base font names override the
			// named encoding. For example, BaseFont Symbol with /WinAnsiEncoding ends up looking
			// up "Symbol". Wingdings 2 is overridden only when no program is supplied.
			if (builtIn == null) {
				if (ColorUtil.isEqual(baseFont, "Symbol")) {
					encName = "Symbol";
				} else if (ColorUtil.isEqual(baseFont, "ZapfDingbats")
						|| ColorUtil.isEqual(baseFont, "MonotypeSorts")) {
					encName = "ZapfDingbats";
				} else if (ColorUtil.isEqual(baseFont, "Wingdings")) {
					encName = "Wingdings";
				} else if (apfd == null
						&& (ColorUtil.isEqual(baseFont, "Wingdings 2") || ColorUtil
								.isEqual(baseFont, "Wingdings2"))) {
					encName = "WindowsSymbol";
				}
			}

			encoding = Encoding.forName(encName);
			if (encoding == null)
				encoding = builtIn;
		} else if (encodingObj instanceof PdfDictionary) {
			encFontDict = (PdfDictionary) encodingObj;
			// Base choice when builtIn is null: special names first, then BaseEncoding, then
			// StandardEncoding. When builtIn exists, a known BaseEncoding replaces it.
			encoding = builtIn;

			if (builtIn == null) {
				if (ColorUtil.isEqual(baseFont, "Symbol")) {
					encoding = Encoding.forName("Symbol");
				} else if (ColorUtil.isEqual(baseFont, "ZapfDingbats")
						|| ColorUtil.isEqual(baseFont, "MonotypeSorts")) {
					encoding = Encoding.forName("ZapfDingbats");
				} else if (ColorUtil.isEqual(baseFont, "Wingdings")) {
					encoding = Encoding.forName("Wingdings");
				} else {
					if (encFontDict.get("BaseEncoding") != null)
						encoding = Encoding.forName(((PdfName) (encFontDict
								.get("BaseEncoding"))).getName());
					else
						encoding = Encoding.forName("StandardEncoding");
				}
			} else if (encFontDict.get("BaseEncoding") != null) {
				encoding = Encoding.forName(((PdfName) (encFontDict
						.get("BaseEncoding"))).getName());
				if (encoding == null)
					encoding = builtIn;
			}

			if (encFontDict.get("Differences") != null) {
				PdfArray diffs = (PdfArray) encFontDict.get("Differences");
				// Differences need something to patch, so StandardEncoding is used when no base
				// was found.
				if (encoding == null)
					encoding = Encoding
							.forName("StandardEncoding");

				// The differences are written into a clone rather than into the object returned by
				// forName or passed in as builtIn.
				encoding = (Encoding) encoding.clone();
				applyDifferences(encoding, diffs, apfd);
			}
		} else
			return null;

		return encoding;
	}

	/**
	 * Array form: a number sets the current code, and each following name fills that code and
	 * advances it. Example: [32 /space /exclam 65 /A] maps 32, 33 and 65. The character comes from
	 * the glyph list, else from the font program's glyph code, else -1, which the char cast stores
	 * as 0xFFFF. An empty array returns before the name gets its suffix.
	 */
	private static void applyDifferences(Encoding builtIn, PdfArray diffs,
			FontProgram apfd) throws PDFException {
		PdfObject d;
		int currentIndex;
		String name;
		Integer unicode;
		int g;

		if (diffs.size() == 0)
			return;

		currentIndex = ColorUtil.toInt(diffs.get(0));

		for (int i = 1; i < diffs.size(); i++) {
			d = diffs.get(i);

			// Entries that are neither numbers, names nor strings are skipped without advancing
			// the current code.
			if (d instanceof PdfNumber)
				currentIndex = ColorUtil.toInt(d);
			else {
				name = null;
				if (d instanceof PdfName)
					name = ((PdfName) d).getName();
				else if (d instanceof HexEncoder)
					name = d.asString();

				if (name != null) {
					unicode = GlyphList.getUnicode(name);

					g = -1;
					if (unicode == null) {
						if (apfd != null) {
							try {
								g = apfd.getGlyphCode(name);
							} catch (IOException e) {
								// ignore
							}
						}
					} else
						g = unicode;

					builtIn.setMapping(currentIndex, (char) g, name);
					currentIndex++;
				}
			}
		}
		// The "-Delta" suffix and modified flag are set once after all entries, marking the
		// encoding as patched.
		builtIn.setName(builtIn.getName() + "-Delta");
		builtIn.setModified(true);
	}

	/**
	 * FirstChar and LastChar default to 0 when absent. Widths are divided by 1000 when isNonCID is
	 * true, for example 500 becomes 0.5, while Type3 passes false and keeps raw values.
	 * MissingWidth is copied as the descriptor returns it, unless it is -1.
	 */
	private static SimpleFontWidths buildFontMetrics(PdfDictionary fontDict, FontDescriptor fontDesc, boolean isNonCID) throws PDFException {

		SimpleFontWidths metrics = new SimpleFontWidths();

		if (null != fontDict) {
			metrics.firstChar = PdfConverter.intOrDefault(
					fontDict.get("FirstChar"), 0);
			metrics.lastChar = PdfConverter.intOrDefault(
					fontDict.get("LastChar"), 0);

			PdfArray widthsArr = (PdfArray) fontDict.get("Widths");

			if (widthsArr != null && widthsArr.size() > 0) {
				metrics.widths = new double[widthsArr.size()];
				for (int i = 0; i < widthsArr.size(); i++) {
					metrics.widths[i] = widthsArr.get(i).doubleValue();
					if (isNonCID)
						metrics.widths[i] /= 1000;
				}
			}
		}

		if (fontDesc != null && fontDesc.getMissingWidth() != -1) {
			metrics.missingWidth = fontDesc.getMissingWidth();
		}

		return metrics;
	}

	/**
	 * Later checks overwrite earlier ones, so FontFile3 takes precedence over FontFile2, which
	 * takes precedence over FontFile. FontFile3 must carry a Subtype name from the accepted list,
	 * otherwise FontFileException is thrown. Parsed programs are cached by stream reference, and
	 * parse or IO errors are wrapped in FontFileException.
	 */
	private FontProgram loadFontFile(FontDescriptor fontDesc, String baseFont)
			throws FontFileException, PDFException {

		FontProgram font;
		FilteredStream ff;
		
		ff = null;

		if (fontDesc.getFontFile() != null)
			ff = fontDesc.getFontFile();
		if (fontDesc.getFontFile2() != null)
			ff = fontDesc.getFontFile2();
		

		if (fontDesc.getFontFile3() != null) {
			ff = fontDesc.getFontFile3();
			PdfObject fontSubType = ff.get("Subtype");
			
			if (!(fontSubType instanceof PdfName)) {
				throw new FontFileException(
						"Unable to handle " + fontSubType.toString()
								+ " fonts, " + baseFont + ".");
			}
			String ffSubType = ((PdfName) fontSubType).getName();

			if (!("Type1".equalsIgnoreCase(ffSubType)
					|| "MMType1".equalsIgnoreCase(ffSubType)
					|| "Type1C".equalsIgnoreCase(ffSubType)
					|| "CIDFontType0C".equalsIgnoreCase(ffSubType)
					|| "OpenType".equalsIgnoreCase(ffSubType))) {
				throw new FontFileException(
						"Unable to handle "
								+ ffSubType + " fonts, " + baseFont + ".");
			}
		}

		if (ff != null) {
			try {
				font = embeddedFontCache.get(ff.getReference());
				if (font != null)
					return font;

				font = FontProgram.load(
						ByteBuffer.wrap(ff.getDecodedData()),
						baseFont);
				embeddedFontCache.put(ff.getReference(), font);
			} catch (FontParseException e) {
				throw new FontFileException(
						"Font parsing error loading embedded font, " + baseFont
								+ ".", e);
			} catch (IOException e) {
				throw new FontFileException(
						"IO Exception encountered loading embedded font, "
								+ baseFont + ".", e);
			}
		} else {
			throw new FontFileException("Missing font file, " + baseFont + ".");
		}
		return font;
	}

	/**
	 * The CMap is read before the base font name because an undecodable name is decoded through
	 * it. Registry and Ordering feed both the collection ToUnicode map and, later, font selection.
	 * A missing FontDescriptor raises FontLoadException, which getFont turns into a substitute.
	 */
	private CIDFontInfo loadCidFont(PdfDictionary fontDict, ToUnicodeMap unicodeCMap)
			throws PDFException {
		CIDFontInfo cidFont = new CIDFontInfo();

		cidFont.reference = fontDict.getReference();

		cidFont.descendantFont = (PdfDictionary) ((PdfArray) fontDict
				.get("DescendantFonts")).get(0);
		// Only the first DescendantFonts element is used.
		if (cidFont.descendantFont == null)
			throw new PDFException("Error finding composite font dictionary");

		PdfName subType = (PdfName) cidFont.descendantFont.get("Subtype");
		cidFont.isType2 = (subType != null && subType.nameEquals(SUBTYPE_CIDFONTTYPE2));

		PdfDictionary cidSystemInfo = (PdfDictionary) cidFont.descendantFont
				.get("CIDSystemInfo");
		if (cidSystemInfo != null) {
			cidFont.registry = ((HexEncoder) cidSystemInfo
					.get("Registry")).getText();
			cidFont.ordering = ((HexEncoder) cidSystemInfo
					.get("Ordering")).getText();
		}

		cidFont.toUnicode = unicodeCMap;

		try {
			cidFont.collectionToUnicode = loadToUnicodeCMap(cidFont.registry, cidFont.ordering);
		} catch (IOException e) {
			throw new PDFException("Getting CIDFont's ToUnicode stream", e);
		}

		cidFont.cmap = getCMap(fontDict);

		if (cidFont.descendantFont.get("BaseFont") != null) {
			cidFont.baseFont = ((PdfName) cidFont.descendantFont
					.get("BaseFont")).getName();
			
			// a base font name that is not valid UTF-8 is decoded through the CMap and the collection's ToUnicode map
			if (cidFont.cmap != null && cidFont.collectionToUnicode != null) {
				byte[] bytes = HexEncoder.toBytes(cidFont.baseFont);
				Charset charset = Charset.forName("UTF-8");
				CharsetDecoder decoder = charset.newDecoder();
				boolean invalidUtf8 = false;
				
				try {
					// The decoded text is discarded; decoding serves only as a validity test. A
					// decoder from newDecoder reports malformed input as an exception, which sets
					// the flag.
					decoder.decode(ByteBuffer.wrap(bytes));
				} catch (Throwable t) {
					invalidUtf8 = true;
				}
				if (invalidUtf8) {
					char[] codes = cidFont.cmap.toCodes(bytes);
					cidFont.baseFont = cidFont.collectionToUnicode.toUnicode(codes, false);
				}
			}
		} else {
			// Placeholder name used when the descendant has no BaseFont.
			cidFont.baseFont = "descFont";
		}
		
		PdfDictionary fdDict;
		if (cidFont.descendantFont.get("FontDescriptor") != null) {

			fdDict = (PdfDictionary) cidFont.descendantFont
					.get("FontDescriptor");
			cidFont.descriptor = wrapFontDescriptor(fdDict);
			// The widths and CMap ordering are read only when a descriptor exists, and the
			// descriptor check throws otherwise.
			cidFont.widths = readCidWidths(cidFont.descendantFont, fdDict);
			resolveCidOrdering(fontDict, cidFont);
		} else {
			throw new FontLoadException("Missing Font Descriptor in CID font.");
		}

		return cidFont;
	}

	/**
	 * If loading fails and Encoding is a name or string not starting with "Identity-", a
	 * substitute is returned; otherwise the error is rethrown. An embedded descendant is tried
	 * first, and a broken file falls back to selectCidFont with the substituted flag set.
	 */
	private FontMetrics2 createCidFont(PdfDictionary fontDict,
			float fontSize, ToUnicodeMap toUnicodeCMap) throws PDFException {

		CIDFontInfo cidFont;
		try {
			cidFont = loadCidFont(fontDict, toUnicodeCMap);
		} catch (PDFException e) {
			PdfObject encodingObj = fontDict.get("Encoding");
			if (encodingObj != null && (encodingObj instanceof PdfName || encodingObj instanceof HexEncoder)
					&& !encodingObj.toString().startsWith("Identity-")) {
				String baseFont = fontDict.get("BaseFont").asString();
				return createSubstituteFont(fontSize, e.getMessage(), baseFont, fontDict);
			}
			throw e;
		}

		// The descriptor is non-null here because loadCidFont throws when FontDescriptor is
		// missing.
		if (cidFont.descriptor.isEmbedded()) {
			try {
				return createEmbeddedCidFont(cidFont, fontSize);
			} catch (FontFileException e) {
				FontMetrics2 font = selectCidFont(cidFont, fontSize);
				font.setSubstituted(true);
				if (font.isStandardFont()) {
					Logger.warning("Error processing embedded font file for CID font "
							+ cidFont.baseFont + ": using Standard PDF font, " + font.getDisplayName());
				} else {
					Logger.warning("Error processing embedded font file for CID font "
							+ cidFont.baseFont + ": using system font, " + font.getDisplayName());
				}
				Logger.error(e);
				return font;
			}
		}

		return selectCidFont(cidFont, fontSize);
	}

	/**
	 * For an embedded CMap stream, the registry and ordering come from the stream's own
	 * CIDSystemInfo and stay null if it has none. For a named CMap, the descendant font's values
	 * are copied.
	 */
	private void resolveCidOrdering(PdfDictionary fontDict, CIDFontInfo cidFont)
			throws PDFException {
		PdfDictionary encDict;
		PdfObject enc = fontDict.get("Encoding");
		if (enc instanceof FilteredStream) {
			// CMap
			encDict = (PdfDictionary) ((FilteredStream) enc)
					.get("CIDSystemInfo");
			if (encDict != null) {
				cidFont.cmapOrdering = ((HexEncoder) encDict
						.get("Ordering")).getText();
				cidFont.cmapRegistry = ((HexEncoder) encDict
						.get("Registry")).getText();
			}
		} else {
			cidFont.cmapOrdering = cidFont.ordering;
			cidFont.cmapRegistry = cidFont.registry;
		}
	}

	/**
	 * A named Encoding is fetched from the CMap registry, and a lookup IOException becomes
	 * FontLoadException. Any other value is treated as an embedded CMap stream whose WMode
	 * defaults to 0 when absent.
	 */
	private CMap getCMap(PdfDictionary fontDict)
			throws PDFException {
		CMap cmap = null;
		PdfObject enc = fontDict.get("Encoding");
		if (enc instanceof PdfName) {
			String cmapName = ((PdfName) enc).getName();
			try {
				cmap = CMapRegistry.getCMap(cmapName);
			} catch (IOException e) {

				throw new FontLoadException("Couldn't find CMap named: "
						+ cmapName);
			}
		} else {
			FilteredStream cmapStream = (FilteredStream) enc;
			PdfNumber wNum = (PdfNumber) cmapStream
					.get("WMode");
			int wMode;
			if (wNum != null)
				wMode = wNum.intValue();
			else
				wMode = 0;
			
			cmap = new CMap(cmapStream.getDecodedStream(), wMode);
		}

		return cmap;
	}

	/**
	 * DW is read before W because W entries are built on top of the default width. MissingWidth
	 * comes from the descriptor dictionary and falls back to DW. DW2 is read as a two-element
	 * array: position then displacement.
	 */
	private CIDWidths readCidWidths(PdfDictionary ffDict,
			PdfDictionary fDict) throws PDFException {
		CIDWidths cidWidths = new CIDWidths();

		if (ffDict.get("DW") != null)
			cidWidths.defaultWidth = ColorUtil.toInt(ffDict
					.get("DW"));

		PdfArray dw2;
		if (ffDict.get("DW2") != null) {
			dw2 = (PdfArray) ffDict.get("DW2");
			cidWidths.dw2Position = ColorUtil.toInt(dw2.get(0));
			cidWidths.dw2Displacement = ColorUtil.toInt(dw2.get(1));
		}

		PdfObject wObject = ffDict.get("W");
		if (wObject != null && wObject instanceof PdfArray)
			cidWidths.widthMap = readCidGlyphMap((PdfArray) wObject, cidWidths.defaultWidth);

		if (fDict.get("MissingWidth") != null)
			cidWidths.missingWidth = ColorUtil.toInt(fDict
					.get("MissingWidth"));
		else
			cidWidths.missingWidth = cidWidths.defaultWidth;

		return cidWidths;
	}

	/**
	 * Both registry and ordering are needed to find a collection map; otherwise null is returned.
	 */
	private ToUnicodeMap loadToUnicodeCMap(String registry, String ordering)
			throws IOException, PDFException {
		if (registry != null && ordering != null)
			return CMapRegistry.getToUnicodeMap(registry, ordering);

		return null;
	}

	public static FontDescriptor wrapFontDescriptor(PdfDictionary fontDescDict) throws PDFException {
		if (null != fontDescDict)
			return new FontDescriptor(fontDescDict);
		return null;
	}

	/**
	 * Tries, in order: registry standard font, system font, alternate standard font, then a
	 * matched AWT font. It throws FontLoadException when all four miss, so it never returns null.
	 */
	private FontMetrics2 createCidFromName(CIDFontInfo cidFont, float fontSize)
			throws PDFException {
		Font awtFont;

		StandardFontEntry apfd = FontRegistry.findStandardFont(cidFont.baseFont);
		if (null != apfd) {
			FontProgram fontProg = apfd.getFontProgram();
			return createCidProgram(fontProg, cidFont, fontSize);
		}

		awtFont = FontRegistry.findSystemFont(cidFont.baseFont);
		if (null != awtFont) {
			return createCidSimpleFont(awtFont, cidFont, fontSize);
		}

		apfd = FontRegistry.findAlternateFont(cidFont.baseFont);
		if (null != apfd) {
			FontProgram fontProg = apfd.getFontProgram();
			return createCidProgram(fontProg, cidFont, fontSize);
		}
		awtFont = FontRegistry.findMatchingFont(cidFont.baseFont, null, fontSize);
		if (null != awtFont)
			return createCidSimpleFont(awtFont, cidFont, fontSize);

		throw new FontLoadException("Unable to find font: " + cidFont.baseFont);
	}

	/**
	 * Same type choice as createCidSystemFont, but passes false as the last constructor argument
	 * where the resolver-based paths pass true.
	 */
	private FontMetrics2 createCidSimpleFont(Font awtFont,
			CIDFontInfo cidFont, float fontSize) {
		if (cidFont.isType2)
			return new CIDType2Font(awtFont, cidFont, fontSize, false);
		else
			return new CIDType0Font(awtFont, cidFont, fontSize, false);
	}

	private FontMetrics2 createCidProgram(FontProgram prog,
			CIDFontInfo cidFont, float fontSize) {
		if (cidFont.isType2)
			return new CIDType2Font(prog, cidFont, fontSize, false);
		else
			return new CIDType0Font(prog, cidFont, fontSize, false);
	}

	/**
	 * The resolver's program lookup is tried before its AWT lookup. The substituted flag is copied
	 * from the resolver after the successful lookup. Every exception is rethrown as
	 * FontLoadException so getFont can substitute, and a miss on both lookups also throws.
	 */
	private FontMetrics2 createCidFromSystem(CIDFontInfo cidFont, float fontSize) throws FontLoadException {
		try {
			FontMetrics2 fm;

			FontProgram apfd = getResolver().findFontProgram(cidFont.registry, cidFont.ordering, cidFont.baseFont, cidFont.descriptor, fontSize);
			if (null != apfd) {
				fm = createCidSystemProgram(apfd, cidFont, fontSize);
				fm.setSubstituted(getResolver().isSubstitute());
				return fm;
			}

			Font awtFont = getResolver().findFont(cidFont.registry, cidFont.ordering, cidFont.descriptor, cidFont.baseFont, fontSize);
			if (null != awtFont) {
				fm = createCidSystemFont(awtFont, cidFont, fontSize);
				fm.setSubstituted(getResolver().isSubstitute());
				return fm;
			}
		} catch (PDFException e) {
			throw new FontLoadException(e.getMessage(), e);
		} catch (IOException e) {
			throw new FontLoadException("Error loading font: " + e.getMessage(), e);
		} catch (Exception e) {
			// anything besides PDFException/IOException
			Logger.error(e);
			throw new FontLoadException("Error creating font.", e);
		}

		throw new FontLoadException("Unknown CID font: " + cidFont.registry + "::" + cidFont.ordering);
	}
	
	private FontMetrics2 createCidSystemFont(Font awtFont, CIDFontInfo cidFont, float fontSize) {
		if (cidFont.isType2)
			return new CIDType2Font(awtFont, cidFont, fontSize, true);
		else
			return new CIDType0Font(awtFont, cidFont, fontSize, true);
	}

	private FontMetrics2 createCidSystemProgram(FontProgram prog, CIDFontInfo cidFont, float fontSize) {
		if (cidFont.isType2)
			return new CIDType2Font(prog, cidFont, fontSize, true);
		else
			return new CIDType0Font(prog, cidFont,	fontSize, true);
	}

	/**
	 * Missing registry or ordering throws. Adobe-Identity fonts are resolved by name, and other
	 * Adobe collections through the resolver. Both of those either return a font or throw, so fm
	 * is still null afterwards only for non-Adobe registries, which then fall back to name lookup.
	 * The debug print, enabled when the property equals "true" ignoring case, therefore runs only
	 * for the two Adobe branches.
	 */
	private FontMetrics2 selectCidFont(CIDFontInfo cidFont,
			float fontSize) throws PDFException {

		FontMetrics2 fm = null;
		
		if (cidFont.registry == null || cidFont.ordering == null)
			throw new FontLoadException("Unknown CID font: " + cidFont.baseFont);

		if (ColorUtil.isEqual(cidFont.registry, "Adobe") && ColorUtil.isEqual(cidFont.ordering, "Identity")) {
			
			fm = createCidFromName(cidFont, fontSize);
		
		} else if (ColorUtil.isEqual(cidFont.registry, "Adobe")) {
		
			fm = createCidFromSystem(cidFont, fontSize);
		}	
		
		String debugProperty = System.getProperty("solvalio.debug.fontInfo");
		if (fm != null && debugProperty != null && debugProperty.toLowerCase().equals("true")) {
			if (fm.getAlias() != null)
				System.out.println("Doc font: " + cidFont.baseFont + " --> (" + fm.getAlias() + ") --> " + fm.getRenderer().getFontName());
			else
				System.out.println("Doc font: " + cidFont.baseFont + " --> " + fm.getRenderer().getFontName());
		}
		if (fm == null)
			fm = createCidFromName(cidFont, fontSize);

		return fm;
	}

	/**
	 * A CIDToGIDMap stream combined with a FontFile3 whose subtype reads "opentype" (any case)
	 * switches the font to the Type2 class, overriding the descendant's Subtype.
	 */
	private FontMetrics2 createEmbeddedCidFont(CIDFontInfo cidFont, float fontSize)
			throws PDFException, FontFileException {

		FontMetrics2 fm;

		FontProgram apfd = loadFontFile(cidFont.descriptor, cidFont.baseFont);

		PdfObject cidToGIDMap = null;
		
		cidToGIDMap = cidFont.descendantFont.get("CIDToGIDMap");
		if (cidToGIDMap != null && cidToGIDMap instanceof FilteredStream) {
			PdfObject subtype;
			FilteredStream cidTypeStream = cidFont.descriptor.getFontFile3();
			if (cidTypeStream != null) {
				subtype = cidTypeStream.get("subtype");
				if (subtype != null) {
					if ("opentype".equalsIgnoreCase(subtype.asString())) {
						cidFont.isType2 = true;
					}
				}
			}
		}
		
		if (cidFont.isType2)
			fm = new EmbeddedCIDType2Font(apfd, cidFont, fontSize);
		else
			fm = new EmbeddedCIDType0Font(apfd, cidFont, fontSize);
		
		fm.setSubstituted(false);
		return fm;
	}

	/**
	 * The W array has two forms: "c [w1 w2 ...]" assigns consecutive codes, and "cFirst cLast w"
	 * assigns one width to a range. Example: [1 [500 600] 10 12 250] gives 1=500, 2=600, and 10,
	 * 11, 12=250. A null second element skips the pair. Range ends are clamped to 0..MAX_CID.
	 */
	private CIDWidthMap readCidGlyphMap(PdfArray wArr, int defaultWidth)
			throws PDFException {

		int i = 0;
		int firstCode;
		PdfObject current;
		CIDWidthMap cidWidthsMap = new CIDWidthMap(
				defaultWidth);

		while (i < wArr.size()) {
			firstCode = ColorUtil.toInt(wArr.get(i));
			current = wArr.get(i + 1);

			if (current == null) {
				i = i + 2;
				continue;
			}

			if (current instanceof PdfArray) {
				PdfArray sArr = (PdfArray) current;
				int g = firstCode;
				for (int s = 0; s < sArr.size(); s += 1, g += 1) {
					cidWidthsMap.put(g, ColorUtil.toInt(sArr.get(s)));
				}
				i = i + 2;
			} else {
				int lastCode = Math.min(ColorUtil.toInt(current), MAX_CID);
				int w = ColorUtil.toInt(wArr.get(i + 2));
				for (int g = Math.max(firstCode, 0); g <= lastCode; g += 1) {
					cidWidthsMap.put(g, w);
				}
				i = i + 3;
			}
		}

		return cidWidthsMap;
	}

	/**
	 * The encoding is built with no built-in encoding and no font program. Widths are kept
	 * unscaled, since isNonCID is false. The font is marked embedded because its glyphs come from
	 * the document.
	 */
	private FontMetrics2 createType3Font(PdfDictionary fontDict,
			float fontSize, FieldFlags flgs, ToUnicodeMap toUnicodeCMap)
			throws PDFException {

		FontMetrics2 font;

		// Unnamed Type3 fonts get Type3-1, Type3-2 and so on, one per call on this factory,
		// whether or not the same dictionary was seen before.
		String type3Name = "Type3-" + type3Counter;
		if (fontDict.get("Name") != null)
			type3Name = ((PdfName) fontDict.get("Name")).getName();
		else
			type3Counter++;

		Encoding encoding = getEncoding(type3Name, fontDict, null, null);
		FontEncoding fontMap = new FontEncoding(encoding, toUnicodeCMap,
				false);


		SimpleFontWidths metrics = buildFontMetrics(fontDict, null, false);
		
		font = new Type3Font(fontDict, type3Name, fontMap, fontSize, resourceSource, flgs, metrics);
		font.setEmbedded(true);
		
		return font;
	}

	/**
	 * fontRef and cacheKey are always both set or both null; findCachedFont and cacheFont test
	 * only fontRef.
	 */
	private class FontCacheKey {
		String cacheKey = null;
		Object fontRef = null;
		
		public FontCacheKey(String cacheKey, Object fontRef) {
			this.cacheKey = cacheKey;
			this.fontRef = fontRef;
		}
	}
	
	private final static FontMetrics2 defaultFont;
	private final static FontProgram defaultFontProgram;
	
	static {
		// Built once at class initialization as Helvetica at size 10 with StandardEncoding. The
		// Helvetica program is also kept to seed the FontResolver.
		defaultFont = FontRegistry.createStandardFont("Helvetica", 10f, Encoding.forName("StandardEncoding"), FontOptions.getDefault());
		defaultFontProgram = FontRegistry.findStandardFont("Helvetica").getFontProgram();
	}
	
	public final static FontMetrics2 getDefaultFont() {
		return defaultFont;
	}
	
	/**
	 * A configured substitute for the name wins; otherwise SansSerif is used if substitution is
	 * enabled; otherwise a plain PDFException is thrown. Because that is not a FontLoadException,
	 * getFont does not catch it again. The dictionary still supplies the encoding and widths, but
	 * no descriptor or ToUnicode map is passed.
	 */
	public static FontMetrics2 createSubstituteFont(float fontSize, String message, String baseFont, PdfDictionary fontDict) throws PDFException {
		Font awtFont = FontSettings.getSubstituteFont(baseFont);
		if (awtFont != null) {
			return wrapSimpleFont(awtFont.deriveFont(fontSize), baseFont, fontDict, null, fontSize, null);
		} else if (FontSettings.isUseSubstituteFont()) {
				if (Logger.isDebug()) {
					System.out.println("Sustitute font used (SansSerif)");
				}
			
			// The logical SansSerif font is created at size 1 and then derived to the requested
			// size; its name replaces baseFont.
			return wrapSimpleFont(new Font("SansSerif", Font.PLAIN, 1).deriveFont(fontSize), "SansSerif", fontDict, null, fontSize, null);
		} else {
			throw new PDFException(message);
		}
	}
	
	/**
	 * Same three-way decision as createSubstituteFont, but without a dictionary. The
	 * enabled-substitution case returns the standard Helvetica at the requested size with null
	 * options.
	 */
	public static FontMetrics2 createHelveticaFallback(float fontSize, String message, String baseFont) throws PDFException {
		Font font;
		
		font = FontSettings.getSubstituteFont(baseFont);
		if (font != null) {
			return wrapSubstituteFont(font.deriveFont(fontSize), baseFont, fontSize);
		} else if (FontSettings.isUseSubstituteFont()) {
				if (Logger.isDebug()) {
					System.out.println("Sustitute font used (Helvetica)");
				}
			return FontRegistry.createStandardFont("Helvetica", fontSize, Encoding.forName("StandardEncoding"), null);
		} else {
			throw new PDFException(message);
		}
	}
	
	/**
	 * Built on first call from the static Helvetica program and the factory's resource source,
	 * then reused for this instance.
	 */
	private FontResolver getResolver() {
		if (resolver == null) {
			resolver = new FontResolver(defaultFontProgram, resourceSource);
		}
		return resolver;
	}
	
	/**
	 * Returns a Standard PDF font if available
	 * 
	 * @param baseFont The PDF font name (e.g. Helv, TiRo)
	 * @param fontSize The font size
	 * @return The font or null, if not available
	 */
	public static FontMetrics2 getStandardFont(String baseFont, float fontSize) {
		String standardFontName;
		
		// Abbreviations are tried first, for example "TiRo" gives Times-Roman. A full standard
		// name passes the containsValue check and is used as is. No encoding or options are
		// passed.
		standardFontName = abbreviationToFullName.get(baseFont);
		if (standardFontName != null) {
			return FontRegistry.createStandardFont(standardFontName, fontSize, null, null);
		}
		
		if (abbreviationToFullName.containsValue(baseFont)) {
			return FontRegistry.createStandardFont(baseFont, fontSize, null, null);
		}
		
		return null;
	}
	
	/**
	 * <p>Returns an input stream for one of the Standard PDF fonts</p>
	 * 
	 * @param fontName The font name. This parameter is not case sensitive.
	 * @return The input stream from which the font program can be read or null if not a standard PDF font
	 */
	public static InputStream getStandardFontStream(String fontName) {
		// fontName must be non-null because it is lowercased before lookup. A name outside the
		// fourteen keys gives null, and the caller owns and must close the returned stream.
		String fontPath = standardFontPaths.get(fontName.toLowerCase());
		
		if (fontPath != null) {
			return PdfFontFactory.class.getResourceAsStream(fontPath);
		}
		
		return null;
	}
}
