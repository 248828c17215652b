/*
 * Builds PDF font dictionaries and adds them to the document's object store. It covers
 * non-embedded Standard 14 fonts, TrueType or Type0 dictionaries derived from java.awt fonts, font
 * programs embedded through a reflectively loaded sfntly helper, bundled Standard 14 Type1
 * programs and a bundled CFF OCR font. Most creation paths end with findMatchingFont followed by
 * getOrCreateFont. Those reuse an equal font from the lazily rebuilt document font list (getFonts
 * / refreshFonts, reset by invalidate) or else store the new dictionary and append it. Static
 * tables map CMap names to CID system info and Standard 14 names to metrics, flags and stream
 * lengths. embedExisting and embedStandardFont rewrite an existing font dictionary in place
 * instead of creating a new one.
 */
package com.solvalio.pdf.fonts;

import com.solvalio.logging.Logger;
import com.solvalio.pdf.LocalFontInfo;
import com.solvalio.pdf.LocalFonts;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.misc.PdfConverter;
import com.solvalio.pdf.misc.StreamUtils;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.HeadlessReference;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.store.ObjectStore;
import com.solvalio.render.font.AwtStandardFonts;
import com.solvalio.font.PdfFont;
import com.solvalio.render.font.QFontFactory;
import com.solvalio.render.font.SimplePdfFont;
import com.solvalio.render.font.encoding.MacRomanEncoding;
import com.solvalio.render.font.encoding.PdfEncoding;
import com.solvalio.render.font.encoding.WinAnsiEncoding;
import com.solvalio.graphics.font.program.FontProgram;
import com.solvalio.render.std14.QFont;
import com.solvalio.render.std14.QFontCourier;
import com.solvalio.render.std14.QFontHelvetica;
import com.solvalio.render.std14.QFontSymbol;
import com.solvalio.render.std14.QFontTimes;
import com.solvalio.render.std14.QFontZapfDingbats;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * This class manages the embedding of a font (or CIDs of a font) in the PDF.
 */
public class FontBuilder {
	
	/**
	 * The document for which we are building a font.
	 */
	private PageResources document;
	
	/**
	 * Fonts found in the document.
	 */
	private List<EmbeddedFont> fonts;
	
	/**
	 * True when the font list is dirty.
	 */
	private boolean stale;
	
	/**
	 * Track the cached helvetica for standard 14 fonts
	 */
	private PdfReference helveticaRef = null;

	/**
	 * Used for lazy loading of SFNT library.
	 */
	private static Class<?> sfntlyClass = null;
	/**
	 * Lock for the one-time lookup of the helper class in ensureSfntlyLoaded. Both it and
	 * sfntlyClass are static, so every FontBuilder in the JVM shares the one loaded class and
	 * waits on the same monitor.
	 */
	private static String loadLock = "";
	
	/**
	 * Cache of standard fonts, keyed by font id and encoding.
	 */
	private Map<String, EmbeddedFont> fontCache;

	/**
	 * Package-private; the owner passes the PageResources whose pages and object store every
	 * method reads and writes. The font list starts null and stale, so no page is scanned until
	 * the first getFonts call.
	 */
	FontBuilder(PageResources document) {
		fontCache = new HashMap<String, EmbeddedFont>();
		this.document = document;
		fonts = null;
		// Marking the list stale, instead of building it here, defers the page scan. It also keeps
		// getOrCreateFont from appending to the still-null list.
		invalidate();
	}

	/**
	 * Must run before any reflective call on sfntlyClass; a null class would throw
	 * NullPointerException at getMethod. On success the class is cached for the life of the JVM.
	 * On failure sfntlyClass stays null, so each later call tries the lookup again and throws
	 * again.
	 */
	private static void ensureSfntlyLoaded() throws PDFException {
		synchronized (loadLock) {
			if (sfntlyClass == null) {
				try {
					// The helper is loaded by name, so it only has to be on the class path when
					// embedding is used. Every later invoke passes sfntlyClass as the receiver,
					// which Java reflection accepts only for static methods.
					sfntlyClass = Class.forName("com.solvalio.sfntly.QSfntly");
				} catch (ClassNotFoundException e) {
					throw new PDFException("Requires qsfntly.jar file in class path or build with qsfntly classes.");
				}
			}
		}
	}
	
	
	/**
	 * Return the list of all fonts found in the document.
	 */
	public List<EmbeddedFont> getFonts() {
		// Rebuilds at most once per invalidate. The list returned is the live field, and
		// getOrCreateFont appends to it later, so callers holding it see new fonts appear.
		if (stale) { refreshFonts(); stale = false; }
		return fonts;
	}
	
	/**
	 * Invalidate the cached list of fonts.  If Fonts are added or removed from document
	 * resources, this method must be called.
	 */
	public void invalidate() {
		// Only sets the flag; the page scan happens on the next getFonts, which findMatchingFont
		// and embedFont both call.
		stale = true;
	}

	/**
	 * Regenerate the font list from the document's font references.
	 */
	void refreshFonts() {
		// Collecting into a HashSet removes duplicates only as far as EmbeddedFont's equals and
		// hashCode decide. As a result the final list follows hash iteration order, not page
		// order.
		Set<EmbeddedFont> allFonts = new HashSet<EmbeddedFont>();
		for (PageResources2 r: document.getPages()) {
			for (PdfObject font: r.getFontObjects()) {
				if (font instanceof PdfReference) {
					try {
						// A reference that resolves to null, or whose resolution throws
						// PDFException, is left out of the list without any message.
						if (((PdfReference) font).resolve() != null) {
							allFonts.add(new EmbeddedFont(document, (PdfReference) font));
						}
					} catch (PDFException e) {
						//ignore invalid fonts
					}
				} else if (font instanceof PdfDictionary) {
					// Direct (inline) font dictionaries are also wrapped, using the dictionary
					// constructor rather than the reference one.
					allFonts.add(new EmbeddedFont(document, (PdfDictionary) font));
				} else {
					System.out.println("ERROR: Unexpected internal object for font dictionary.");
				}
			}
		}
		
		// Replaces the previous list object entirely, so a list obtained from an earlier getFonts
		// no longer receives fonts appended by getOrCreateFont.
		fonts = new LinkedList<EmbeddedFont>(allFonts);
	}
	
	/*
	 * Names of Standard-14 fonts
	 */
	public static final int TIMES_ROMAN = 0;
	public static final int TIMES_BOLD = 1;
	public static final int TIMES_ITALIC = 2;
	public static final int TIMES_BOLD_ITALIC = 3;
	
	public static final int HELVETICA = 4;
	public static final int HELVETICA_BOLD = 5;
	public static final int HELVETICA_OBLIQUE = 6;
	public static final int HELVETICA_BOLD_OBLIQUE = 7;
	
	public static final int COURIER = 8;
	public static final int COURIER_BOLD = 9;
	public static final int COURIER_OBLIQUE = 10;
	public static final int COURIER_BOLD_OBLIQUE = 11;
	
	public static final int SYMBOL = 12;
	public static final int ZAPF_DINGBATS = 13;
	
	/**
	 * Maps the index constants above to PostScript base names, for example HELVETICA_BOLD (5)
	 * gives "Helvetica-Bold". Any value outside 0..13 returns null, and callers such as
	 * getStandardFont pass that null on unchecked.
	 */
	public static final String std14FontName(int index) {
		String result = null;
		switch (index) {
			case TIMES_ROMAN: result = "Times-Roman"; break;
			case TIMES_BOLD: result = "Times-Bold"; break;
			case TIMES_ITALIC: result = "Times-Italic"; break;
			case TIMES_BOLD_ITALIC: result = "Times-BoldItalic"; break;
			case HELVETICA: result = "Helvetica"; break;
			case HELVETICA_BOLD: result = "Helvetica-Bold"; break;
			case HELVETICA_OBLIQUE: result = "Helvetica-Oblique"; break;
			case HELVETICA_BOLD_OBLIQUE: result = "Helvetica-BoldOblique"; break;
			case COURIER: result = "Courier"; break;
			case COURIER_BOLD: result = "Courier-Bold"; break;
			case COURIER_OBLIQUE: result = "Courier-Oblique"; break;
			case COURIER_BOLD_OBLIQUE: result = "Courier-BoldOblique"; break;
			case SYMBOL: result = "Symbol"; break;
			case ZAPF_DINGBATS: result = "ZapfDingbats"; break;
		}
		
		return result;
	}
	
	/**
	 *  For simple TrueType we need the following: 
	 *  		BaseFont
	 *  		FirstChar
	 *  		LastChar
	 *  		Widths
	 *  		FontDescriptor
	 *  		FontFile2
	 *  For Type0 we'll need the following:
	 *  		BaseFont
	 *  		Encoding
	 *  		DescendantFonts
	 *  		Type0:CIDSystemInfo 	
	 *  		Type0:FontDescriptor   
	 *  		Type0:FontFile2
	 */
	
	/**
	 * Retrieve (or create) a non-embedded Standard 14 font.  For Symbol and ZapfDingbats,
	 * the built-in encoding is used.  For the others, the specified simple encoding is
	 * written to the font dictionary.
	 * 
	 * @param fontId
	 * @param encoding - simple encoding name, or null / empty for built-in
	 * @throws PDFException 
	 */
	public EmbeddedFont getStandardFont(int fontId, String encoding) throws PDFException {
		// String concatenation turns a null encoding into the text "null". So fontId 4 gives
		// "4-null" for null, "4-" for an empty string and "4-WinAnsiEncoding" otherwise: three
		// cache slots that can all resolve to the same dictionary.
		String key = Integer.toString(fontId) + '-' + encoding;
		if (fontCache.containsKey(key)) {
			EmbeddedFont cached = fontCache.get(key);
			// A cached font whose dictionary can no longer be obtained is dropped and rebuilt
			// below, rather than returned.
			if (cached.getDictionary() == null) {
				// defined font was removed from doc, remove from cache
				fontCache.remove(key);
			} else {
				return cached;
			}
		}
		
		String fontName = std14FontName(fontId);

		// Validation runs after the cache lookup; only encodings that passed this check are ever
		// stored in fontCache. Null and empty both mean the built-in encoding.
		if (encoding != null && encoding.length() > 0 && !simpleEncodings.contains(encoding)) {
			throw new PDFException("Invalid encoding value");
		}
			
		PdfDictionary font = new PdfDictionary();
		font.put("Type", new PdfName("Font"));
		font.put("Subtype", new PdfName("Type1"));
		font.put("BaseFont", new PdfName(fontName));
		// Symbol and ZapfDingbats never get an Encoding entry. Keys such as "12-WinAnsiEncoding"
		// and "12-null" therefore build identical dictionaries, and findMatchingFont maps both to
		// one EmbeddedFont.
		if (fontId != SYMBOL && fontId != ZAPF_DINGBATS && encoding != null && encoding.length() > 0) {
			font.put("Encoding", new PdfName(encoding));
		}

		// If the document already has a font with equal BaseFont, Subtype, FontDescriptor,
		// Encoding and Widths, that font is reused and this new dictionary is never stored.
		EmbeddedFont result = getOrCreateFont(findMatchingFont(font), font);		
		result.setOrigin(EmbeddedFont.ORIGIN_CREATED);
		
		// The origin is overwritten on whatever font was returned, including one reused from the
		// document's own fonts.
		fontCache.put(key, result);
		return result;
	}

	/**
	 * Find the index (suitable for getStandardFont) of the Standard 14 font with this name.
	 * Returns -1 if no standard name is found for it, and Helvetica for any other
	 * standard name.
	 * @param baseFont
	 */
	public static int std14Index(String baseFont) {
		// Std14Names normalises the name first; null gives -1. Any normalised name not in the
		// fourteen comparisons below falls through to HELVETICA rather than -1.
		String stdName = Std14Names.getStandardName(baseFont);
		if (stdName == null) return -1;
		
		if (stdName.equals("Times-Roman")) return TIMES_ROMAN;
		if (stdName.equals("Times-Bold")) return TIMES_BOLD;
		if (stdName.equals("Times-Italic")) return TIMES_ITALIC;
		if (stdName.equals("Times-BoldItalic")) return TIMES_BOLD_ITALIC;
		
		if (stdName.equals("Helvetica")) return HELVETICA;
		if (stdName.equals("Helvetica-Bold")) return HELVETICA_BOLD;
		if (stdName.equals("Helvetica-Oblique")) return HELVETICA_OBLIQUE;
		if (stdName.equals("Helvetica-BoldOblique")) return HELVETICA_BOLD_OBLIQUE;
		
		if (stdName.equals("Courier")) return COURIER;
		if (stdName.equals("Courier-Bold")) return COURIER_BOLD;
		if (stdName.equals("Courier-Oblique")) return COURIER_OBLIQUE;
		if (stdName.equals("Courier-BoldOblique")) return COURIER_BOLD_OBLIQUE;
		
		if (stdName.equals("Symbol")) return SYMBOL;
		if (stdName.equals("ZapfDingbats")) return ZAPF_DINGBATS;
		
		// if we don't recognize it, just use Helvetica
		return HELVETICA;
	}
	
	/**
	 * A CID (CID-system info) is a organization and ordering of CIDs.  The values are
	 * used in in font descriptors for embedded fonts, when using a CID encoding
	 * (i.e. Type0 fonts).
	 *
	 */
	public static class CidSystemInfo {
		/**
		 * Registry, ordering and supplement are copied verbatim into the CIDSystemInfo dictionary
		 * (as strings and an integer) by createFromAwtFont, embedFont, embedSystemFont and
		 * writeCMapEncoding.
		 */
		String registry;
		String ordering;
		int supplement;
		
		CidSystemInfo(String registry, String ordering, int supplement) {
			this.registry = registry;
			this.ordering = ordering;
			this.supplement = supplement;
		}
	}
	
	/**
	 * Keyed by predefined CMap name. Membership in this map is the test every method uses to
	 * decide that an encoding is a CID (Type0) encoding rather than a simple one.
	 */
	private static Map<String, CidSystemInfo> cidEncodings = new TreeMap<String, CidSystemInfo>();;
	static {
		// The Identity entries are accepted by embedFont and embedSystemFont but rejected by
		// createFromAwtFont, which has no embedded glyphs to index.
		cidEncodings.put("Identity-H", new CidSystemInfo("Adobe", "Identity", 0));
		cidEncodings.put("Identity-V", new CidSystemInfo("Adobe", "Identity", 0));
		
		cidEncodings.put("GB-EUC-H", new CidSystemInfo("Adobe", "GB1", 0));
		cidEncodings.put("GB-EUC-V", new CidSystemInfo("Adobe", "GB1", 0));
		
		cidEncodings.put("GBpc-EUC-H", new CidSystemInfo("Adobe", "GB1", 0));
		cidEncodings.put("GBpc-EUC-V", new CidSystemInfo("Adobe", "GB1", 0));
		
		cidEncodings.put("GBK-EUC-H", new CidSystemInfo("Adobe", "GB1", 2));
		cidEncodings.put("GBK-EUC-V", new CidSystemInfo("Adobe", "GB1", 2));
		
		cidEncodings.put("GBKp-EUC-H", new CidSystemInfo("Adobe", "GB1", 2));
		cidEncodings.put("GBKp-EUC-V", new CidSystemInfo("Adobe", "GB1", 2));
		
		cidEncodings.put("GBK2K-H", new CidSystemInfo("Adobe", "GB1", 2));
		cidEncodings.put("GBK2K-V", new CidSystemInfo("Adobe", "GB1", 4));
		
		cidEncodings.put("UniGB-UCS2-H", new CidSystemInfo("Adobe", "GB1", 4));
		cidEncodings.put("UniGB-UCS2-V", new CidSystemInfo("Adobe", "GB1", 4));
		
		cidEncodings.put("UniGB-UTF16-H", new CidSystemInfo("Adobe", "GB1", 4));
		cidEncodings.put("UniGB-UTF16-V", new CidSystemInfo("Adobe", "GB1", 4));
		
		cidEncodings.put("B5pc-H", new CidSystemInfo("Adobe", "CNS1", 0));
		cidEncodings.put("B5pc-V", new CidSystemInfo("Adobe", "CNS1", 0));
		
		cidEncodings.put("HKscs-B5-H", new CidSystemInfo("Adobe", "CNS1", 3));
		cidEncodings.put("HKscs-B5-V", new CidSystemInfo("Adobe", "CNS1", 3));
		
		cidEncodings.put("ETen-B5-H", new CidSystemInfo("Adobe", "CNS1", 0));
		cidEncodings.put("ETen-B5-V", new CidSystemInfo("Adobe", "CNS1", 0));
		
		cidEncodings.put("ETenms-B5-H", new CidSystemInfo("Adobe", "CNS1", 0));
		cidEncodings.put("ETenms-B5-V", new CidSystemInfo("Adobe", "CNS1", 0));
		
		cidEncodings.put("CNS-EUC-H", new CidSystemInfo("Adobe", "CNS1", 0));
		cidEncodings.put("CNS-EUC-V", new CidSystemInfo("Adobe", "CNS1", 0));
		
		cidEncodings.put("UniCNS-UCS2-H", new CidSystemInfo("Adobe", "CNS1", 3));
		cidEncodings.put("UniCNS-UCS2-V", new CidSystemInfo("Adobe", "CNS1", 3));
		
		cidEncodings.put("UniCNS-UTF16-H", new CidSystemInfo("Adobe", "CNS1", 4));
		cidEncodings.put("UniCNS-UTF16-V", new CidSystemInfo("Adobe", "CNS1", 4));
		
		cidEncodings.put("83pv-RKSJ-H", new CidSystemInfo("Adobe", "Japan1", 1));
		cidEncodings.put("90ms-RKSJ-H", new CidSystemInfo("Adobe", "Japan1", 2));
		cidEncodings.put("90ms-RKSJ-V", new CidSystemInfo("Adobe", "Japan1", 2));
		 
		cidEncodings.put("90msp-RKSJ-H", new CidSystemInfo("Adobe", "Japan1", 2));
		cidEncodings.put("90msp-RKSJ-V", new CidSystemInfo("Adobe", "Japan1", 2));
		
		cidEncodings.put("90pv-RKSJ-H", new CidSystemInfo("Adobe", "Japan1", 1));
		cidEncodings.put("Add-RKSJ-H", new CidSystemInfo("Adobe", "Japan1", 1));
		cidEncodings.put("Add-RKSJ-V", new CidSystemInfo("Adobe", "Japan1", 1));
		cidEncodings.put("EUC-H", new CidSystemInfo("Adobe", "Japan1", 1));
		cidEncodings.put("EUC-V", new CidSystemInfo("Adobe", "Japan1", 1));
		cidEncodings.put("Ext-RKSJ-H", new CidSystemInfo("Adobe", "Japan1", 2));
		cidEncodings.put("Ext-RKSJ-V", new CidSystemInfo("Adobe", "Japan1", 2));
		
		// Bare "H" and "V" are registered as CMap names too. Since "V" does not end with "-V", the
		// vertical checks in the embedding methods do not treat it as vertical.
		cidEncodings.put("H", new CidSystemInfo("Adobe", "Japan1", 1));
		cidEncodings.put("V", new CidSystemInfo("Adobe", "Japan1", 1));
		
		cidEncodings.put("UniJIS-UCS2-H", new CidSystemInfo("Adobe", "Japan1", 4));
		cidEncodings.put("UniJIS-UCS2-V", new CidSystemInfo("Adobe", "Japan1", 4));
		
		cidEncodings.put("UniJIS-UCS2-HW-H", new CidSystemInfo("Adobe", "Japan1", 4));
		cidEncodings.put("UniJIS-UCS2-HW-V", new CidSystemInfo("Adobe", "Japan1", 4));
		
		cidEncodings.put("UniJIS-UTF16-H", new CidSystemInfo("Adobe", "Japan1", 5));
		cidEncodings.put("UniJIS-UTF16-V", new CidSystemInfo("Adobe", "Japan1", 5));
		
		cidEncodings.put("KSC-EUC-H", new CidSystemInfo("Adobe", "Korea1", 0));
		cidEncodings.put("KSC-EUC-V", new CidSystemInfo("Adobe", "Korea1", 0));
		
		cidEncodings.put("KSCms-UHC-H", new CidSystemInfo("Adobe", "Korea1", 1));
		cidEncodings.put("KSCms-UHC-V", new CidSystemInfo("Adobe", "Korea1", 1));
		cidEncodings.put("KSCms-UHC-HW-H", new CidSystemInfo("Adobe", "Korea1", 1));
		cidEncodings.put("KSCms-UHC-HW-V", new CidSystemInfo("Adobe", "Korea1", 1));
			
		cidEncodings.put("KSCpc-EUC-H", new CidSystemInfo("Adobe", "Korea1", 0));
		cidEncodings.put("UniKS-UCS2-H", new CidSystemInfo("Adobe", "Korea1", 1));
		cidEncodings.put("UniKS-UCS2-V", new CidSystemInfo("Adobe", "Korea1", 1));
		cidEncodings.put("UniKS-UTF16-H", new CidSystemInfo("Adobe", "Korea1", 2));
		cidEncodings.put("UniKS-UTF16-V", new CidSystemInfo("Adobe", "Korea1", 2));
	}
	
	/**
	 * Returns the static map itself, not a copy, so an entry a caller adds or removes changes what
	 * every FontBuilder accepts as a CID encoding.
	 */
	public static Map<String, CidSystemInfo> getCidEncodings() {
		return cidEncodings;
	}
	
	
	/**
	 * Simple (single-byte) encoding names accepted by getStandardFont, createFromAwtFont and
	 * embedStandard14. A name in neither this set nor cidEncodings is rejected by those methods.
	 */
	private static Set<String> simpleEncodings = new TreeSet<String>();
	static {
		simpleEncodings.add("StandardEncoding");
		simpleEncodings.add("MacRomanEncoding");
		simpleEncodings.add("WinAnsiEncoding");
		simpleEncodings.add("PDFDocEncoding");
		simpleEncodings.add("MacExpertEncoding");
		simpleEncodings.add("ZapfDingbats");
		simpleEncodings.add("Symbol");
		simpleEncodings.add("WindowsSymbol");
		simpleEncodings.add("Wingdings");
	}
	
	/**
	 * Resolution of the name is left to QFontFactory; a miss raises PDFException before any
	 * dictionary is built. Everything else, including encoding checks, happens in
	 * createFromAwtFont.
	 */
	public EmbeddedFont getSystemFont(String name, String encoding) throws PDFException {
		// find java.awt.Font from name
		Font awtFont = QFontFactory.findSystemFont(name);
		
		if (awtFont == null) {
			throw new PDFException("ERROR: Couldn't find system font: " + name);
		}
		
		return createFromAwtFont(awtFont, encoding);
	}
	
	/**
	 * Create a non-embedded font dictionary from the given awtFont, using the
	 * indicated encoding.  Without an encoding, or with a simple encoding, a
	 * TrueType font dictionary is created; with a CID encoding, a Type0 font
	 * dictionary is created.  Identity-H/V encodings and vertical encodings
	 * are rejected.
	 * 
	 * @param awtFont
	 * @param optEncoding - (Optional) encoding to use ("-H" represents horizontal, "-V" vertical flow of text)
	 * @throws PDFException 
	 */
	public EmbeddedFont createFromAwtFont(Font awtFont, String optEncoding) throws PDFException {
		// The encoding decides the branch: CID encodings give Type0 with a CIDFontType2
		// descendant, and anything else gives TrueType with a 256-entry Widths array.
		boolean isCid = false;
		CidSystemInfo cidInfo = null;
		boolean isVertical = false;
		
		boolean hasEncoding = false;
		// Null and empty are treated alike, meaning no Encoding entry and WinAnsi widths in the
		// simple branch.
		if (optEncoding != null && optEncoding.length() > 0) {
			hasEncoding = true;
		}
		
		if (hasEncoding) {
			// CID names are checked first, so a name present in both tables would be treated as
			// CID; the shown tables share none.
			if (cidEncodings.containsKey(optEncoding)) {
				cidInfo = cidEncodings.get(optEncoding);
				// Identity CMaps are refused only after cidInfo is looked up. The refusal happens
				// before any dictionary work, so nothing is stored.
				if (optEncoding.equals("Identity-V") || optEncoding.equals("Identity-H")) {
					throw new PDFException("Identity-H/V encodings require embedded font");
				}
				isCid = true;
				// The vertical flag only matters later, inside the CID branch, where it aborts
				// after part of the dictionary is built. That dictionary is not stored, because
				// the throw comes before getOrCreateFont.
				if (optEncoding.endsWith("-V")) {
					isVertical = true;
				}
			} else if (!simpleEncodings.contains(optEncoding)) {
				throw new PDFException("Unrecognized encoding.");
			}
		}
		
		// The name is cut at the first dash only when the dash is not the first character.
		// "Arial-BoldMT" becomes "Arial", while "-Foo" is kept whole.
		String fontName = awtFont.getName();
		
		// strip off everything from the first '-' char
		int dashIndex = fontName.indexOf('-');
		if (dashIndex > 0) {
			fontName = fontName.substring(0, dashIndex);
		}
		
		PdfDictionary fontDict = new PdfDictionary();
		
		fontDict.put("Type", new PdfName("Font"));
		
		// derive a 1000 point font so the metrics come out in glyph space units
		Map<TextAttribute, Object> attributes = new HashMap<TextAttribute, Object>();
		// WIDTH 1.0 keeps the derived font from being condensed or expanded. A glyph with a 0.5 em
		// advance therefore measures 500 at this size.
		attributes.put(TextAttribute.WIDTH, new Float(1.0));
		attributes.put(TextAttribute.SIZE, new Float(1000.0F));

		Font newFont = awtFont.deriveFont(attributes);
		
		// Deriving again with an identity transform drops any transform carried by the caller's
		// font, so the metrics are not skewed or rotated.
		FontMetrics fontMetrics = FontMetricsFactory.getMetrics(newFont.deriveFont(((AffineTransform)(new AffineTransform()))));
		
		// The notdef width serves as MissingWidth in both branches. It is also the CID fallback DW
		// when no width is common enough.
		char unicodeMissingGlyph = (char)newFont.getMissingGlyphCode();
		// Glyph width of notdef glyph - use for MissingWidth
		int notDefWidth = fontMetrics.charWidth(unicodeMissingGlyph);
		
		int maxValueWidth = -1;
		// Within this branch the DescendantFonts array gets exactly one CIDFontType2 dictionary,
		// whose W array is keyed by Unicode value.
		if (isCid) {
			
			fontDict.put("Subtype", new PdfName("Type0"));
			
			// The Type0 BaseFont joins the stripped name and the CMap name, for example "Arial"
			// with "UniGB-UCS2-H" gives "Arial-UniGB-UCS2-H". The descendant keeps the plain name.
			fontDict.put("BaseFont", new PdfName(fontName + "-" + optEncoding));
			
			fontDict.put("Encoding", new PdfName(optEncoding));
	    	
			// Type0 Font Array (only one font in Array)
			PdfArray fontArray = new PdfArray();
			// Nested objects here are wrapped in HeadlessReference rather than added to the store
			// with their own reference, as the embedding methods do.
			fontDict.put("DescendantFonts", new HeadlessReference(fontArray));
			
			// create cid font
			PdfDictionary cidFont = new PdfDictionary();
			int firstFontIndex = 0;
			fontArray.insert(cidFont, firstFontIndex);
			
			// Type0 Font Entries
			cidFont.put("Type", new PdfName("Font"));
			
			cidFont.put("Subtype", new PdfName("CIDFontType2"));
			
			cidFont.put("BaseFont", new PdfName(fontName));
			
			// Vertical CMaps are rejected here, after the descendant font has been started.
			if (isVertical) {
				throw new PDFException("Vertical text not supported yet.");
			}
			
			// one range per displayable char, with its width
			List<GlyphRange> gList = new LinkedList<GlyphRange>();
			// Scans all 65536 BMP values, one single-code range per displayable character. Each
			// char value becomes the CID for its own width, and maxValueWidth tracks the widest
			// glyph for FontBBox and MaxWidth.
			for (int i=0; i <= 0xffff; i++) {
				char unicodeChar = (char)i;
				if (newFont.canDisplay(unicodeChar)) {
					int charWidth = fontMetrics.charWidth(unicodeChar);
					GlyphRange range = new GlyphRange();
					range.first = i;
					range.last = i;
					range.width = charWidth;
					gList.add(range);
					
					if (range.width > maxValueWidth) {
						maxValueWidth = range.width;
					}
				}
			}
			
			// Counts glyphs per width and keeps the width whose count first reaches the highest
			// total. With 40 glyphs at 556 and 12 at 278, DW becomes 556; on a tie the width that
			// got there first stays.
			int highestCount = -1;
			int dw = -1;
			Map<Integer, Integer> widthMap = new HashMap<Integer, Integer>();
			for (GlyphRange range : gList) {
				Integer width = new Integer(range.width);
				int count;
				
				if (widthMap.containsKey(width)) {
					Integer currentCount = widthMap.get(width);
					count = currentCount.intValue() + 1;
				} else {
					count = 1;
				}
				
				widthMap.put(width, new Integer(count));
				
				if (count > highestCount) {
					highestCount = count;
					dw = width.intValue();
				}
			}
			
			// heuristic - only use the most common width as DW if more than 3 glyphs share it
			if (highestCount <= 3) {
				// Example: if no width is shared by more than 3 glyphs, highestCount is at most 3
				// and DW falls back to the notdef width measured above.
				dw = notDefWidth;
			}
			
			cidFont.put("DW", new PdfInteger(dw));
			
			// Ranges at the default width are left out of W, since readers take DW for any CID
			// absent from W. The rest are merged when adjacent and of equal width: 0x41 at 600,
			// 0x42 at 600 and 0x43 at 700 become [0x41-0x42:600] and [0x43:700].
			GlyphRange lastRange = null;
			List<GlyphRange> mergedList = new LinkedList<GlyphRange>();
			for (GlyphRange range : gList) {
				if (range.width == dw) {
					continue;
				}
				
				if (lastRange == null) {
					// first range, so nothing to compare to ...
					lastRange = range;
				} else {
					// Adjacency is tested against the last merged code, so a skipped default-width
					// glyph between two equal widths breaks the run.
					if (range.first == lastRange.last + 1 && 
							range.width == lastRange.width) {
						lastRange.last = range.first;
					} else {
						mergedList.add(lastRange);	
						lastRange = range;
					}
				}
			}
			// add last range to list
			if (lastRange != null) {
				mergedList.add(lastRange);
				lastRange = null;
			}
			
			PdfArray wArray = new PdfArray();
			
			// consecutive single-glyph ranges share one width array,
			// other ranges are written as first / last / width
			PdfArray dataArray = null;
			// lastKey is the first CID of the open dataArray. A single code extends the array only
			// when it equals lastKey plus the array's current size, that is, when it is the next
			// consecutive CID.
			int lastKey = 0;
			
			for (GlyphRange range : mergedList) {
				
				boolean beenAdded = false;
				
				// Example: singles 0x43 at 700 and 0x44 at 650, then range 0x50-0x52 at 300,
				// produce "67 [700 650] 80 82 300". The open array is flushed before the triple so
				// the entries keep code order.
				if (dataArray != null) {
					// extend current array if single-numbered glyph
					// continues it
					if (range.first == range.last &&
							range.first == lastKey + dataArray.size()) {
						dataArray.add(new PdfInteger(range.width));
						beenAdded = true;
					} else {
						wArray.add(new PdfInteger(lastKey));
						wArray.add(dataArray);
						dataArray = null;
					}
				} 
				
				if (!beenAdded) {
					// A single code opens a new array, while a multi-code range is always written
					// as a first / last / width triple.
					if (range.first == range.last) {
						lastKey = range.first;
						
						dataArray = new PdfArray();
						dataArray.add(new PdfInteger(range.width));
					} else {
						wArray.add(new PdfInteger(range.first));
						wArray.add(new PdfInteger(range.last));
						wArray.add(new PdfInteger(range.width));
					}
				}
				
			}
			// Flushes an array still open after the last range; without it the trailing
			// single-code widths would be lost.
			if (dataArray != null) {
				wArray.add(new PdfInteger(lastKey));
				wArray.add(dataArray);
			}
			
			cidFont.put("W", new HeadlessReference(wArray));
			
			// CIDSystem Info
			PdfDictionary cidSystemInfo = new PdfDictionary();
			// The system info comes from the cidEncodings entry chosen at the top, so it always
			// agrees with the Encoding name written above.
			cidFont.put("CIDSystemInfo", new HeadlessReference(cidSystemInfo));
			
			cidSystemInfo.put("Ordering", new PdfString(cidInfo.ordering));
			cidSystemInfo.put("Registry", new PdfString(cidInfo.registry));
			cidSystemInfo.put("Supplement", new PdfInteger(cidInfo.supplement));
			
			// font descriptor for CID Font
			PdfDictionary fontDescriptor = new PdfDictionary();
			cidFont.put("FontDescriptor", new HeadlessReference(fontDescriptor));
			fontDescriptor.put("Type", new PdfName("FontDescriptor"));
			// This branch writes the AWT PostScript name as FontName, whereas the TrueType branch
			// below writes the dash-stripped family-style name.
			fontDescriptor.put("FontName", new PdfName(awtFont.getPSName()));
			
			String family = awtFont.getFamily();
			if (family != null && family.length() > 0) {
				fontDescriptor.put("FontFamily", new PdfName(family));
			}
			
			// Flags - nonsymbolic (bit 6 set = 1<<5 = 32)
			int flags = 32;
			fontDescriptor.put("Flags", new PdfInteger(flags));
			// The box is estimated from the metrics as [0, -descent, widest glyph, ascent],
			// because no real glyph bounds are available here. AWT reports descent as a positive
			// value, hence the negation.
			fontDescriptor.put("FontBBox", PdfConverter.toPdfArray(
					0.0, -fontMetrics.getDescent(), maxValueWidth, fontMetrics.getAscent()));
			
			fontDescriptor.put("Ascent", new PdfInteger(fontMetrics.getAscent()));
			fontDescriptor.put("Descent", new PdfInteger( -fontMetrics.getDescent()));
			
			
			// CapHeight (normally height of 'X', but we don't have explicit glyph to check - use Ascent
			int capHeight = fontMetrics.getAscent();
			fontDescriptor.put("CapHeight", new PdfInteger(capHeight));

			// ItalicAngle (degrees counterclockwise of vertical (0 for upright))
			if (awtFont.isItalic()) {
				// Italic fonts get a fixed -13 degree angle rather than one measured from the
				// font.
				fontDescriptor.put("ItalicAngle", new PdfInteger(-13));
			} else {
				fontDescriptor.put("ItalicAngle", new PdfInteger(0));
			}
			
			if (awtFont.isBold()) {
				// StemV and FontWeight come only from AWT's bold flag: 150/700 when bold, 90/400
				// otherwise.
				fontDescriptor.put("StemV", new PdfInteger(150));
				fontDescriptor.put("FontWeight", new PdfInteger(700));
			} else {
				fontDescriptor.put("StemV", new PdfInteger(90));
				fontDescriptor.put("FontWeight", new PdfInteger(400));
			} 
			
			fontDescriptor.put("MaxWidth", new PdfInteger(maxValueWidth));
			
			fontDescriptor.put("MissingWidth", new PdfInteger(notDefWidth));
			
		} else {
			
			// Without an encoding, widths follow WinAnsi, yet no Encoding entry is written below
			// for that case.
			PdfEncoding encoding;
			if (hasEncoding) {
				encoding = PdfEncoding.getEncoding(optEncoding);
			} else {
				encoding = WinAnsiEncoding.getInstance();
			}
			// Entry i of the char map is the Unicode character for code i. Widths are therefore
			// measured for what each byte code shows, and FirstChar / LastChar cover the full
			// 0..255.
			char[] charSet = encoding.getCharMap(); 
			
			// write widths for each char from fontMetrics
			PdfArray widthArray = new PdfArray();
			// Iterates all 256 codes and reads charSet[i], so this loop assumes the encoding's map
			// has at least 256 entries.
			for (int i=0; i < 256; i++) {
				int charWidth = fontMetrics.charWidth((int) charSet[i]);
				widthArray.add(new PdfInteger(charWidth));
				
				maxValueWidth = Math.max(maxValueWidth, charWidth);
			}
			
			// The simple branch always declares TrueType, whatever kind of font AWT actually
			// loaded.
			fontDict.put("Subtype", new PdfName("TrueType"));
			
			fontDict.put("BaseFont", new PdfName(fontName));
			
			fontDict.put("FirstChar", new PdfInteger(0));
			fontDict.put("LastChar", new PdfInteger(255));
			
			// Widths holds exactly 256 entries, matching FirstChar 0 and LastChar 255 set just
			// above.
			fontDict.put("Widths", new HeadlessReference(widthArray));
			
			if (hasEncoding) {
				fontDict.put("Encoding", new PdfName(optEncoding));
			}
			
			// font descriptor
			PdfDictionary fontDescriptor = new PdfDictionary();
			fontDict.put("FontDescriptor", new HeadlessReference(fontDescriptor));
			fontDescriptor.put("Type", new PdfName("FontDescriptor"));
			// Uses the dash-stripped name, the same as BaseFont, so FontName and BaseFont agree in
			// this branch.
			fontDescriptor.put("FontName", new PdfName(fontName));
			
			String family = awtFont.getFamily();
			if (family != null && family.length() > 0) {
				fontDescriptor.put("FontFamily", new PdfName(family));
			}
			
			// Flags - nonsymbolic (bit 6 set = 1<<5 = 32)
			int flags = 32;
			fontDescriptor.put("Flags", new PdfInteger(flags));
			
			fontDescriptor.put("FontBBox", PdfConverter.toPdfArray(
					0.0, -fontMetrics.getDescent(), maxValueWidth, fontMetrics.getAscent()));
			
			fontDescriptor.put("Ascent", new PdfInteger(fontMetrics.getAscent()));
			fontDescriptor.put("Descent", new PdfInteger( -fontMetrics.getDescent()));
			
			// CapHeight (normally height of 'X', but we don't have explicit glyph to check - use Ascent
			int capHeight = fontMetrics.getAscent();
			fontDescriptor.put("CapHeight", new PdfInteger(capHeight));

			// ItalicAngle (degrees counterclockwise of vertical (0 for upright))
			if (awtFont.isItalic()) {
				fontDescriptor.put("ItalicAngle", new PdfInteger(-13));
			} else {
				fontDescriptor.put("ItalicAngle", new PdfInteger(0));
			}
			
			if (awtFont.isBold()) {
				fontDescriptor.put("StemV", new PdfInteger(150));
				fontDescriptor.put("FontWeight", new PdfInteger(700));
			} else {
				fontDescriptor.put("StemV", new PdfInteger(90));
				fontDescriptor.put("FontWeight", new PdfInteger(400));
			} 
			
			fontDescriptor.put("MaxWidth", new PdfInteger(maxValueWidth));
			
			fontDescriptor.put("MissingWidth", new PdfInteger(notDefWidth));
			 
		}
		
		// Both branches meet here. An equal font already in the document wins; otherwise the
		// dictionary, with its wrapped sub-objects, is added to the store.
		EmbeddedFont embeddedFont = getOrCreateFont(findMatchingFont(fontDict), fontDict);		
		embeddedFont.setOrigin(EmbeddedFont.ORIGIN_CREATED);
		
		return embeddedFont;
	}
	
	/**
	 * Embed a font program read from the stream and register its font dictionary in the cache.
	 * 
	 * @param streamFont - font file data
	 * @param fontType - java.awt.Font font format
	 * @param cache - receives the font dictionary reference under the font name
	 * @return the loaded awt font
	 */
	public Font registerEmbeddedFont(InputStream streamFont, int fontType, Hashtable<String, PdfReference> cache) throws IOException, FontFormatException, PDFException {
		// Loads the whole program into memory once and uses the same bytes for java.awt.Font, for
		// FontProgram and for the stream. Font.createFont fails with FontFormatException before
		// anything is stored.
		byte[] buffer = StreamUtils.readStream(streamFont);
		Font awtFont = Font.createFont(fontType, new ByteArrayInputStream(buffer));
		// Length1 records the program's raw byte count; the bytes go into setData as read, with a
		// Flate filter named on the stream.
		PdfStream fontBinary = new PdfStream();
		fontBinary.put("Filter", new PdfName("FlateDecode"));
		fontBinary.setData(buffer);
		fontBinary.put("Length1", new PdfInteger(buffer.length));
		
		// A 1000-point font makes charWidth return glyph-space units directly.
		FontMetrics metrics = FontMetricsFactory.getMetrics(awtFont.deriveFont(1000f));
		int ascent = metrics.getAscent();
		int descent = metrics.getDescent();
		
		PdfArray widthsArr = new PdfArray();
		int maxWidth = 0;
		// Widths are measured by treating each code 0..255 as the char of the same value, and the
		// largest value is kept as the fallback right edge of the box.
		for (int i = 0; i < 256; i++) { 
			widthsArr.add(new PdfInteger(metrics.charWidth((char)i)));
			maxWidth = Math.max(maxWidth, metrics.charWidth((char)i));
		}
		
		// The widths array is added to the store before the rest, so the font dictionary points at
		// it through a reference.
		PdfReference widthsRef = document.getStore().add(widthsArr);
		
		// adjust line spacing to match actual font if we can
		int xMin = 0;
		int xMax = maxWidth;
		// Prefers the program's own vertical metrics and box when FontProgram can parse the data.
		// For example, with unitsPerEm 2048, ascender 1854 and descender -434, ascent =
		// round(905.27) = 905 and descent = -round(-211.9) = 212. On any failure the AWT values
		// and a [0, maxWidth] horizontal span remain.
		try {
			FontProgram program = FontProgram.load(ByteBuffer.wrap(buffer), null);
			ascent = (int) Math.round(1000.0 * program.getAscender() / program.getUnitsPerEm());
			descent = -(int) Math.round(1000.0 * program.getDescender() / program.getUnitsPerEm());
			
			Rectangle bbox = program.getBBox();
			xMin = (int) Math.round(1000.0 * bbox.getMinX() / program.getUnitsPerEm());
			xMax = (int) Math.round(1000.0 * bbox.getMaxX() / program.getUnitsPerEm());
		} catch (Exception e) {
			Logger.logError(e);
		}
		
		PdfArray bbox = new PdfArray();
		bbox.add(new PdfInteger(xMin));
		// Descent is stored as a positive value in this method, so negating it here gives the
		// lower edge of the box, for example -212.
		bbox.add(new PdfInteger(-descent));
		bbox.add(new PdfInteger(xMax));
		bbox.add(new PdfInteger(ascent));
		
		String psName = awtFont.getFontName();
		// A name starting with "dialog" in any case switches to AWT's logical name for both
		// FontName and BaseFont, and it is also the cache key.
		if (psName.toLowerCase().startsWith("dialog"))
			psName = awtFont.getName();
		
		PdfDictionary fontDescr = new PdfDictionary();
		fontDescr.put("Type", new PdfName("FontDescriptor"));
		fontDescr.put("Ascent", new PdfInteger(ascent));
		fontDescr.put("CapHeight", new PdfInteger(ascent));
		fontDescr.put("Descent", 	new PdfInteger(-descent));
		fontDescr.put("Flags", new PdfInteger(32));
		fontDescr.put("FontBBox", bbox);
		fontDescr.put("FontName", new PdfName(psName));
		if (awtFont.isItalic())
			fontDescr.put("ItalicAngle", new PdfInteger(-13));
		else
			fontDescr.put("ItalicAngle", new PdfInteger(0));
		
		if (awtFont.isBold()) {
			fontDescr.put("StemV", new PdfInteger(150));
			fontDescr.put("FontWeight", new PdfInteger(700));
		} else {
			fontDescr.put("StemV", new PdfInteger(90));
			fontDescr.put("FontWeight", new PdfInteger(400));
		}

		// The program stream is stored before the descriptor so the descriptor can hold its
		// reference. TrueType input is filed as FontFile2; every other format is filed as
		// FontFile.
		PdfReference binaryRef = document.getStore().add(fontBinary);
		
		if (fontType == Font.TRUETYPE_FONT)
			fontDescr.put("FontFile2", binaryRef);
		else
			fontDescr.put("FontFile", binaryRef);
		
		PdfReference fontDescrRef = document.getStore().add(fontDescr);
	
		PdfDictionary pdfFont = new PdfDictionary();
		pdfFont.put("Type", new PdfName("Font"));
		if (fontType == Font.TRUETYPE_FONT)
			pdfFont.put("Subtype", new PdfName("TrueType"));
		else
			pdfFont.put("Subtype", new PdfName("Type1"));
		pdfFont.put("Name", new PdfName(psName));
		
		pdfFont.put("BaseFont", new PdfName(psName));
		pdfFont.put("FirstChar", new PdfInteger(0));
		pdfFont.put("LastChar", new PdfInteger(255));
		
	
		pdfFont.put("Widths", widthsRef);
		pdfFont.put("FontDescriptor", fontDescrRef);			
		pdfFont.put("Encoding", new PdfName("WinAnsiEncoding"));

		// The dictionary is stored and published only through the caller's cache. It is not added
		// to this builder's font list, which picks it up only if a refresh finds it in page
		// resources.
		PdfReference fontDictRef = document.getStore().add(pdfFont);
		cache.put(psName, fontDictRef);
		
		return awtFont;
	}
	
	/**
	 * Retrieve (or add) a non-embedded font reference for the given Font
	 * 
	 * @param awtFont
	 * @param addIfMissing - create a TrueType font dictionary if the font is not a standard font
	 * @param cache - font references by name
	 * @return the font reference, or null if missing and addIfMissing is false
	 */
	public PdfReference getAwtFontRef(Font awtFont, boolean addIfMissing, Hashtable<String, PdfReference> cache) {
		
		// Style comes from AWT's flags, and it only changes the name when the PostScript name
		// starts with "dialog". For example, a bold italic logical "Dialog" becomes
		// "Dialog,BoldItalic".
		boolean bold = awtFont.isBold();
		boolean italic = awtFont.isItalic();
		String psName = awtFont.getFontName();
		if (psName.toLowerCase().startsWith("dialog")) {
			psName = awtFont.getName();
			if (bold && italic) psName += ",BoldItalic";
			else if (bold) psName += ",Bold";
			else if (italic) psName += ",Italic";
		}
	
		// The caller's cache is consulted first by this name, so a font registered through
		// registerEmbeddedFont or an earlier call is returned unchanged.
		PdfReference fontRef = cache.get(psName);
		
		if (fontRef != null)
			return fontRef;
			
		// Is it a standard font?
		String stdFontName = AwtStandardFonts.getStandardName(awtFont);
		if (stdFontName != null) {
			// A font already cached under the standard name is reused. A newly made one is cached
			// under psName, so the next call with the same AWT font hits the first lookup.
			PdfReference cachedFont = cache.get(stdFontName);
			if (cachedFont != null) {
				
				return cachedFont;
			}
			PdfDictionary fontDictionary = new PdfDictionary();
			fontDictionary.put("Type", new PdfName("Font"));
			fontDictionary.put("Subtype", new PdfName("Type1"));
			fontDictionary.put("BaseFont", new PdfName(stdFontName));
			// Symbol and ZapfDingbats keep their built-in encoding. The test compares the AWT
			// family-style name, case-insensitively, not the standard name.
			if ( !("ZapfDingbats".equalsIgnoreCase(awtFont.getName())) &&
					!("Symbol".equalsIgnoreCase(awtFont.getName())) ) {
				fontDictionary.put("Encoding", new PdfName("WinAnsiEncoding"));
			}		
			PdfReference newStdFont = document.getStore().add(fontDictionary);		
			cache.put(psName, newStdFont);			
			
			return newStdFont;
		}
			
		// See if we need to declare the font
		if (!addIfMissing)
			return null;
			
		// a 1000 point font gives widths in glyph space units
		Map<TextAttribute, Object> attributes = new HashMap<TextAttribute, Object>();
		// Reached only for non-standard fonts when addIfMissing is true; with false the method
		// returns null and caches nothing. The 1000-point, width-1.0 derivation gives glyph-space
		// widths.
		attributes.put(TextAttribute.WIDTH, new Float(1.0));
		attributes.put(TextAttribute.SIZE, new Float(1000.0F));
		PdfArray widths = new PdfArray();
		Font unscaledFont = awtFont.deriveFont(attributes);
		
		// identity transform
		AffineTransform normalTransform = new AffineTransform();
        Font normUnitFont1 = unscaledFont.deriveFont(normalTransform);
        FontMetrics fontMetrics = FontMetricsFactory.getMetrics(normUnitFont1);

		int maxWidth = 0;
		// Use WinAnsiEncoding
		WinAnsiEncoding encoding = WinAnsiEncoding.getInstance();
		// Each byte code is mapped through WinAnsi to its Unicode character before measuring.
		// Widths therefore match the WinAnsiEncoding entry written in the dictionary below.
		for (int i=0; i < 256; i++) {
			char unicodeCharWin = encoding.toUnicode((byte)i);
			widths.add(new PdfInteger(fontMetrics.charWidth(unicodeCharWin)));
			maxWidth = Math.max(maxWidth, fontMetrics.charWidth(unicodeCharWin));
		}
		
		PdfReference widthsRef = document.getStore().add(widths);
		
		// 32 nonsymbolic +
		//  1 fixed-width 
		//  2 serif (0 sans)
		//  4 symbolic font
		//  8 script font
		// 64 italic
		
		int flags = 32;
		// Builds the Flags word from the bits listed above. For example, an italic fixed-pitch
		// non-symbolic font gives 32 + 64 + 1 = 97.
		if (italic) {
			flags += 64;
		}
		
		// Only a FlaggedFont carries the symbolic, fixed-pitch, serif and script hints; a plain
		// Font gets 32, or 96 when italic.
		if (awtFont instanceof FlaggedFont) {
			FlaggedFont flaggedFont = (FlaggedFont)awtFont;
			// symbolic replaces nonsymbolic
			if (flaggedFont.symbolic) {
				// Symbolic swaps the nonsymbolic bit for the symbolic one. A symbolic serif font
				// gives 32 - 32 + 4 + 2 = 6.
				flags -= 32;
				flags += 4;
			}
			
			if (flaggedFont.fixedPitch) {
				flags += 1;
			}
			
			if (flaggedFont.serif) {
				flags += 2;
			}
			
			if (flaggedFont.script) {
				flags += 8;
			}
			
		}
		
		PdfDictionary descriptor = new PdfDictionary();
		descriptor.put("Type", new PdfName("FontDescriptor"));
		descriptor.put("Ascent", new PdfInteger(fontMetrics.getAscent()));
		descriptor.put("CapHeight", new PdfInteger(fontMetrics.getAscent()));
		descriptor.put("Descent", new PdfInteger( -fontMetrics.getDescent()));
		descriptor.put("Flags", new PdfInteger(flags));
		
		// The box is estimated from the metrics as [0, -descent, widest WinAnsi glyph, ascent],
		// like the AWT-derived dictionaries above.
		descriptor.put("FontBBox", PdfConverter.toPdfArray(
				0.0, -fontMetrics.getDescent(), maxWidth, fontMetrics.getAscent()));
		
		descriptor.put("FontName", new PdfName(psName));
		
		if (italic) {
			descriptor.put("ItalicAngle", new PdfInteger(-13));
		} else {
			descriptor.put("ItalicAngle", new PdfInteger(0));
		}
		
		if (bold) {
			descriptor.put("StemV", new PdfInteger(150));
			descriptor.put("FontWeight", new PdfInteger(700));
		} else {
			descriptor.put("StemV", new PdfInteger(90));
			descriptor.put("FontWeight", new PdfInteger(400));
		}
		
		PdfReference descriptorRef = document.getStore().add(descriptor);

		PdfDictionary fontDictionary = new PdfDictionary();
		fontDictionary.put("Type", new PdfName("Font"));
		fontDictionary.put("Subtype", new PdfName("TrueType"));	
		// BaseFont and FontName both use psName, which for logical fonts carries the ",Bold" style
		// suffix, and the new reference is cached under that same name.
		fontDictionary.put("BaseFont", new PdfName(psName));
		fontDictionary.put("Encoding", new PdfName("WinAnsiEncoding"));
		fontDictionary.put("Widths", widthsRef);
		fontDictionary.put("FontDescriptor", descriptorRef);
		fontDictionary.put("FirstChar", new PdfInteger(0));
		fontDictionary.put("LastChar", new PdfInteger(255));
		
		
		PdfReference newFontRef = document.getStore().add(fontDictionary);		
		cache.put(psName, newFontRef);
		
		return newFontRef;
	
	}
	
	
	public PdfReference getDefaultFontRef(ObjectStore store) {
		// Created lazily once per FontBuilder. Later calls return the first reference even if a
		// different store is passed.
		if (helveticaRef == null) {
			
			PdfDictionary pdfFont = new PdfDictionary();
			pdfFont.put("Type", new PdfName("Font"));
			pdfFont.put("Subtype", new PdfName("Type1"));
			pdfFont.put("BaseFont", new PdfName("Helvetica"));
			pdfFont.put("Encoding", new PdfName("WinAnsiEncoding"));
			
			helveticaRef = store.add(pdfFont);
		}
		
		return helveticaRef;
	}

	public EmbeddedFont createOcrFont() throws PDFException {
		// The CFF program is a class-path resource. Any failure, including a missing resource, is
		// logged and rethrown as PDFException by the catch below, and the stream is closed in
		// finally.
		InputStream inStream = Std14Resources.class.getResourceAsStream("/fonts/qocr.cff");
		EmbeddedFont embeddedFont;		
		try {
			// A Type0 font with Identity-H and a CIDFontType0 descendant, so each two-byte code is
			// the CID itself and widths default to 500 through DW.
			PdfDictionary qocrDict = new PdfDictionary();
			qocrDict.put("Type", new PdfName("Font"));
			qocrDict.put("BaseFont", new PdfName("QOCR"));
			qocrDict.put("Encoding", new PdfName("Identity-H"));
			qocrDict.put("Subtype", new PdfName("Type0"));
			// Attaches the identity ToUnicode CMap, under which code N extracts as Unicode N.
			qocrDict.put("ToUnicode", new HeadlessReference(buildIdentityToUnicode()));
			
			PdfArray descendantFonts = new PdfArray();
			qocrDict.put("DescendantFonts", descendantFonts);
			PdfDictionary cidFont = new PdfDictionary();
			descendantFonts.insert(new HeadlessReference(cidFont), 0);
			cidFont.put("Type", new PdfName("Font"));
			cidFont.put("BaseFont", new PdfName("QOCR"));
			cidFont.put("DW", new PdfInteger(500));
			cidFont.put("Subtype", new PdfName("CIDFontType0"));
			
			PdfDictionary cidSystemInfo = new PdfDictionary();
			cidFont.put("CIDSystemInfo", new HeadlessReference(cidSystemInfo));
			cidSystemInfo.put("Ordering", new PdfString("Identity"));
			cidSystemInfo.put("Registry", new PdfString("Adobe"));
			cidSystemInfo.put("Supplement", new PdfInteger(0));
			
			PdfArray fontBBox = new PdfArray();
			fontBBox.add(new PdfInteger(0));
			fontBBox.add(new PdfInteger(-250));
			fontBBox.add(new PdfInteger(500));
			fontBBox.add(new PdfInteger(500));
			
			// The bytes are read only after the dictionaries are assembled. A read failure still
			// leaves nothing in the store, because getOrCreateFont runs last.
			byte[] embeddedBytes = StreamUtils.readStream(inStream);
			PdfStream embeddedCff = new PdfStream();
			embeddedCff.put("Filter", new PdfName("FlateDecode"));
			embeddedCff.setData(embeddedBytes);
			embeddedCff.put("Subtype", new PdfName("CIDFontType0C"));			
			
			PdfDictionary fontDescriptor = new PdfDictionary();
			cidFont.put("FontDescriptor", new HeadlessReference(fontDescriptor));
			fontDescriptor.put("Type", new PdfName("FontDescriptor"));
			fontDescriptor.put("FontName", new PdfName("QOCR"));
			fontDescriptor.put("Flags", new PdfInteger(4));
			fontDescriptor.put("ItalicAngle", new PdfInteger(0));
			fontDescriptor.put("Ascent", new PdfInteger(1000));
			fontDescriptor.put("Descent", new PdfInteger(-250));
			fontDescriptor.put("CapHeight", new PdfInteger(1000));
			fontDescriptor.put("StemV", new PdfInteger(1000));
			fontDescriptor.put("StemH", new PdfInteger(100));
			fontDescriptor.put("XHeight", new PdfInteger(1000));
			fontDescriptor.put("MissingWidth", new PdfInteger(500));
			fontDescriptor.put("FontBBox", fontBBox);
			fontDescriptor.put("FontFile3", new HeadlessReference(embeddedCff));			
						
			// find existing embedded font (or null) from PdfDictionary
			// then create font
			EmbeddedFont existingFont = findMatchingFont(qocrDict);
			embeddedFont = getOrCreateFont(existingFont, qocrDict);

			embeddedFont.setOrigin(EmbeddedFont.ORIGIN_EMBEDDED);
		} catch (Exception e) {
			Logger.logError(e);
			throw new PDFException("Embedding OCR font from file", e);
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					if (Logger.isDebugEnabled()) { e.printStackTrace(); }
				}
			}
		}
		
		return embeddedFont;
	}
	
	
	/**
	 * @param fontStream - stream for input
	 * @param options - options for the font embedding process
	 * @param subset - set of characters (unicode) to embed
	 * @throws PDFException
	 */
	public EmbeddedFont embedFont(InputStream fontStream, EmbedOptions options, Set<Character> subset) throws PDFException, IOException {
		// The face index -1 is passed unchanged to the helper's loadFont.
		return embedFont(fontStream, -1, options, subset);
	}
	
	/**
	 * Embed the font stored in the stream at fontStream into this file.
	 * 
	 * NOTE: See EmbedOptions for details on how to interpret some embedding flags.
	 * 
	 * @param fontStream - stream of font file
	 * @param typeFaceIndex - index of the font to load from the font file
	 * @param options - for controlling the embedding process
	 * @param subs - list of characters that must be embedded (if subsetting enabled)
	 * @throws PDFException
	 */
	public EmbeddedFont embedFont(InputStream fontStream, int typeFaceIndex, EmbedOptions options, Set<Character> subs) throws PDFException, IOException {
		// Input checks and the helper-class load come first. Then the program is loaded, its
		// embedding permissions checked, the encoding settings chosen, the program subset, and the
		// TrueType or Type0 dictionary built with a FontFile2 descriptor.
		if (fontStream == null) throw new PDFException("fontStream for embedding is null.");
		
		ensureSfntlyLoaded();
		
		// Handle options if present
		EmbedOptions embedOpts = options;
		// Null options mean default mode, WinAnsi and kept glyph names. Caller options are used as
		// they are, including a null encoding.
		if (embedOpts == null) {
			embedOpts = new EmbedOptions();
			embedOpts.setMode(EmbedOptions.MODE_DEFAULT);
			embedOpts.setEncoding("WinAnsiEncoding");
			embedOpts.setKeepNames(true);
		}
		
		// Attempt to load font from stream
		Object sfnt = null;
		try {
			// The trailing true is passed unchanged to loadFont. Any failure, including a
			// reflective one, becomes a PDFException carrying only its message.
			sfnt = sfntlyClass.getMethod("loadFont", new Class[] {InputStream.class, Integer.class, Boolean.class})
					.invoke(sfntlyClass, new Object[] {fontStream, new Integer(typeFaceIndex), new Boolean(true)});		
		} catch (Exception e) {
			throw new PDFException(e.getMessage());
		}
		
		
		// Check embedding permission
		LocalFontInfo fontInfo = new LocalFontInfo();
		fontInfo.setSFNT(sfnt);
		// Permission flags come from the loaded program. Refusal or bitmap-only embedding aborts
		// before any dictionary is built.
		fontInfo.loadFontProperties(false);
		if (!fontInfo.getAllowEmbed()) { throw new PDFException("Embedding not allowed for this font."); }
		if (fontInfo.getEmbedBitmapOnly()) { throw new PDFException("Bitmap-only embedding not supported."); }

		// First, determine which encoding we should use
		EmbedSettings embedSettings = new EmbedSettings();
		
		// A null encoding gives a simple font with no Encoding entry. A CID name gives Type0, and
		// a name ending in "-V" is also flagged vertical.
		embedSettings.setEncoding(embedOpts.getEncoding());
		if (embedOpts.getEncoding() == null) {
			embedSettings.setCid(false);
		} else {
			embedSettings.setCid(cidEncodings.containsKey(embedOpts.getEncoding()));
		}
		if (embedSettings.isCid() && embedOpts.getEncoding().endsWith("-V")) {
			embedSettings.setVertical(true);
		} else {
			embedSettings.setVertical(false);
		}
		// Subsetting is requested by a non-null subs, but only if the program's permissions allow
		// it.
		embedSettings.setSubset(subs != null && fontInfo.getAllowSubset());
		
		try {	
			boolean italic = false;
			boolean bold = false;
			
			// For a simple encoding, subset to the characters of the encoding
			if (!embedSettings.isSubset() && !embedSettings.isCid() && embedSettings.getEncoding() != null) {
				PdfEncoding encoding = PdfEncoding.getEncoding(embedSettings.getEncoding());
				if (encoding != null) {
					subs = new HashSet<Character>();
					for (int i = 0; i < 256; i++) {
						char c = encoding.toUnicode((byte)i);
						if (c != 0xfffd) {
							subs.add(new Character(c));
						}
					}
					embedSettings.setSubset(true);
				}
			}
			
			
			if (embedSettings.isSubset()) {
				int coverage = countCoverage(sfnt, subs);
				switch(coverage) {
					case 0: throw new PDFException("Font doesn't have any of needed characters.");
					case 1: 
						if (embedOpts.getMode() == EmbedOptions.MODE_ARCHIVE) {
							throw new PDFException("Font missing characters for archive.");
						}
						if (embedOpts.requireSubset()) {
							throw new PDFException("Font missing subset characters.");
						}
						break;
					default:
						break;
				}
			}
			
			boolean symbolicFont = false;
			
			// The program is cut down whenever subs is non-null, which follows subs rather than
			// the isSubset flag. keepNames decides whether glyph names are kept in the result.
			if (subs != null) {
				sfnt = sfntlyClass.getMethod("subsetFont", new Class[] {Object.class, Boolean.class, Set.class})
				.invoke(sfntlyClass, new Object[] {sfnt, new Boolean(embedOpts.keepNames()), subs});						
			}
			
			// Capture global font metrics
			int unitsPerEm = ((Integer)sfntlyClass.getMethod("getUnitsPerEm", new Class[] {Object.class}).invoke(sfntlyClass, new Object[] {sfnt})).intValue();
			// Metrics are read after subsetting, so they describe the program that is actually
			// embedded. The box is copied unscaled, truncated to ints.
			Rectangle fontBBox = (Rectangle)sfntlyClass.getMethod("getFontBBox", new Class[] {Object.class}).invoke(sfntlyClass, new Object[] {sfnt});
			PdfArray bbox = new PdfArray();
			bbox.add(new PdfInteger((int)fontBBox.getMinX()));
			bbox.add(new PdfInteger((int)fontBBox.getMinY()));
			bbox.add(new PdfInteger((int)fontBBox.getMaxX()));
			bbox.add(new PdfInteger((int)fontBBox.getMaxY()));
			
			// Font ascender and descender
			int ascent = ((Integer)sfntlyClass.getMethod("getAscent", new Class[] {Object.class, Integer.class}).invoke(sfntlyClass, new Object[] {sfnt, new Integer(unitsPerEm)})).intValue();
			int descent = ((Integer)sfntlyClass.getMethod("getDescent", new Class[] {Object.class, Integer.class}).invoke(sfntlyClass, new Object[] {sfnt, new Integer(unitsPerEm)})).intValue();
			int maxWidth = ((Integer)sfntlyClass.getMethod("getMaxWidth", new Class[] {Object.class, Integer.class}).invoke(sfntlyClass, new Object[] {sfnt, new Integer(unitsPerEm)})).intValue();
			int numGlyphs = ((Integer)sfntlyClass.getMethod("getNumGlyphs", new Class[] {Object.class}).invoke(sfntlyClass, new Object[] {sfnt})).intValue();
			int missingWidth = ((Integer)sfntlyClass.getMethod("getMissingWidth", new Class[] {Object.class, Integer.class}).invoke(sfntlyClass, new Object[] {sfnt, new Integer(unitsPerEm)})).intValue();
			// hWidths is indexed by glyph id; entry 0 is the notdef glyph, which the simple branch
			// uses for codes it cannot map.
			List hWidths = (List)sfntlyClass.getMethod("getHWidths", new Class[] {Object.class, Integer.class, Integer.class}).invoke(sfntlyClass, new Object[] {sfnt, new Integer(unitsPerEm), new Integer(numGlyphs)});
			
			String psFontName = fontInfo.getFullName();
			if (embedSettings.isSubset()) {
				// random six letter prefix not used by any other font in the document
				String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
				String name = "";
				boolean foundUnique = false;
				
				List existingFonts = getFonts();
				
				// Each attempt draws six letters from A-Z and is accepted only when no font's
				// BaseFont in getFonts starts with it. The loop repeats until that holds, giving
				// names such as "KQZPAB+Arial".
				while (!foundUnique) {
					name = "";
					Random random = new Random();
					for (int i = 1; i <= 6; i++) {
						int ndx = random.nextInt(26);
						name += letters.substring(ndx, ndx+1);
					}
					
					foundUnique = true;
					
					for (Iterator itr = existingFonts.iterator(); itr.hasNext() && foundUnique;) {
						EmbeddedFont font = (EmbeddedFont)itr.next();
						String fontName = ColorUtil.asString(font.getDictionary().get("BaseFont"));
						
						foundUnique = !fontName.startsWith(name);
					}
				}
				
				psFontName = name + "+" + psFontName;
			}
			
			PdfDictionary fontDict = new PdfDictionary();
			fontDict.put("Type", new PdfName("Font"));
			
			// the dictionary that receives the FontDescriptor
			PdfDictionary descriptorParent;
			
			// A simple font gets a TrueType dictionary with a Widths array. A CID font gets a
			// Type0 dictionary whose CIDFontType2 descendant holds the descriptor.
			if (!embedSettings.isCid()) {
				fontDict.put("BaseFont", new PdfName(psFontName));
				fontDict.put("Subtype", new PdfName("TrueType"));
				if (embedSettings.getEncoding() != null) {
					fontDict.put("Encoding", new PdfName(embedSettings.getEncoding()));
				}
				
				// The char range starts inverted (256, -1) and narrows to the lowest and highest
				// code whose character is defined and, with subs, wanted. WinAnsi with subs
				// {'A','B','z'} gives FirstChar 65 and LastChar 122. If no code qualifies the
				// range stays inverted and Widths is empty.
				int firstChar = 256;
				int lastChar = -1;
				Set<Character> rangeChars = null;
				if (subs != null) {
					rangeChars = new HashSet<Character>(subs);
				}
				PdfEncoding encoding;
				if (embedSettings.getEncoding() == null) {
					encoding = PdfEncoding.getEncoding("StandardEncoding");
				} else {
					encoding = PdfEncoding.getEncoding(embedSettings.getEncoding());
				}
				char[] charMap = encoding.getCharMap();
				for (int i = 0; i < 256; i++) {
					char c = charMap[i];
					// 0xFFFD marks codes the encoding leaves undefined; such codes never widen the
					// range.
					if (c != 0xFFFD && (rangeChars == null || rangeChars.contains(new Character(c)))) {
						if (i < firstChar) {
							firstChar = i;
						}
						if (i > lastChar) {
							lastChar = i;
						}
					}
				}
				fontDict.put("FirstChar", new PdfInteger(firstChar));
				fontDict.put("LastChar", new PdfInteger(lastChar));
				
				long definedGlyphs = 0L;
				long totalWidth = 0L;
				Set<Character> widthChars;
				if (subs == null) {
					widthChars = null;
				} else {
					widthChars = new HashSet<Character>(subs);
				}
				Map unicodeToGid = (Map)sfntlyClass.getMethod("getUnicodeCMapTable", new Class[] {Object.class}).invoke(sfntlyClass, new Object[] {sfnt});
				int notDefWidth = ((Integer)hWidths.get(0)).intValue();
				PdfArray widthArray = new PdfArray();
				// Codes inside the range whose character is unwanted or missing from the cmap get
				// the notdef width, so Widths always has LastChar - FirstChar + 1 entries.
				for (int i = firstChar; i <= lastChar; i++) {
					char c = charMap[i];
					if (widthChars != null && !widthChars.contains(new Character(c))) {
						widthArray.add(new PdfInteger(notDefWidth));
					} else {
						Integer glyphId = (Integer)unicodeToGid.get(new Character(c));
						if (glyphId == null) {
							widthArray.add(new PdfInteger(notDefWidth));
						} else {
							int width = ((Integer)hWidths.get(glyphId.intValue())).intValue();
							totalWidth += (long) width;
							definedGlyphs += 1L;
							widthArray.add(new PdfInteger(width));
						}
					}
				}
				fontDict.put("Widths", new HeadlessReference(widthArray));
				// avgCharWidth is a field that the descriptor code further down reads. Only glyphs
				// actually found count: widths 600, 700 and 500 give 1800 / 3 = 600, and none
				// found leaves -1, so AvgWidth is omitted.
				avgCharWidth = -1;
				if (definedGlyphs > 0L) {
					avgCharWidth = (int) (totalWidth / definedGlyphs);
				}
				descriptorParent = fontDict;
			} else {
				fontDict.put("Subtype", new PdfName("Type0"));
				fontDict.put("BaseFont", new PdfName(psFontName));
				fontDict.put("Encoding", new PdfName(embedSettings.getEncoding()));
				// The ToUnicode map is built from the program after subsetting, limited to subs
				// when subs is given.
				fontDict.put("ToUnicode", new HeadlessReference(buildToUnicodeStream(sfnt, subs)));
				
				PdfArray fontArray = new PdfArray();
				fontDict.put("DescendantFonts", new HeadlessReference(fontArray));
				PdfDictionary cidFont = new PdfDictionary();
				fontArray.insert(cidFont, 0);
				
				// Type0 Font Entries
				cidFont.put("Type", new PdfName("Font"));
				cidFont.put("Subtype", new PdfName("CIDFontType2"));
				cidFont.put("BaseFont", new PdfName(psFontName));
				
				if (embedSettings.isVertical()) {
					throw new PDFException("Vertical font not supported - yet...");
				}
				
				// buildCidWidths also sets the defaultWidth and avgCharWidth fields, which the
				// next lines and the descriptor code read, so it must run before them.
				PdfArray widthArray = buildCidWidths(numGlyphs, hWidths, unitsPerEm);
				// -1 means no width was shared by more than three glyphs; the program's missing
				// width then serves as DW.
				if (defaultWidth == -1) {
					defaultWidth = missingWidth;
				}
				cidFont.put("DW", new PdfInteger(defaultWidth));
				cidFont.put("W", new HeadlessReference(widthArray));
				
				CidSystemInfo encInfo = cidEncodings.get(embedSettings.getEncoding());
				PdfDictionary cidSystemInfo = new PdfDictionary();
				cidFont.put("CIDSystemInfo", new HeadlessReference(cidSystemInfo));
				cidSystemInfo.put("Ordering", new PdfString(encInfo.ordering));
				cidSystemInfo.put("Registry", new PdfString(encInfo.registry));
				cidSystemInfo.put("Supplement", new PdfInteger(encInfo.supplement));
				// Identity means each CID is used directly as a glyph id, which is why W and
				// ToUnicode above are keyed by glyph id.
				cidFont.put("CIDToGIDMap", new PdfName("Identity"));
				
				descriptorParent = cidFont;
			}
			
			
			// FontDescriptor
			PdfDictionary fontDesc = new PdfDictionary();
			descriptorParent.put("FontDescriptor", new HeadlessReference(fontDesc));
			
			fontDesc.put("Type", new PdfName("FontDescriptor"));
			fontDesc.put("FontName", new PdfName(psFontName));
			fontDesc.put("FontFamily", new PdfName(fontInfo.getFamilyName()));
			
			// A nonzero weight is written as is, and a weight of 700 or more also sets the bold
			// style flag returned on the font.
			int fontWeight = ((Integer)sfntlyClass.getMethod("getFontWeight", new Class[] {Object.class}).invoke(sfntlyClass, new Object[] {sfnt})).intValue();
			if (fontWeight >= 700) { bold = true; }
			if (fontWeight != 0) { fontDesc.put("FontWeight", new PdfInteger(fontWeight)); }
					
			fontDesc.put("FontBBox", new HeadlessReference(bbox));
			
			// Any nonzero italic angle, of either sign, marks the font italic for the Flags bit
			// and the style flags.
			Double italicAngle = (Double)sfntlyClass.getMethod("getItalicAngle", new Class[] {Object.class}).invoke(sfntlyClass, new Object[] {sfnt});
			fontDesc.put("ItalicAngle", new PdfNumber(italicAngle.doubleValue()));
			if (italicAngle.doubleValue() != 0.0) { italic = true; }
			
			// Flag bits: 1<<2 symbolic, 1<<5 non-symbolic, 1<<6 italic
			int flags;
			// symbolicFont is only ever false in this method, so Flags is 32, or 32 | 64 = 96 for
			// an italic font.
			if (symbolicFont) flags = 1<<2;
			else flags = 1<<5;			
			if (italic) flags |= 1<<6;
						
			fontDesc.put("Flags", new PdfInteger(flags));
			
			fontDesc.put("Ascent", new PdfInteger(ascent));
			
			Integer capHeight = new Integer(ascent);
			// -1 from the helper means no cap height or x-height was found. CapHeight then falls
			// back to the ascent, and XHeight is left out.
			int capH = ((Integer)sfntlyClass.getMethod("getCapHeight", new Class[] {Object.class, Integer.class}).invoke(sfntlyClass, new Object[] {sfnt, new Integer(unitsPerEm)})).intValue();
			if (capH != -1) { capHeight = new Integer(capH); }
			fontDesc.put("CapHeight", new PdfInteger(capHeight.intValue()));
			
			fontDesc.put("Descent", new PdfInteger(descent));
			
			fontDesc.put("StemV", new PdfInteger(0));
		
			int xHeight = ((Integer)sfntlyClass.getMethod("getXHeight", new Class[] {Object.class, Integer.class}).invoke(sfntlyClass, new Object[] {sfnt, new Integer(unitsPerEm)})).intValue();
			if (xHeight != -1) { fontDesc.put("XHeight", new PdfInteger(xHeight)); }
			
			// [optional] AvgWidth
			if (avgCharWidth >= 0) { fontDesc.put("AvgWidth", new PdfInteger(avgCharWidth)); }
				
			// [optional] MaxWidth
			if (maxWidth >= 0) { fontDesc.put("MaxWidth", new PdfInteger(maxWidth)); }

			// [optional] MissingWidth
			if (missingWidth > 0) {fontDesc.put("MissingWidth", new PdfInteger(missingWidth));}
			
			// The subset program is written out once. Length1 is the unfiltered byte count, and
			// the stream is filed as FontFile2 for both simple and CID fonts.
			ByteArrayOutputStream outStream = (ByteArrayOutputStream)sfntlyClass.getMethod("saveFontToStream", new Class[] {Object.class}).invoke(sfntlyClass, new Object[] {sfnt});
			PdfStream fontData = new PdfStream();
			fontData.put("Filter", new PdfName("FlateDecode"));
			fontData.setData(outStream.toByteArray());
			fontData.put("Length1", new PdfInteger(outStream.size()));
			outStream.close();
			fontDesc.put("FontFile2", new HeadlessReference(fontData));
			
			// A matching font already in the document is returned instead and receives the origin,
			// base name, family and style below.
			EmbeddedFont embeddedFont = getOrCreateFont(findMatchingFont(fontDict), fontDict);
			
			embeddedFont.setOrigin(EmbeddedFont.ORIGIN_EMBEDDED);

			embeddedFont.setBaseName(psFontName);
			embeddedFont.setFamily(fontInfo.getFamilyName());
			
			// style flags: 1 bold, 2 italic
			int flag = 0;
			// Style bits: 1 for bold, 2 for italic; a bold italic font gets 3.
			if (bold) flag =  flag | 1;
			if (italic) flag =  flag | 2;
			embeddedFont.setStyleFlags(flag);
			
			return embeddedFont;
		} catch (Exception e) {
			Logger.logError(e);
			// Every exception in the block, including the PDFExceptions thrown above for coverage
			// or vertical text, is logged and rethrown as a new PDFException with the same
			// message.
			throw new PDFException(e.getMessage(), e);
		}
	}
	
	/**
	 * Reads until end of stream in chunks of up to 65535 bytes and returns a new array. The stream
	 * is left open for the caller to close, as writeCMapEncoding does.
	 */
	public static byte[] readStream(InputStream stream) throws IOException {
		ByteArrayOutputStream bytes  = new ByteArrayOutputStream();
		
		int size = 65535;
		
		byte b[] = new byte[size];
		int read;
		while ((read = stream.read(b)) != -1) {
			bytes.write(b, 0, read);
		}
		bytes.flush();
		return bytes.toByteArray();
	}
	
	/**
	 * Holds the Length1, Length2 and Length3 values written onto an embedded Type1 program stream.
	 */
	public static class FontLengths {
		public int length1;
		public int length2;
		public int length3;
		
		public FontLengths(int len1, int len2, int len3) {
			length1 = len1;
			length2 = len2;
			length3 = len3;
		}
	}
	
	/**
	 * All four tables are keyed by lowercase Standard 14 name. Lookups elsewhere lowercase the
	 * name first, so "Times-Roman" finds "times-roman".
	 */
	private static Hashtable<String, QFont> std14Fonts;
	private static Hashtable<String, Integer> std14MissingWidths;
	private static Hashtable<String, Integer> std14Flags;
	private static Hashtable<String, FontLengths> std14Lengths;
	
	/*
	 * Length1 / Length2 / Length3 values of the bundled Std14 Type1 font programs.
	 */
	
	static {
		std14Fonts = new Hashtable<String, QFont>();
		std14Fonts.put("courier".toLowerCase(), QFontCourier.REGULAR);
		std14Fonts.put("courier-bold".toLowerCase(), QFontCourier.BOLD);
		std14Fonts.put("courier-oblique".toLowerCase(), QFontCourier.OBLIQUE);
		std14Fonts.put("courier-boldoblique".toLowerCase(), QFontCourier.BOLD_OBLIQUE);
		std14Fonts.put("helvetica".toLowerCase(), QFontHelvetica.REGULAR);
		std14Fonts.put("helvetica-bold".toLowerCase(), QFontHelvetica.BOLD);
		std14Fonts.put("helvetica-oblique".toLowerCase(), QFontHelvetica.OBLIQUE);
		std14Fonts.put("helvetica-boldoblique".toLowerCase(), QFontHelvetica.BOLD_OBLIQUE);
		std14Fonts.put("times-roman".toLowerCase(), QFontTimes.ROMAN);
		std14Fonts.put("times-bold".toLowerCase(), QFontTimes.BOLD);
		std14Fonts.put("times-italic".toLowerCase(), QFontTimes.ITALIC);
		std14Fonts.put("times-bolditalic".toLowerCase(), QFontTimes.BOLD_ITALIC);
		std14Fonts.put("symbol".toLowerCase(), QFontSymbol.REGULAR);
		std14Fonts.put("zapfdingbats".toLowerCase(), QFontZapfDingbats.REGULAR);
		
		std14MissingWidths = new Hashtable<String, Integer>();
		// Fallback widths written as MissingWidth when a Standard 14 program is embedded.
		std14MissingWidths.put("courier".toLowerCase(), new Integer(600));
		std14MissingWidths.put("courier-bold".toLowerCase(), new Integer(600));
		std14MissingWidths.put("courier-oblique".toLowerCase(), new Integer(600));
		std14MissingWidths.put("courier-boldoblique".toLowerCase(), new Integer(600));
		std14MissingWidths.put("helvetica".toLowerCase(), new Integer(278));
		std14MissingWidths.put("helvetica-bold".toLowerCase(), new Integer(278));
		std14MissingWidths.put("helvetica-oblique".toLowerCase(), new Integer(278));
		std14MissingWidths.put("helvetica-boldoblique".toLowerCase(), new Integer(278));
		std14MissingWidths.put("times-roman".toLowerCase(), new Integer(250));
		std14MissingWidths.put("times-bold".toLowerCase(), new Integer(250));
		std14MissingWidths.put("times-italic".toLowerCase(), new Integer(250));
		std14MissingWidths.put("times-bolditalic".toLowerCase(), new Integer(250));
		std14MissingWidths.put("symbol".toLowerCase(), new Integer(250));
		std14MissingWidths.put("zapfdingbats".toLowerCase(), new Integer(278));
		
		std14Flags = new Hashtable<String, Integer>();
		// Flag words use the bits listed in getAwtFontRef. For example, Courier's 33 is 32 + 1,
		// Times-Italic's 98 is 64 + 32 + 2, and Symbol and ZapfDingbats are 4.
		std14Flags.put("courier".toLowerCase(), new Integer(33));
		std14Flags.put("courier-bold".toLowerCase(), new Integer(33));
		std14Flags.put("courier-oblique".toLowerCase(), new Integer(97));
		std14Flags.put("courier-boldoblique".toLowerCase(), new Integer(97));
		std14Flags.put("helvetica".toLowerCase(), new Integer(32));
		std14Flags.put("helvetica-bold".toLowerCase(), new Integer(32));
		std14Flags.put("helvetica-oblique".toLowerCase(), new Integer(96));
		std14Flags.put("helvetica-boldoblique".toLowerCase(), new Integer(96));
		std14Flags.put("times-roman".toLowerCase(), new Integer(34));
		std14Flags.put("times-bold".toLowerCase(), new Integer(34));
		std14Flags.put("times-italic".toLowerCase(), new Integer(98));
		std14Flags.put("times-bolditalic".toLowerCase(), new Integer(98));
		std14Flags.put("symbol".toLowerCase(), new Integer(4));
		std14Flags.put("zapfdingbats".toLowerCase(), new Integer(4));
		
		std14Lengths = new Hashtable<String, FontLengths>();
		// Each entry is parsed from hexadecimal strings at class load and is read back by name
		// only through getStd14Lengths and embedStandardFont.
		std14Lengths.put("courier".toLowerCase(), new FontLengths(Integer.parseInt("380", 16), Integer.parseInt("53E7", 16), Integer.parseInt("219", 16)));
		std14Lengths.put("courier-bold".toLowerCase(), new FontLengths(Integer.parseInt("393", 16), Integer.parseInt("5390", 16), Integer.parseInt("219", 16)));
		std14Lengths.put("courier-oblique".toLowerCase(), new FontLengths(Integer.parseInt("3A1", 16), Integer.parseInt("5C69", 16), Integer.parseInt("219", 16)));
		std14Lengths.put("courier-boldoblique".toLowerCase(), new FontLengths(Integer.parseInt("3AF", 16), Integer.parseInt("59E3", 16), Integer.parseInt("219", 16)));
		std14Lengths.put("helvetica".toLowerCase(), new FontLengths(Integer.parseInt("38E", 16), Integer.parseInt("4FBA", 16), Integer.parseInt("219", 16)));
		std14Lengths.put("helvetica-bold".toLowerCase(), new FontLengths(Integer.parseInt("3B6", 16), Integer.parseInt("7075", 16), Integer.parseInt("219", 16)));
		std14Lengths.put("helvetica-oblique".toLowerCase(), new FontLengths(Integer.parseInt("3C2", 16), Integer.parseInt("910B", 16), Integer.parseInt("219", 16)));
		std14Lengths.put("helvetica-boldoblique".toLowerCase(), new FontLengths(Integer.parseInt("3D1", 16), Integer.parseInt("90B6", 16), Integer.parseInt("219", 16)));
		std14Lengths.put("times-roman".toLowerCase(), new FontLengths(Integer.parseInt("3A3", 16), Integer.parseInt("6065", 16), Integer.parseInt("219", 16)));
		std14Lengths.put("times-bold".toLowerCase(), new FontLengths(Integer.parseInt("3A2", 16), Integer.parseInt("9F1B", 16), Integer.parseInt("219", 16)));
		std14Lengths.put("times-italic".toLowerCase(), new FontLengths(Integer.parseInt("398", 16), Integer.parseInt("966D", 16), Integer.parseInt("219", 16)));
		std14Lengths.put("times-bolditalic".toLowerCase(), new FontLengths(Integer.parseInt("3BC", 16), Integer.parseInt("B547", 16), Integer.parseInt("219", 16)));
		std14Lengths.put("symbol".toLowerCase(), new FontLengths(Integer.parseInt("12AA", 16), Integer.parseInt("5D2E", 16), Integer.parseInt("219", 16)));
		std14Lengths.put("zapfdingbats".toLowerCase(), new FontLengths(Integer.parseInt("FEE", 16), Integer.parseInt("7409", 16), Integer.parseInt("219", 16)));
	}
	
	/**
	 * Set as side effects by embedFont and buildCidWidths and read later in the same embedFont
	 * call, so their values only hold between those steps.
	 */
	private int avgCharWidth;
	private int defaultWidth;
	
	/**
	 * These match the case labels in embedFont's coverage switch: 0 for no wanted character found,
	 * 1 for some missing, 2 for none missing.
	 */
	private static final int EMBED_NONE = 0;
	private static final int EMBED_SUBSET = 1;
	private static final int EMBED_FULL = 2;
	
	
	/**
	 * Builds a new embedded Type1 dictionary from the bundled program for the given index. Unlike
	 * embedStandardFont, it does not rewrite an existing dictionary.
	 */
	public EmbeddedFont embedStandard14(int fontIndex, EmbedOptions embedOpts, Set<Character> subset) throws PDFException, IOException {
		if (subset != null) { throw new PDFException("Subsetting not supported for embedded Std14 font. [1]"); }
		
		// Only WinAnsiEncoding passes, so the simple-encoding check that follows can never reject
		// anything here.
		if (!embedOpts.getEncoding().equals("WinAnsiEncoding")) { throw new PDFException("Std14 fonts can only embed with WinAnsiEncoding."); }
		String encoding = embedOpts.getEncoding();
		if (encoding != null && encoding.length() > 0) {
			if (!simpleEncodings.contains(encoding)) {
				throw new PDFException("Invalid encoding value");
			}
			
		}
		
		String psName = std14FontName(fontIndex);
			
		PdfDictionary fontDict = new PdfDictionary();

		fontDict.put("Type", new PdfName("Font"));

		fontDict.put("Subtype", new PdfName("Type1"));
		
		fontDict.put("BaseFont", new PdfName(psName));
		
		fontDict.put("FirstChar", new PdfInteger(0));
		fontDict.put("LastChar", new PdfInteger(255));
		// Symbol and ZapfDingbats keep their built-in encoding, although their widths are still
		// built for the WinAnsi name below.
		if (fontIndex != SYMBOL && fontIndex != ZAPF_DINGBATS) {
			fontDict.put("Encoding", new PdfName(encoding));
		}
		
		InputStream fontStream = null;
		try {
			// Any failure to open the bundled program becomes a PDFException naming the font. The
			// stream is closed after reading even if the read throws.
			fontStream = Std14Resources.openStream(psName);
		} catch (Exception e1) {
			if (Logger.isDebugEnabled()) { e1.printStackTrace(); }
			throw new PDFException("Error loading Std14 font resource: " + " " + psName);
		}
		
		byte[] data;
		try {
			data = StreamUtils.readStream(fontStream);
		} finally {
			if (fontStream != null) {
				try {
					fontStream.close();
				} catch (IOException e) {
					if (Logger.isDebugEnabled()) { e.printStackTrace(); }
				}
			}
		}
		
		
		PdfStream font = new PdfStream();
		font.put("Filter", new PdfName("FlateDecode"));
		font.setData(data);
		
		// Lengths are looked up by lowercase name. A missing entry leaves the stream without
		// Length1 to Length3 and only prints a note in debug mode.
		FontLengths lengths = getStd14Lengths(psName.toLowerCase(), data);
		if (lengths != null) {
			font.put("Length1", new PdfInteger(lengths.length1));
			font.put("Length2", new PdfInteger(lengths.length2));
			font.put("Length3", new PdfInteger(lengths.length3));
		} else {
			if (Logger.isDebugEnabled()) {
				System.out.println("No font lengths found for " + psName);
			}
		}
		
		
		// The bundled metrics are scaled to 1000 so ascent, descent and widths come out in
		// glyph-space units.
		QFont qfont = std14Fonts.get(psName.toLowerCase()).deriveFont(1000f);

		int ascent = qfont.getAscent();
		int descent = qfont.getDescent();
		
		// The widths array goes into the store as its own object, and its maximum becomes the
		// fallback right edge of the box.
		WidthTable widths = buildSimpleWidths(qfont, encoding);
		fontDict.put("Widths", document.getStore().add(widths.widths));
		int maxWidth = widths.maxWidth;
		
		int xMin = 0;
		int xMax = maxWidth;
		// As in registerEmbeddedFont, parsed program metrics replace the QFont ones. For example,
		// 1000 units per em with descender -212 gives descent 212 and a lower box edge of -212.
		try {
			FontProgram program = FontProgram.load(ByteBuffer.wrap(data), null);
			ascent = (int) Math.round(1000.0 * program.getAscender() / program.getUnitsPerEm());
			descent = -(int) Math.round(1000.0 * program.getDescender() / program.getUnitsPerEm());
			
			Rectangle bbox = program.getBBox();
			xMin = (int) Math.round(1000.0 * bbox.getMinX() / program.getUnitsPerEm());
			xMax = (int) Math.round(1000.0 * bbox.getMaxX() / program.getUnitsPerEm());
		} catch (Exception e) {
			Logger.logError(e);
		}
		
		// array containing bounding box for font
		PdfArray bboxArray = new PdfArray();
		bboxArray.add(new PdfInteger(xMin));
		bboxArray.add(new PdfInteger(-descent));
		bboxArray.add(new PdfInteger(xMax));
		bboxArray.add(new PdfInteger(ascent));
		
		PdfDictionary fontDescriptor = new PdfDictionary();
		fontDescriptor.put("Type", new PdfName("FontDescriptor"));
		fontDescriptor.put("Ascent", new PdfInteger(ascent));
		fontDescriptor.put("CapHeight", new PdfInteger(ascent));
		fontDescriptor.put("Descent", 	new PdfInteger(-descent));
		// Flags and MissingWidth come from the static tables by name. ItalicAngle is written as 0
		// and StemV as 1 for every font here.
		Integer flags = std14Flags.get(psName.toLowerCase());
		fontDescriptor.put("Flags", new PdfInteger(flags.intValue()));
		fontDescriptor.put("FontBBox", bboxArray);
		fontDescriptor.put("ItalicAngle", new PdfInteger(0));
		
		fontDescriptor.put("StemV", new PdfInteger(1));
		
		Integer missingWidth = std14MissingWidths.get(psName.toLowerCase());
		fontDescriptor.put("MissingWidth", new PdfInteger(missingWidth.intValue()));
		
		fontDict.put("Subtype", new PdfName("Type1"));
		fontDict.put("BaseFont", new PdfName(psName));
		fontDescriptor.put("FontName", new PdfName(psName));
		// The program stream and the descriptor are stored before matching, so they stay in the
		// store even when an existing equal font is returned.
		fontDescriptor.put("FontFile", document.getStore().add(font));
		
		fontDict.put("FontDescriptor", document.getStore().add(fontDescriptor));
		
		EmbeddedFont embeddedFont = getOrCreateFont(findMatchingFont(fontDict), fontDict);
		
		embeddedFont.setOrigin(EmbeddedFont.ORIGIN_EMBEDDED);
		
		return embeddedFont;
	}
	
	/**
	 * The data argument is not consulted; the result comes from the name table alone, and an
	 * unknown name gives null.
	 */
	public static FontLengths getStd14Lengths(String font, byte[] data) {
		FontLengths lengths = null;
		
		if (std14Lengths.containsKey(font)) {
			lengths = std14Lengths.get(font);
		}
		
		return lengths;
	}
	
	/**
	 * Pairs a widths array with its largest entry, so callers can write Widths and reuse the
	 * maximum as the box's right edge.
	 */
	private class WidthTable {
		public PdfArray widths;
		public int maxWidth;
		
		public WidthTable(PdfArray widths, int maxWidth) {
			this.widths = widths;
			this.maxWidth = maxWidth;
		}
	}
	
	/**
	 * Widths are read per code through QFont. The encoding name only matters for MacRoman, which
	 * limits the count to its char map's length, at most 256.
	 */
	private WidthTable buildSimpleWidths(QFont font, String encoding) {
		PdfArray widthArray = new PdfArray();
		
		int maxWidth = 0;
		
		if (!encoding.equals("MacRomanEncoding")) {
			for (int i=0; i < 256; i++) {
				int width = font.getWidth(i);
				widthArray.add(new PdfInteger(width));
				maxWidth = Math.max(maxWidth, width);
			}
		} else {
			// limit to the size of the MacRoman char map
			int numGlyphs = Math.min(256, MacRomanEncoding.getInstance().getCharMap().length);
			for (int i=0; i < numGlyphs; i++) {
				int charWidth = font.getWidth(i);
				widthArray.add(new PdfInteger(charWidth));
				maxWidth = Math.max(maxWidth, charWidth);
			}
		}
		return new WidthTable(widthArray, maxWidth);
	}
	
	/**
	 * Return Set of chars used in given text.
	 * 
	 * @param str
	 * @return the set, or null if the string is empty
	 */
	public static Set<Character> charSetOf(String str) {
		// Duplicates collapse, so "aab" gives {'a','b'}. A null str throws NullPointerException at
		// length().
		Set<Character> set = new HashSet<Character>();
		
		for (int i=0; i < str.length(); i++) {
			Character ch = new Character(str.charAt(i));
			if (!set.contains(ch)) {
				set.add(ch);
			}
		}
		
		// An empty string gives null rather than an empty set. That is the value embedFont treats
		// as "no subsetting".
		if (set.size() == 0) {
			set = null;
		}
		
		return set;
	}

	/**
	 * Determine the preferred simple encoding (given a set of chars).  First try WinAnsi, then
	 * MacRoman, in case no simple encoding is possible, use Identity-H CID-encoding.
	 * 
	 * @param chars
	 */
	public static String chooseEncoding(Set<Character> chars) {
		
		// WinAnsi is tried first, then MacRoman; any set neither fits gives Identity-H. An empty
		// set fits WinAnsi, because the fitting loop finds nothing missing.
		boolean winOk = fitsWinAnsi(chars);
		if (winOk) {
			return "WinAnsiEncoding";
		} else if (fitsMacRoman(chars)) {
			return "MacRomanEncoding";			
		}
		
		return "Identity-H";
	}
	
	/**
	 * Test if all characters are in the range U+F020 to U+F0FF.
	 * 
	 * @param chars
	 */
	public static boolean isPrivateUseOnly(Set<Character> chars) {
		// Stops at the first character outside U+F020..U+F0FF; an empty set returns true.
		boolean inPrivateRange = true;
		for (Iterator<Character> itr = chars.iterator(); itr.hasNext() && inPrivateRange;) {
			Character ch = itr.next();
			inPrivateRange = ch >= '\uf020' && ch <= '\uf0ff';
		}
		
		return inPrivateRange;
	}
	
	/**
	 * Return true if every character in the set
	 * is in the WinAnsi encoding.
	 * 
	 * NOTE: Currently we ignore undefined characters (by
	 * saying that they fit - even though they don't print).
	 *
	 * @param chars
	 */
	public static boolean fitsWinAnsi(Set<Character> chars) {
		
		// The char map is joined into one string so each wanted character costs a single indexOf.
		// The encoding's placeholders for undefined codes are part of that string.
		char[] charSet = WinAnsiEncoding.getInstance().getCharMap();
		
		String inSet = "";
		for (int i=0; i < charSet.length; i++) {
			inSet += charSet[i];
		}
		
		for (Iterator<Character> itr = chars.iterator(); itr.hasNext();) {
			char ch = itr.next();
			
			// No-break space is tested as a plain space, so it counts as fitting WinAnsi.
			if (ch == '\u00a0') {
				ch = ' ';
			}
			
			int index = inSet.indexOf(ch);
			if (index == -1) {
				return false;
			}
		}

		return true;
	}
	
	/**
	 * Return true if every character in the set
	 * is in the MacRoman encoding.
	 * 
	 * NOTE: Currently we ignore undefined characters (by
	 * saying that they fit - even though they don't print).
	 *
	 * @param chars
	 */
	public static boolean fitsMacRoman(Set<Character> chars) {
		
		char[] charSet = MacRomanEncoding.getInstance().getCharMap();
		
		String inSet = "";
		for (int i=0; i < charSet.length; i++) {
			inSet += charSet[i];
		}
		
		for (Iterator<Character> itr = chars.iterator(); itr.hasNext();) {
			char ch = itr.next();
			
			// U+00CA is tested as a plain space in the MacRoman check.
			if (ch == '\u00CA') {
				ch = ' ';
			}
			
			int index = inSet.indexOf(ch);
			if (index == -1) {
				return false;
			}
		}

		return true;
	}	
	
	/**
	 * Turns per-glyph widths into a CID W array for an Identity CIDToGIDMap. As side effects it
	 * sets avgCharWidth and defaultWidth, which embedFont reads next. With widths [0, 500, 500,
	 * 500, 500, 600, 0], glyph 6 is dropped, DW is 500, the average is 2600 / 5 = 520, and W is [0
	 * [0] 1 4 500 5 [600]].
	 */
	private PdfArray buildCidWidths(int numGlyphs, List<Integer> hWidths, int unitsPerEm) {
		long totalWidth = 0;
		int definedGlyphs = 0;

		avgCharWidth = -1;
				
		int lastUsedGlyph = -1;
	
		List ranges = new LinkedList();
		for (int i = 0; i < numGlyphs; i++) {
			int width = hWidths.get(i).intValue();
			GlyphRange r = new GlyphRange();
			r.first = i;
			r.last = r.first;
			r.width = width;
			ranges.add(r);
			
			// Only glyphs with positive width count toward the average and mark lastUsedGlyph.
			// Zero-width glyphs between them are kept in the ranges.
			if (width > 0) {
				lastUsedGlyph = i;
				
				definedGlyphs++;
				totalWidth += width;
			}
			
		}
		
		if (definedGlyphs > 0) {
			avgCharWidth = (int)(totalWidth / definedGlyphs);
		}
		
		// drop trailing glyphs without width
		while (((GlyphRange)ranges.get(ranges.size() - 1)).first > lastUsedGlyph) { ranges.remove(ranges.size() - 1); }
		
		int highestCount = -1;
		int dw = -1;
		
		Map widthMap = new HashMap();
		for (Iterator itr = ranges.iterator(); itr.hasNext();) {
			GlyphRange range = (GlyphRange)itr.next();
			
			Integer width = new Integer(range.width);
			int count;
			
			if (widthMap.containsKey(width)) {
				Integer currentCount = (Integer)widthMap.get(width);
				count = currentCount.intValue() + 1;
			} else {
				count = 1;
			}
			
			widthMap.put(width, new Integer(count));
			
			// Zero-width glyphs are counted in the map but can never become DW.
			if (count > highestCount && width.intValue() != 0) {
				highestCount = count;
				dw = width.intValue();
			}
		}
		
		// heuristic - only use DW if we have more than 3 glyphs with same width
		if (highestCount <= 3) {
			// Fewer than four glyphs sharing the top width gives -1, and embedFont then
			// substitutes the program's missing width.
			dw = -1;
		}
		
		// Unlike createFromAwtFont, glyphs at the default width are not removed here, so W still
		// lists every glyph up to lastUsedGlyph.
		defaultWidth = dw;
		
		GlyphRange lastRange = null;
		List gList = new LinkedList();
		
		// Adjacent glyphs of equal width merge into one range; glyphs 1 to 4 all at 500 become
		// [1-4:500].
		for (Iterator itr = ranges.iterator(); itr.hasNext();) {
			GlyphRange range = (GlyphRange)itr.next();
			
			if (lastRange == null) {
				// first range, so nothing to compare to ...
				lastRange = range;
			} else {
				if (range.first == lastRange.last + 1 && 
						range.width == lastRange.width) {
					lastRange.last = range.first;
				} else {
					gList.add(lastRange);	
					lastRange = range;
				}
			}
		}
		// add last range to list
		if (lastRange != null) {
			gList.add(lastRange);
			lastRange = null;
		}
		
		// Same encoding as the CID branch of createFromAwtFont: runs of single glyphs share an
		// array after their first CID, and longer ranges become first / last / width triples.
		PdfArray wArray = new PdfArray();
		
		// consecutive single-glyph ranges share one width array,
		// other ranges are written as first / last / width
		PdfArray dataArray = null;
		int lastKey = 0;
		
		for (Iterator itr = gList.iterator(); itr.hasNext();) {
			GlyphRange range = (GlyphRange)itr.next();
			
			boolean beenAdded = false;
			
			if (dataArray != null) {
				// extend current array if single-numbered glyph
				// continues it
				if (range.first == range.last &&
						range.first == lastKey + dataArray.size()) {
					dataArray.add(new PdfInteger(range.width));
					beenAdded = true;
				} else {
					wArray.add(new PdfInteger(lastKey));
					wArray.add(dataArray);
					dataArray = null;
				}
			} 
			
			if (!beenAdded) {
				if (range.first == range.last) {
					lastKey = range.first;
					
					dataArray = new PdfArray();
					dataArray.add(new PdfInteger(range.width));
				} else {
					wArray.add(new PdfInteger(range.first));
					wArray.add(new PdfInteger(range.last));
					wArray.add(new PdfInteger(range.width));
				}
			}
			
		}
		if (dataArray != null) {
			wArray.add(new PdfInteger(lastKey));
			wArray.add(dataArray);
		}
		
		
		return wArray;
	}
	
	/**
	 * Embed the font program for an existing, non-embedded font of the document.
	 * Standard 14 fonts are embedded from the bundled resources, other fonts
	 * from the matching locally installed font.
	 * 			
	 * @param embedFont
	 * @param chars - characters to subset to, or null
	 * @param options
	 */
	public void embedExisting(EmbeddedFont embedFont, Set<Character> chars, EmbedOptions options) throws PDFException {
		// Rewrites the given font's dictionary in place, with no new EmbeddedFont. Standard 14
		// names go to the bundled Type1 programs, and other names to a locally installed font
		// found by name and style.
		PdfDictionary fontDict = embedFont.getDictionary();
		
		// A dictionary Std14Resources already reports as standard is left untouched.
		if (Std14Resources.isStandard(fontDict)) {
			// is std 14 font
			return;
		}
		
		String baseName = embedFont.getBaseFontName();
		if (baseName == null) {
			throw new PDFException("BaseFont name not set in existing font.");
		}
		
		// Find Std14 equivalent font
		if (QFontFactory.getStandardFont(baseName) != null) { 
			// Names QFontFactory knows as standard are embedded from the bundled programs; the
			// chars set is not passed on, so no subsetting happens on this path.
			embedNamedStandard14(baseName, embedFont, options, null);
			return;
		}
		
		PdfDictionary fontDescriptor = null;
		
		PdfObject subType = fontDict.get("Subtype");
		// For Type0 the descriptor lives on the first descendant font. Other subtypes keep it on
		// the font dictionary itself.
		if (subType != null && subType.nameEquals("Type0")) {
			PdfArray descendants = (PdfArray)fontDict.get("DescendantFonts");
			PdfDictionary descendentFont = (PdfDictionary)descendants.get(0);
			fontDescriptor = (PdfDictionary)descendentFont.get("FontDescriptor");
		} else {
			// Type1 or TrueType
			fontDescriptor = (PdfDictionary)fontDict.get("FontDescriptor");
		}
		
		// Heuristics for picking up on the style of the font:
		// 1.  If the name ends with ",Bold", then bold
		// 2.  If the name ends with ",Italic", then italic
		// 3.  If the name ends with ",BoldItalic", then bold and italic
		// 4.  If the font descriptor has Italic flag set, then italic.  If the FontWeight tag is >= 600 then bold
		boolean bold = false;
		boolean italic = false;
		
		String psName = baseName;
		// Suffixes are tested in the order Bold, Italic, BoldItalic. ",BoldItalic" does not end
		// with ",Italic", so "Arial,BoldItalic" reaches the third test and yields "Arial", bold
		// and italic.
		if (baseName.endsWith(",Bold")) {
			bold = true;
			psName = baseName.substring(0, baseName.length() - ",Bold".length());
		} else if (baseName.endsWith(",Italic")) {
			italic = true;
			psName = baseName.substring(0, baseName.length() - ",Italic".length());
		} else if (baseName.endsWith(",BoldItalic")) {
			bold = true;
			italic = true;
			psName = baseName.substring(0, baseName.length() - ",BoldItalic".length());
		} else if (fontDescriptor != null) {
			// Without a suffix, bit 64 of Flags means italic, and a FontWeight of 600 or more
			// means bold; a missing weight counts as 400.
			int flags = ColorUtil.toInt(fontDescriptor.get("Flags"));
			if ((flags & (1<<6)) > 0) {
				italic = true;
			}
			
			int weight = ColorUtil.toInt(fontDescriptor.get("FontWeight"), 400);
			if (weight >= 600) {
				bold = true;
			}
		}
		
		
		// The stripped name and the style flags choose the local font file; no match aborts before
		// the dictionary is touched.
		LocalFontInfo localFont = LocalFonts.findLocalFontInfo(psName, bold, italic);
		if (localFont == null) {
			throw new PDFException("Could not locate file for system font embedding.");
		}
		
		embedSystemFont(localFont, embedFont, options, chars);
	}


	private void embedSystemFont(LocalFontInfo localFont, EmbeddedFont embedFont, EmbedOptions options, Set<Character> chars) throws PDFException {
		// Permission checks and encoding validation run before anything is changed, so a refusal
		// leaves the existing dictionary intact.
		if (!localFont.getAllowEmbed()) { throw new PDFException("Embedding not allowed for this font."); }
		if (localFont.getEmbedBitmapOnly()) { throw new PDFException("Bitmap-only embedding not supported."); }

		EmbedOptions embedOpts;
		if (options == null) {
			embedOpts = new EmbedOptions();
 		} else {
			embedOpts = options;
		}
		
		// The existing dictionary's own Subtype and Encoding decide CID versus simple and which
		// encoding to keep; chars only decides subsetting.
		EmbedSettings settings = buildEncodingInfo(embedFont, embedOpts, chars);
		if (settings.hasError()) {
			throw new PDFException(settings.getError());
		}
		
		try {
			// ensureSfntlyLoaded must run before the first reflective call, which is the
			// subsetFont or getUnitsPerEm call below.
			Object sfnt = localFont.getSFNT(false);

			ensureSfntlyLoaded();
			
			// Subsetting here always passes false for keeping glyph names, unlike embedFont, which
			// uses the caller's keepNames option.
			if (chars != null) {
				sfnt = sfntlyClass.getMethod("subsetFont", new Class[] {Object.class, Boolean.class, Set.class})
						.invoke(sfntlyClass, new Object[] {sfnt, new Boolean(false), chars});
			}
			
			int unitsPerEm = ((Integer)sfntlyClass.getMethod("getUnitsPerEm", new Class[] {Object.class}).invoke(sfntlyClass, new Object[] {sfnt})).intValue();
			Rectangle fontBBox = (Rectangle)sfntlyClass.getMethod("getFontBBox", new Class[] {Object.class}).invoke(sfntlyClass, new Object[] {sfnt});
			PdfArray bbox = new PdfArray();
			bbox.add(new PdfInteger((int)fontBBox.getMinX()));
			bbox.add(new PdfInteger((int)fontBBox.getMinY()));
			bbox.add(new PdfInteger((int)fontBBox.getMaxX()));
			bbox.add(new PdfInteger((int)fontBBox.getMaxY()));
			
			
			// Font ascender and descender
			int ascent = ((Integer)sfntlyClass.getMethod("getAscent", new Class[] {Object.class, Integer.class}).invoke(sfntlyClass, new Object[] {sfnt, new Integer(unitsPerEm)})).intValue();
			int descent = ((Integer)sfntlyClass.getMethod("getDescent", new Class[] {Object.class, Integer.class}).invoke(sfntlyClass, new Object[] {sfnt, new Integer(unitsPerEm)})).intValue();
			int maxWidth = ((Integer)sfntlyClass.getMethod("getMaxWidth", new Class[] {Object.class, Integer.class}).invoke(sfntlyClass, new Object[] {sfnt, new Integer(unitsPerEm)})).intValue();
			int numGlyphs = ((Integer)sfntlyClass.getMethod("getNumGlyphs", new Class[] {Object.class}).invoke(sfntlyClass, new Object[] {sfnt})).intValue();
			int missingWidth = ((Integer)sfntlyClass.getMethod("getMissingWidth", new Class[] {Object.class, Integer.class}).invoke(sfntlyClass, new Object[] {sfnt, new Integer(unitsPerEm)})).intValue();
			List hWidths = (List)sfntlyClass.getMethod("getHWidths", new Class[] {Object.class, Integer.class, Integer.class}).invoke(sfntlyClass, new Object[] {sfnt, new Integer(unitsPerEm), new Integer(numGlyphs)});
			
			// Glyph width of notdef glyph - use for MissingWidth
			int notDefWidth = ((Integer)hWidths.get(0)).intValue();
			int widthOfDefined = notDefWidth;
			int avgWidth = -1;

			String psFontName = localFont.getPSName();
			
			// Unlike embedFont, the random six-letter prefix is not checked against the document's
			// other fonts here.
			if (settings.isSubset()) {
				String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
				Random random = new Random();
				String fontName = "";
				
				for (int i = 1; i <= 6; i++) {
					int ndx = random.nextInt(26);
					fontName += letters.substring(ndx, ndx+1);
				}
				
				psFontName = fontName + "+" + psFontName;
			}
			
			PdfDictionary fontDict = embedFont.getDictionary();
			
			// Clearing empties the dictionary in place, so every page that refers to it sees the
			// rebuilt font. Any entry not rewritten below is gone, ToUnicode included.
			fontDict.clear();			
			
			fontDict.put("Type", new PdfName("Font"));
			
			PdfStream fontStream = null;
			GlyphTable glyphTable = null;
			
			// the dictionary that receives the FontDescriptor
			PdfDictionary descriptorParent;
			
			if (settings.isCid()) {
				CidSystemInfo encInfo = cidEncodings.get(settings.getEncoding());
				
				glyphTable = new GlyphTable(sfntlyClass, sfnt, encInfo, chars, settings.getEncoding());
				
				fontDict.put("Subtype", new PdfName("Type0"));
				
				fontDict.put("BaseFont", new PdfName(psFontName));
				
				// Identity CMaps are named directly. Other CMaps are embedded as streams by
				// writeCMapEncoding, which reads a bundled resource and fails on unknown names.
				if (settings.getEncoding().startsWith("Identity-")) {
					fontDict.put("Encoding", new PdfName(settings.getEncoding()));
				} else {
					writeCMapEncoding(fontDict, settings.getEncoding());
				}

				// The dictionary was just cleared, so DescendantFonts is absent here and a fresh
				// array is added to the store.
				PdfArray fontArray = (PdfArray)fontDict.get("DescendantFonts");
				if (fontArray == null) {
					fontArray = new PdfArray();
					fontDict.put("DescendantFonts", document.getStore().add(fontArray));
				}
				
				
				// Make sure we are editing the first font in the array
				PdfDictionary cidFont = null;
				if (fontArray.size() == 0) {
					cidFont = new PdfDictionary();
					fontArray.insert(cidFont, 0);
				} else {
					cidFont = (PdfDictionary)fontArray.get(0);
					cidFont.clear();
				}
		
				// Type0 Font Entries
				cidFont.put("Type", new PdfName("Font"));
				
				cidFont.put("Subtype", new PdfName("CIDFontType2"));
				
				cidFont.put("BaseFont", new PdfName(psFontName));
					
				PdfDictionary cidSystemInfo = new PdfDictionary();
				cidFont.put("CIDSystemInfo", cidSystemInfo);
				cidSystemInfo.put("Ordering", new PdfString(encInfo.ordering));
				cidSystemInfo.put("Registry", new PdfString(encInfo.registry));
				cidSystemInfo.put("Supplement", new PdfInteger(encInfo.supplement));
					
				// The CID-to-glyph table is stored as a stream of two big-endian bytes per CID
				// from 0 to maxGid. For example, CID 3 with glyph 0x0125 writes 0x01 and 0x25 at
				// offsets 6 and 7, and unmapped CIDs get 0x0000.
				SortedMap codeToGid = glyphTable.getCodeToGid();
				int maxGid = glyphTable.getMaxGid();

				// two bytes (big endian) glyph id per CID
				byte[] cidToGid = new byte[2 * (maxGid + 1)];
				
				for (int cid = 0; cid <= maxGid; cid++) {
					if (!codeToGid.containsKey(new Integer(cid))) {
						cidToGid[2 * cid] = 0;
						cidToGid[2 * cid + 1] = 0;
					} else {
						int gid = ((Integer)codeToGid.get(new Integer(cid))).intValue();
						// Only the low 16 bits of each glyph id are written, which is the whole
						// range a two-byte entry can hold.
						cidToGid[2 * cid] = (byte)((gid & 0xff00) >> 8);
						cidToGid[2 * cid + 1] = (byte)(gid & 0xff);
					}
				}
					
				PdfStream cidToGidStream = new PdfStream();
				cidToGidStream.put("Filter", new PdfName("FlateDecode"));
				cidToGidStream.setData(cidToGid);
				cidFont.put("CIDToGIDMap", document.getStore().add(cidToGidStream));
	
				if (settings.isVertical()) {
					throw new PDFException("Vertical font not supported - yet...");
				}
					
				PdfArray widthArray = glyphTable.getWidths();
					
				cidFont.put("W", document.getStore().add(widthArray));
					
				avgWidth = glyphTable.getAvgWidth();
				int dw = glyphTable.getDefaultWidth();
				
				// A GlyphTable default of -1 falls back to the program's missing width, the same
				// rule embedFont applies.
				if (dw == -1) { dw = missingWidth; }
				
				cidFont.put("DW", new PdfInteger(dw));
				
				descriptorParent = cidFont;
			} else {
				
				// The range defaults to the full 0..255 and is narrowed to the codes of the wanted
				// characters only when the lowest is below the highest. A one-character subset
				// such as {'A'} therefore keeps 0..255.
				int firstChar = 0;
				int lastChar = 255;				
				if (settings.isSubset()) {
					PdfEncoding encoding = PdfEncoding.getEncoding(settings.getEncoding());
										
					int minFirstChar = 256;
					int maxLastChar = -1;
					for (Iterator<Character> itr = chars.iterator(); itr.hasNext();) {
						char c = itr.next();
						
						int code = encoding.toCode(c);
						if (code < minFirstChar) {
							minFirstChar = code;
						}
						if (code > maxLastChar) {
							maxLastChar = code;
						}
					}
					if (minFirstChar < maxLastChar) {
						firstChar = minFirstChar;
						lastChar = maxLastChar;
					}
				}

				fontDict.put("BaseFont", new PdfName(psFontName));
				fontDict.put("Subtype", new PdfName("TrueType"));
				fontDict.put("FirstChar", new PdfInteger(firstChar));
				fontDict.put("LastChar", new PdfInteger(lastChar));
				if (!settings.isSubset()) {
					fontDict.put("Encoding", new PdfName(settings.getEncoding()));
				} else {
					fontDict.put("Encoding", new PdfName(settings.getEncoding()));
				}
				
				PdfEncoding encoding = PdfEncoding.getEncoding(settings.getEncoding());
				char[] charMap = encoding.getCharMap();
				Map unicodeToGid = (Map)sfntlyClass.getMethod("getUnicodeCMapTable", new Class[] {Object.class}).invoke(sfntlyClass, new Object[] {sfnt});				
				PdfArray widthArray = new PdfArray();
				for (int i = firstChar; i <= lastChar; i++) {
					char c = charMap[i];
					
					int width = -1;
					// The width priority is: an unwanted character, U+FFFD or a character missing
					// from the cmap gives the notdef width; otherwise the glyph's width from
					// hWidths.
					if (settings.isSubset() && !chars.contains(new Character(c))) {
						width = notDefWidth;
					} else if (c == 0xFFFD) {
						width = notDefWidth;
					} else if (unicodeToGid.containsKey(new Character(c))) {
						Integer glyphId = (Integer)unicodeToGid.get(new Character(c));
						width = ((Integer)hWidths.get(glyphId.intValue())).intValue();
					} else {
						width = notDefWidth;
					}
					widthArray.add(new PdfInteger(width));
				}
				
				// The simple path leaves avgWidth at -1, so AvgWidth is omitted from this
				// descriptor.
				fontDict.put("Widths", document.getStore().add(widthArray));
				
				descriptorParent = fontDict;
			}

			
			// FontDescriptor
			PdfDictionary fontDesc = new PdfDictionary();
			descriptorParent.put("FontDescriptor", document.getStore().add(fontDesc));
			
			fontDesc.put("Type", new PdfName("FontDescriptor"));
			fontDesc.put("FontName", new PdfName(psFontName));
			fontDesc.put("FontFamily", new PdfName(localFont.getFamilyName()));
			
			// Flags, ItalicAngle and StemV are fixed at 32, 0 and 0 here whatever the font's
			// style; CapHeight copies the ascent.
			fontDesc.put("Flags", new PdfInteger(32));
					
			fontDesc.put("FontBBox", bbox);
			
			fontDesc.put("ItalicAngle", new PdfInteger(0));
			fontDesc.put("Ascent", new PdfInteger(ascent));
			fontDesc.put("Descent", new PdfInteger(-descent));
			fontDesc.put("CapHeight", new PdfInteger(ascent));
			
			fontDesc.put("StemV", new PdfInteger(0));
				
			// [optional] AvgWidth
			if (avgWidth >= 0) { fontDesc.put("AvgWidth", new PdfInteger(avgWidth)); }
					
			// [optional] MaxWidth
			if (maxWidth >= 0) { fontDesc.put("MaxWidth", new PdfInteger(maxWidth)); }
	
			// [optional] MissingWidth
			if (missingWidth > 0) {fontDesc.put("MissingWidth", new PdfInteger(missingWidth));}
				
			// The CIDSet is written only after the descriptor is on the first descendant, because
			// writeCidSet finds it through fontDict.
			if (settings.isCid()) {
				writeCidSet(fontDict, glyphTable);
			}
				
			ByteArrayOutputStream outStream = (ByteArrayOutputStream)sfntlyClass.getMethod("saveFontToStream", new Class[] {Object.class}).invoke(sfntlyClass, new Object[] {sfnt});
			PdfStream fontData = new PdfStream();
			fontData.put("Filter", new PdfName("FlateDecode"));
			fontData.setData(outStream.toByteArray());
			fontData.put("Length1", new PdfInteger(outStream.size()));
			outStream.close();
			// The subset program is saved and stored as FontFile2 for both CID and simple fonts,
			// with Length1 set to its unfiltered size.
			fontDesc.put("FontFile2", document.getStore().add(fontData));
				
			embedFont.setOrigin(EmbeddedFont.ORIGIN_EMBEDDED);			
		} catch (Exception e) {
			Logger.logError(e);
			throw new PDFException("Error embedding system font.", e);
		}
	}
	
	private void embedNamedStandard14(String baseName, EmbeddedFont embedFont, EmbedOptions options, Set<Character> subset) throws PDFException {
		// Always called with a null subset from embedExisting, so the check only guards other
		// callers.
		if (subset != null) { throw new PDFException("Subsetting not currently supported for embedding Std14 font. [2]"); }
		
		PdfFont font = embedFont.getPdfFont();
		
		// A simple font whose encoding has a Differences array is refused, since the bundled
		// widths follow the base encoding only.
		if (hasCustomDifferences(font)) {
			String message = "Font " + font.getBaseName() + " is not embedded.";
			System.out.println(message + " Unsupported font encoding - contains differences.");
			throw new PDFException(" Unsupported font encoding - contains differences.");
		}
		
		embedStandardFont(font);
	}


	private boolean hasCustomDifferences(PdfFont font) {
		boolean customDifferences = false;

		// Only simple fonts can carry differences; Type0 and other font kinds always pass.
		if (font instanceof SimplePdfFont) {
			PdfEncoding pdfEncoding = ((SimplePdfFont) font).getEncoding();
			if (pdfEncoding != null && pdfEncoding.hasDifferences()) {
				customDifferences = true;
			}
		}
		
		return customDifferences;
	}
	
	public void embedStandardFont(PdfFont pdfFont) throws PDFException {
		// The dictionary is resolved and rewritten in the store that already holds it. New
		// sub-objects go into that same store, not necessarily document.getStore().
		ObjectStore objectStore = pdfFont.getDictionary().getStore();
		PdfDictionary fontDict = (PdfDictionary)pdfFont.getDictionary().resolve();
			
		String baseName = pdfFont.getBaseName();
		
		InputStream fontStream = null;
		byte[] data = null;
		try {
			// Any failure opening or reading the bundled program is wrapped in a PDFException, and
			// the stream is closed in finally.
			fontStream = Std14Resources.openStream(baseName);
			data = StreamUtils.readStream(fontStream);
		} catch (Exception e) {
			throw new PDFException("wrapped exception", e);
		} finally {
			if (fontStream != null) {
				try {
					fontStream.close();
				} catch (IOException e) {
					if (Logger.isDebugEnabled()) { e.printStackTrace(); }
				}
			}
		}
		
		
		PdfStream font = new PdfStream();
		font.put("Filter", new PdfName("FlateDecode"));
		font.setData(data);
		
		FontLengths lengths = std14Lengths.get(baseName.toLowerCase());
		if (lengths != null) {
			font.put("Length1", new PdfInteger(lengths.length1));
			font.put("Length2", new PdfInteger(lengths.length2));
			font.put("Length3", new PdfInteger(lengths.length3));
		} else {
			if (Logger.isDebugEnabled()) {
				System.out.println("No font lengths found for " + baseName);
			}
		}	
		
		
		QFont qfont = std14Fonts.get(baseName.toLowerCase()).deriveFont(1000f);

		int ascent = qfont.getAscent();
		int descent = qfont.getDescent();
		
		// Widths follow the font's own encoding when it is MacRoman, and plain codes otherwise;
		// the entry is replaced by a fresh stored array.
		WidthTable widths = buildFontWidths(qfont, pdfFont);
		fontDict.put("Widths", objectStore.add(widths.widths));
		
		// Update first/last char
		fontDict.put("FirstChar", new PdfInteger(0));
		fontDict.put("LastChar", new PdfInteger(255));

		// The Name entry is removed while FirstChar, LastChar, Widths and, through
		// setSimpleFontNames, Subtype and BaseFont are overwritten. Encoding and any other entries
		// keep their old values.
		fontDict.remove("Name");

		
		int xMin = 0;
		int xMax = widths.maxWidth;
		// Program metrics replace the QFont values when parsing succeeds, by the same scaling to
		// 1000 as in embedStandard14.
		try {
			FontProgram program = FontProgram.load(ByteBuffer.wrap(data), null);
			ascent = (int) Math.round(1000.0 * program.getAscender() / program.getUnitsPerEm());
			descent = -(int) Math.round(1000.0 * program.getDescender() / program.getUnitsPerEm());
			
			Rectangle bbox = program.getBBox();
			xMin = (int) Math.round(1000.0 * bbox.getMinX() / program.getUnitsPerEm());
			xMax = (int) Math.round(1000.0 * bbox.getMaxX() / program.getUnitsPerEm());
		} catch (Exception e) {
			Logger.logError(e);
		}
		
		// array containing bounding box for font
		PdfArray bboxArray = new PdfArray();
		bboxArray.add(new PdfInteger(xMin));
		bboxArray.add(new PdfInteger(-descent));
		bboxArray.add(new PdfInteger(xMax));
		bboxArray.add(new PdfInteger(ascent));
		
		PdfDictionary fontDescriptor = new PdfDictionary();
		fontDescriptor.put("Type", new PdfName("FontDescriptor"));
		fontDescriptor.put("Ascent", new PdfInteger(ascent));
		fontDescriptor.put("CapHeight", new PdfInteger(ascent));
		fontDescriptor.put("Descent", 	new PdfInteger(-descent));
		Integer flags = std14Flags.get(baseName.toLowerCase());
		fontDescriptor.put("Flags", new PdfInteger(flags.intValue()));
		fontDescriptor.put("FontBBox", bboxArray);
		fontDescriptor.put("ItalicAngle", new PdfInteger(0));
		fontDescriptor.put("StemV", new PdfInteger(1));
		Integer missingWidth = std14MissingWidths.get(baseName.toLowerCase());
		fontDescriptor.put("MissingWidth", new PdfInteger(missingWidth.intValue()));
		
		// The program stream is stored first so the descriptor can point at it, then the
		// descriptor is stored and linked into the font.
		setSimpleFontNames(fontDict, baseName, fontDescriptor, objectStore.add(font));
		
		fontDict.put("FontDescriptor", objectStore.add(fontDescriptor));
	}


	/**
	 * Sets Type1 and the same base name on both font and descriptor, and links the program as
	 * FontFile, the entry used for Type1 programs.
	 */
	private void setSimpleFontNames(PdfDictionary fontDict, String baseName, PdfDictionary fontDescriptor, PdfReference fontFileRef) {
		fontDict.put("Subtype", new PdfName("Type1"));
		fontDict.put("BaseFont", new PdfName(baseName));
		
		fontDescriptor.put("FontName", new PdfName(baseName));
		fontDescriptor.put("FontFile", fontFileRef);
	}
	
	
	private WidthTable buildFontWidths(QFont font, PdfFont pdfFont) {
		PdfArray widthArray = new PdfArray();
		
		int maxWidth = 0;

		// For MacRoman fonts each code is first mapped to its Unicode character, so the width
		// matches the glyph the code shows. Other fonts are measured by code, 256 entries in all.
		if (pdfFont instanceof SimplePdfFont && ((SimplePdfFont)pdfFont).getEncoding() instanceof MacRomanEncoding) {
			// Use MacRoman Encoding and character widths
			char[] charMap = ((SimplePdfFont)pdfFont).getEncoding().getCharMap();
			int numGlyphs = Math.min(256, charMap.length);
			for (int i=0; i < numGlyphs; i++) {
				char unicodeChar = charMap[i];
				int charWidth = font.getWidth(unicodeChar);
				widthArray.add(new PdfInteger(charWidth));
				maxWidth = Math.max(maxWidth, charWidth);
			}
		} else {
			for (int i=0; i < 256; i++) {
				int width = font.getWidth(i);
				widthArray.add(new PdfInteger(width));
				maxWidth = Math.max(maxWidth, width);
			}
		}
		
		return new WidthTable(widthArray, maxWidth);
	}
	
	/**
	 * Build a GlyphTable for the embedded font program of the given font dictionary.
	 * @throws PDFException 
	 */
	public GlyphTable buildGlyphTable(PdfDictionary fontDict) throws PDFException {
		// Finds the descriptor, loads its embedded TrueType or OpenType program through the helper
		// and wraps it in a GlyphTable for CID bookkeeping; face index 0 is always used.
		PdfDictionary fontDescriptor = null;
		
		PdfObject subType = fontDict.get("Subtype");
		
		if (subType != null && subType.nameEquals("Type0")) {
			PdfArray descendants = (PdfArray)fontDict.get("DescendantFonts");
			PdfDictionary descendentFont = (PdfDictionary)descendants.get(0);
			fontDescriptor = (PdfDictionary)descendentFont.get("FontDescriptor");
		} else {
			// Type1 or TrueType
			fontDescriptor = (PdfDictionary)fontDict.get("FontDescriptor");
		}
		
		
		ensureSfntlyLoaded();
		// FontFile2 is preferred. A FontFile3 stream is accepted only when its Subtype is
		// OpenType, so bare CFF programs are refused.
		PdfStream fontData = (PdfStream)fontDescriptor.get("FontFile2");
		if (fontData == null) {
			// Try 'OpenType'
			fontData = (PdfStream)fontDescriptor.get("FontFile3");
			
			if (!fontData.get("Subtype").asString().equals("OpenType")) {
				throw new PDFException("Cannot determine CIDSet for font type.");
			}
		}
		InputStream stream = fontData.getDecodedStream();
		
		Object sfnt = null;
		try {
			// A failure inside the helper is unwrapped, so the PDFException carries the helper's
			// own message and cause.
			sfnt = sfntlyClass.getMethod("loadFont", new Class[] {InputStream.class, Integer.class, Boolean.class})
					.invoke(sfntlyClass, new Object[] {stream, new Integer(0), new Boolean(true)});
		} catch (InvocationTargetException e) {
			Throwable target = e.getTargetException();
			throw new PDFException(target.getMessage(), target);
		} catch (Exception e) {
			throw new PDFException("Exception loading embedded font:  " + e.getMessage(), e);
		}
		
		// Try to find Unicode Table
		try {
			// The result is discarded; the call only proves the program has a Unicode cmap before
			// the GlyphTable is built.
			sfntlyClass.getMethod("getUnicodeCMapTable", new Class[] {Object.class}).invoke(sfntlyClass, new Object[] {sfnt});
		} catch (InvocationTargetException e) {
			Throwable target = e.getTargetException();
			throw new PDFException(target.getMessage(), target);
		} catch (Exception e) {
			throw new PDFException("No Unicode 'cmap' table in embedded font: " + e.getMessage(), e);
		}
		
		String encoding = "";
		// The encoding name comes from a name entry or from the CMapName of an embedded CMap
		// dictionary; anything else leaves the empty string.
		PdfObject encodingObj = fontDict.get("Encoding");
		if (encodingObj instanceof PdfName) {
			encoding = ((PdfName)encodingObj).asString();
		} else if (encodingObj instanceof PdfDictionary) {
			encoding = ((PdfDictionary)encodingObj).get("CMapName").asString();
		}
		
		// Names outside cidEncodings, such as simple encodings, pass a null system info to
		// GlyphTable.
		CidSystemInfo cidInfo = cidEncodings.get(encoding);
		
		try {
			return new GlyphTable(sfntlyClass, sfnt, cidInfo, null, encoding);
		} catch (Exception e) {
			throw new PDFException("Error building glyphTable: " + e.getMessage(), e);
		}
	}
	
	/**
	 * Writes one bit per CID up to the table's maximum glyph id, setting the bits of CIDs found in
	 * getUsedCodes, and stores the result on the descriptor as CIDSet.
	 */
	public void writeCidSet(PdfDictionary fontDict, GlyphTable glyphTable) throws PDFException, IOException {
		PdfDictionary fontDescriptor = null;
		PdfObject subType = fontDict.get("Subtype");
		
		if (subType != null && subType.nameEquals("Type0")) {
			PdfArray descendants = (PdfArray)fontDict.get("DescendantFonts");
			PdfDictionary descendentFont = (PdfDictionary)descendants.get(0);
			fontDescriptor = (PdfDictionary)descendentFont.get("FontDescriptor");
		} else {
			// Type1 or TrueType
			fontDescriptor = (PdfDictionary)fontDict.get("FontDescriptor");
		}
		
		Set actualCodes = glyphTable.getUsedCodes();
		
		// one bit per CID, most significant bit first
		int numBytes = (int)Math.ceil((glyphTable.getMaxGid() + 1) / 8.0);
		// Bits are packed most significant first. With maxGid 9 and used codes {0, 2, 9}, two
		// bytes are written: 0xA0 (bits for 0 and 2) and 0x40 (bit for 9).
		byte[] cidSet = new byte[numBytes];		
		
		int code = 0;
		
		for (int i = 0; i < numBytes; i++) {
			int bitmap = 0;
			
			// Each pass shifts in one bit, so after eight passes the first CID of the byte sits in
			// the top bit.
			for (int bit = 0; bit <= 7; bit++) {
				if (actualCodes.contains(new Integer(code))) {
					bitmap = (bitmap << 1) + 1;
				} else {
					bitmap = bitmap << 1;
				}
				
				code++;
			}
			
			cidSet[i] = (byte)(bitmap & 0xff);
		}
		
		PdfStream cidSetStream = new PdfStream();
		cidSetStream.put("Filter", new PdfName("FlateDecode"));
		cidSetStream.setData(cidSet);
		
		fontDescriptor.put("CIDSet", document.getStore().add(cidSetStream));
	}
	
	public void writeCMapEncoding(PdfDictionary fontDict, String encoding) throws PDFException, IOException {
		// CMap files are read from /cmaps/ on the class path by their exact name; a missing
		// resource raises PDFException before any stream is built.
		InputStream cmapStream = getClass().getResourceAsStream("/cmaps/" + encoding);
		if (cmapStream == null) {
			throw new PDFException("Invalid CMap name: " + encoding);
		}
		
		PdfStream cidEncStream = new PdfStream();
		cidEncStream.put("Filter", new PdfName("FlateDecode"));
		try {
			// The stream is closed even when reading fails.
			cidEncStream.setData(readStream(cmapStream));
		} finally {
			cmapStream.close();
		}
		cidEncStream.put("Type", new PdfName("CMap"));
		cidEncStream.put("CMapName", new PdfName(encoding));
		PdfDictionary cidSystemInfo = new PdfDictionary();
		cidEncStream.put("CIDSystemInfo", cidSystemInfo);
		
		// Registry, ordering and supplement come from cidEncodings, so they match the entries
		// written on the descendant font.
		CidSystemInfo cidSystemData = cidEncodings.get(encoding);
		cidSystemInfo.put("Registry", new PdfString(cidSystemData.registry));
		cidSystemInfo.put("Ordering", new PdfString(cidSystemData.ordering));
		cidSystemInfo.put("Supplement", new PdfInteger(cidSystemData.supplement));
		
		// Replaces any earlier Encoding, including a plain CMap name, with a reference to the
		// stored CMap stream.
		fontDict.put("Encoding", document.getStore().add(cidEncStream));
	}
	
	
	/**
	 * Returns 2 when every character maps to a glyph and 1 when some do and some do not. It
	 * returns 0 only when none map and the set is non-empty; an empty set gives 2.
	 */
	private int countCoverage(Object sfnt, Set<Character> chars) throws PDFException, Exception {
		Map unicodeMap = (Map)sfntlyClass.getMethod("getUnicodeCMapTable", new Class[] {Object.class}).invoke(sfntlyClass, new Object[] {sfnt});
		
		
		boolean found = false;
		boolean missing = false;
		
		for (Iterator<Character> itr = chars.iterator(); itr.hasNext();) {
			char ch = itr.next();

			// A null result or a glyph id of 0xFDFF both count as missing.
			Integer gid = (Integer)unicodeMap.get(ch);
			if ((gid == null) || (gid.intValue() == 0xFDFF)) {
				missing = true;
			} else {
				found = true;
			}
		}
		
		int result = EMBED_NONE;
		
		if (!missing) {
			result = EMBED_FULL;
		} else if (found) {
			result = EMBED_SUBSET;
		}
		
		return result;
	}
	
	
	/**
	 * Reads only the existing dictionary's Subtype and Encoding. Problems are reported through the
	 * settings' error fields rather than thrown, and embedSystemFont throws them.
	 */
	private static EmbedSettings buildEncodingInfo(EmbeddedFont embedFont, EmbedOptions embedOptions, Set<Character> chars) throws PDFException {
		EmbedSettings embedSettings = new EmbedSettings();
		
		PdfDictionary fontDict = embedFont.getDictionary();
		
		PdfObject subType = fontDict.get("Subtype");
		PdfObject encoding = fontDict.get("Encoding");
		
		// Type0 fonts need a plain CMap name from cidEncodings; an embedded CMap stream or
		// dictionary is reported as an error.
		if (subType != null && subType.nameEquals("Type0")) {
			embedSettings.setCid(true);
			
			if (encoding instanceof PdfName && cidEncodings.containsKey(encoding.asString())) {
				embedSettings.setEncoding(encoding.asString());
			} else {
				embedSettings.setHasError(true);
				embedSettings.setErrorMessage("Unrecognized CMap name or embedded CMap");
			}
		} else {
			embedSettings.setCid(false);
			
			// Only WinAnsiEncoding and MacRomanEncoding are accepted for simple fonts; a
			// Differences dictionary or any other name is an error.
			if (encoding instanceof PdfName && (encoding.asString().equals("WinAnsiEncoding") || encoding.asString().equals("MacRomanEncoding"))) {
				embedSettings.setEncoding(encoding.asString());
			} else {
				embedSettings.setHasError(true);
				embedSettings.setErrorMessage("Differences or unrecognized simple encoding");
			}
				
		}
		
		// On error the vertical and subset settings are left at their defaults, because the caller
		// stops at the error anyway.
		if (embedSettings.hasError()) {
			return embedSettings;
		}
		
		// Settings other than encoding
		if (embedSettings.isCid() && embedSettings.getEncoding().endsWith("-V")) {
			embedSettings.setVertical(true);
		} else {
			embedSettings.setVertical(false);
		}
		// Any non-null chars, even an empty set, means subsetting.
		embedSettings.setSubset(chars != null);
		
		return embedSettings;
	}
	
	/**
	 * The CMap maps every code 0000-FFFF to the same Unicode value in 256 ranges of 256 codes
	 * each. The ranges come in blocks of 96, 96 and 64, so no block exceeds the 100-entry limit
	 * that buildToUnicodeStream also keeps.
	 */
	private PdfStream buildIdentityToUnicode() throws PDFException {
		String cmap = "/CIDInit /ProcSet findresource begin\r" +
				"12 dict begin\r" +
				"begincmap\r" +
				"/CIDSystemInfo 3 dict dup begin\r" +
				"/Registry (Adobe) def\r" +
				"/Ordering (Identity) def\r" +
				"/Supplement 0 def\r" +
				"end def\r" +
				"/CMapName /Identity-TU def\r" +
				"/CMapVersion 1.00 def\r" +
				"/CMapType 2 def\r" +
				"/WMode 0 def\r" +
				"1 begincodespacerange\r" +
				"<0000><FFFF>\r" +
				"endcodespacerange\r" +
				"96 beginbfrange\r"+
				"<0000><00ff><0000>\r"+ 
				"<0100><01ff><0100>\r"+ 
				"<0200><02ff><0200>\r"+ 
				"<0300><03ff><0300>\r"+ 
				"<0400><04ff><0400>\r"+ 
				"<0500><05ff><0500>\r"+ 
				"<0600><06ff><0600>\r"+ 
				"<0700><07ff><0700>\r"+ 
				"<0800><08ff><0800>\r"+ 
				"<0900><09ff><0900>\r"+ 
				"<0a00><0aff><0a00>\r"+ 
				"<0b00><0bff><0b00>\r"+ 
				"<0c00><0cff><0c00>\r"+ 
				"<0d00><0dff><0d00>\r"+ 
				"<0e00><0eff><0e00>\r"+ 
				"<0f00><0fff><0f00>\r"+ 
				"<1000><10ff><1000>\r"+ 
				"<1100><11ff><1100>\r"+ 
				"<1200><12ff><1200>\r"+ 
				"<1300><13ff><1300>\r"+ 
				"<1400><14ff><1400>\r"+ 
				"<1500><15ff><1500>\r"+ 
				"<1600><16ff><1600>\r"+ 
				"<1700><17ff><1700>\r"+ 
				"<1800><18ff><1800>\r"+ 
				"<1900><19ff><1900>\r"+ 
				"<1a00><1aff><1a00>\r"+ 
				"<1b00><1bff><1b00>\r"+ 
				"<1c00><1cff><1c00>\r"+ 
				"<1d00><1dff><1d00>\r"+ 
				"<1e00><1eff><1e00>\r"+ 
				"<1f00><1fff><1f00>\r"+ 
				"<2000><20ff><2000>\r"+ 
				"<2100><21ff><2100>\r"+ 
				"<2200><22ff><2200>\r"+ 
				"<2300><23ff><2300>\r"+ 
				"<2400><24ff><2400>\r"+ 
				"<2500><25ff><2500>\r"+ 
				"<2600><26ff><2600>\r"+ 
				"<2700><27ff><2700>\r"+ 
				"<2800><28ff><2800>\r"+ 
				"<2900><29ff><2900>\r"+ 
				"<2a00><2aff><2a00>\r"+ 
				"<2b00><2bff><2b00>\r"+ 
				"<2c00><2cff><2c00>\r"+ 
				"<2d00><2dff><2d00>\r"+ 
				"<2e00><2eff><2e00>\r"+ 
				"<2f00><2fff><2f00>\r"+ 
				"<3000><30ff><3000>\r"+ 
				"<3100><31ff><3100>\r"+ 
				"<3200><32ff><3200>\r"+ 
				"<3300><33ff><3300>\r"+ 
				"<3400><34ff><3400>\r"+ 
				"<3500><35ff><3500>\r"+ 
				"<3600><36ff><3600>\r"+ 
				"<3700><37ff><3700>\r"+ 
				"<3800><38ff><3800>\r"+ 
				"<3900><39ff><3900>\r"+ 
				"<3a00><3aff><3a00>\r"+ 
				"<3b00><3bff><3b00>\r"+ 
				"<3c00><3cff><3c00>\r"+ 
				"<3d00><3dff><3d00>\r"+ 
				"<3e00><3eff><3e00>\r"+ 
				"<3f00><3fff><3f00>\r"+ 
				"<4000><40ff><4000>\r"+ 
				"<4100><41ff><4100>\r"+ 
				"<4200><42ff><4200>\r"+ 
				"<4300><43ff><4300>\r"+ 
				"<4400><44ff><4400>\r"+ 
				"<4500><45ff><4500>\r"+ 
				"<4600><46ff><4600>\r"+ 
				"<4700><47ff><4700>\r"+ 
				"<4800><48ff><4800>\r"+ 
				"<4900><49ff><4900>\r"+ 
				"<4a00><4aff><4a00>\r"+ 
				"<4b00><4bff><4b00>\r"+ 
				"<4c00><4cff><4c00>\r"+ 
				"<4d00><4dff><4d00>\r"+ 
				"<4e00><4eff><4e00>\r"+ 
				"<4f00><4fff><4f00>\r"+ 
				"<5000><50ff><5000>\r"+ 
				"<5100><51ff><5100>\r"+ 
				"<5200><52ff><5200>\r"+ 
				"<5300><53ff><5300>\r"+ 
				"<5400><54ff><5400>\r"+ 
				"<5500><55ff><5500>\r"+ 
				"<5600><56ff><5600>\r"+ 
				"<5700><57ff><5700>\r"+ 
				"<5800><58ff><5800>\r"+ 
				"<5900><59ff><5900>\r"+ 
				"<5a00><5aff><5a00>\r"+ 
				"<5b00><5bff><5b00>\r"+ 
				"<5c00><5cff><5c00>\r"+ 
				"<5d00><5dff><5d00>\r"+ 
				"<5e00><5eff><5e00>\r"+ 
				"<5f00><5fff><5f00>\r"+ 
				"endbfrange\r" +
				"96 beginbfrange\r" +
				"<6000><60ff><6000>\r"+ 
				"<6100><61ff><6100>\r"+ 
				"<6200><62ff><6200>\r"+ 
				"<6300><63ff><6300>\r"+ 
				"<6400><64ff><6400>\r"+ 
				"<6500><65ff><6500>\r"+ 
				"<6600><66ff><6600>\r"+ 
				"<6700><67ff><6700>\r"+ 
				"<6800><68ff><6800>\r"+ 
				"<6900><69ff><6900>\r"+ 
				"<6a00><6aff><6a00>\r"+ 
				"<6b00><6bff><6b00>\r"+ 
				"<6c00><6cff><6c00>\r"+ 
				"<6d00><6dff><6d00>\r"+ 
				"<6e00><6eff><6e00>\r"+ 
				"<6f00><6fff><6f00>\r"+ 
				"<7000><70ff><7000>\r"+ 
				"<7100><71ff><7100>\r"+ 
				"<7200><72ff><7200>\r"+ 
				"<7300><73ff><7300>\r"+ 
				"<7400><74ff><7400>\r"+ 
				"<7500><75ff><7500>\r"+ 
				"<7600><76ff><7600>\r"+ 
				"<7700><77ff><7700>\r"+ 
				"<7800><78ff><7800>\r"+ 
				"<7900><79ff><7900>\r"+ 
				"<7a00><7aff><7a00>\r"+ 
				"<7b00><7bff><7b00>\r"+ 
				"<7c00><7cff><7c00>\r"+ 
				"<7d00><7dff><7d00>\r"+ 
				"<7e00><7eff><7e00>\r"+ 
				"<7f00><7fff><7f00>\r"+ 
				"<8000><80ff><8000>\r"+ 
				"<8100><81ff><8100>\r"+ 
				"<8200><82ff><8200>\r"+ 
				"<8300><83ff><8300>\r"+ 
				"<8400><84ff><8400>\r"+ 
				"<8500><85ff><8500>\r"+ 
				"<8600><86ff><8600>\r"+ 
				"<8700><87ff><8700>\r"+ 
				"<8800><88ff><8800>\r"+ 
				"<8900><89ff><8900>\r"+ 
				"<8a00><8aff><8a00>\r"+ 
				"<8b00><8bff><8b00>\r"+ 
				"<8c00><8cff><8c00>\r"+ 
				"<8d00><8dff><8d00>\r"+ 
				"<8e00><8eff><8e00>\r"+ 
				"<8f00><8fff><8f00>\r"+ 
				"<9000><90ff><9000>\r"+ 
				"<9100><91ff><9100>\r"+ 
				"<9200><92ff><9200>\r"+ 
				"<9300><93ff><9300>\r"+ 
				"<9400><94ff><9400>\r"+ 
				"<9500><95ff><9500>\r"+ 
				"<9600><96ff><9600>\r"+ 
				"<9700><97ff><9700>\r"+ 
				"<9800><98ff><9800>\r"+ 
				"<9900><99ff><9900>\r"+ 
				"<9a00><9aff><9a00>\r"+ 
				"<9b00><9bff><9b00>\r"+ 
				"<9c00><9cff><9c00>\r"+ 
				"<9d00><9dff><9d00>\r"+ 
				"<9e00><9eff><9e00>\r"+ 
				"<9f00><9fff><9f00>\r"+ 
				"<a000><a0ff><a000>\r"+ 
				"<a100><a1ff><a100>\r"+ 
				"<a200><a2ff><a200>\r"+ 
				"<a300><a3ff><a300>\r"+ 
				"<a400><a4ff><a400>\r"+ 
				"<a500><a5ff><a500>\r"+ 
				"<a600><a6ff><a600>\r"+ 
				"<a700><a7ff><a700>\r"+ 
				"<a800><a8ff><a800>\r"+ 
				"<a900><a9ff><a900>\r"+ 
				"<aa00><aaff><aa00>\r"+ 
				"<ab00><abff><ab00>\r"+ 
				"<ac00><acff><ac00>\r"+ 
				"<ad00><adff><ad00>\r"+ 
				"<ae00><aeff><ae00>\r"+ 
				"<af00><afff><af00>\r"+ 
				"<b000><b0ff><b000>\r"+ 
				"<b100><b1ff><b100>\r"+ 
				"<b200><b2ff><b200>\r"+ 
				"<b300><b3ff><b300>\r"+ 
				"<b400><b4ff><b400>\r"+ 
				"<b500><b5ff><b500>\r"+ 
				"<b600><b6ff><b600>\r"+ 
				"<b700><b7ff><b700>\r"+ 
				"<b800><b8ff><b800>\r"+ 
				"<b900><b9ff><b900>\r"+ 
				"<ba00><baff><ba00>\r"+ 
				"<bb00><bbff><bb00>\r"+ 
				"<bc00><bcff><bc00>\r"+ 
				"<bd00><bdff><bd00>\r"+ 
				"<be00><beff><be00>\r"+ 
				"<bf00><bfff><bf00>\r"+ 
				"endbfrange\r"+
				"64 beginbfrange\r"+
				"<c000><c0ff><c000>\r"+ 
				"<c100><c1ff><c100>\r"+ 
				"<c200><c2ff><c200>\r"+ 
				"<c300><c3ff><c300>\r"+ 
				"<c400><c4ff><c400>\r"+ 
				"<c500><c5ff><c500>\r"+ 
				"<c600><c6ff><c600>\r"+ 
				"<c700><c7ff><c700>\r"+ 
				"<c800><c8ff><c800>\r"+ 
				"<c900><c9ff><c900>\r"+ 
				"<ca00><caff><ca00>\r"+ 
				"<cb00><cbff><cb00>\r"+ 
				"<cc00><ccff><cc00>\r"+ 
				"<cd00><cdff><cd00>\r"+ 
				"<ce00><ceff><ce00>\r"+ 
				"<cf00><cfff><cf00>\r"+ 
				"<d000><d0ff><d000>\r"+ 
				"<d100><d1ff><d100>\r"+ 
				"<d200><d2ff><d200>\r"+ 
				"<d300><d3ff><d300>\r"+ 
				"<d400><d4ff><d400>\r"+ 
				"<d500><d5ff><d500>\r"+ 
				"<d600><d6ff><d600>\r"+ 
				"<d700><d7ff><d700>\r"+ 
				"<d800><d8ff><d800>\r"+ 
				"<d900><d9ff><d900>\r"+ 
				"<da00><daff><da00>\r"+ 
				"<db00><dbff><db00>\r"+ 
				"<dc00><dcff><dc00>\r"+ 
				"<dd00><ddff><dd00>\r"+ 
				"<de00><deff><de00>\r"+ 
				"<df00><dfff><df00>\r"+ 
				"<e000><e0ff><e000>\r"+ 
				"<e100><e1ff><e100>\r"+ 
				"<e200><e2ff><e200>\r"+ 
				"<e300><e3ff><e300>\r"+ 
				"<e400><e4ff><e400>\r"+ 
				"<e500><e5ff><e500>\r"+ 
				"<e600><e6ff><e600>\r"+ 
				"<e700><e7ff><e700>\r"+ 
				"<e800><e8ff><e800>\r"+ 
				"<e900><e9ff><e900>\r"+ 
				"<ea00><eaff><ea00>\r"+ 
				"<eb00><ebff><eb00>\r"+ 
				"<ec00><ecff><ec00>\r"+ 
				"<ed00><edff><ed00>\r"+ 
				"<ee00><eeff><ee00>\r"+ 
				"<ef00><efff><ef00>\r"+ 
				"<f000><f0ff><f000>\r"+ 
				"<f100><f1ff><f100>\r"+ 
				"<f200><f2ff><f200>\r"+ 
				"<f300><f3ff><f300>\r"+ 
				"<f400><f4ff><f400>\r"+ 
				"<f500><f5ff><f500>\r"+ 
				"<f600><f6ff><f600>\r"+ 
				"<f700><f7ff><f700>\r"+ 
				"<f800><f8ff><f800>\r"+ 
				"<f900><f9ff><f900>\r"+ 
				"<fa00><faff><fa00>\r"+ 
				"<fb00><fbff><fb00>\r"+ 
				"<fc00><fcff><fc00>\r"+ 
				"<fd00><fdff><fd00>\r"+ 
				"<fe00><feff><fe00>\r"+ 
				"<ff00><ffff><ff00>\r"+ 
				"endbfrange\r"+
				"endcmap\r" +
				"CMapName currentdict /CMap defineresource pop\r" +
				"end\r" +
				"end";

		PdfStream identityStream = new PdfStream();
		identityStream.put("Filter", new PdfName("FlateDecode"));
		// The CMap text is pure ASCII, so getBytes gives the same bytes under any default charset.
		identityStream.setData(cmap.getBytes());

		return identityStream;
	}

	/**
	 * Builds a ToUnicode CMap from glyph ids to Unicode values, taken from the program's cmap and
	 * limited to chars when given. Consecutive glyphs with consecutive Unicode values become
	 * ranges, and single glyphs become bfchar entries.
	 */
	private PdfStream buildToUnicodeStream(Object sfnt, Set<Character> chars) throws PDFException, IOException, Exception {
		String cmapName = "GIDToUnicode";
		
		Map unicodeMap = (Map)sfntlyClass.getMethod("getUnicodeCMapTable", new Class[] {Object.class}).invoke(sfntlyClass, new Object[] {sfnt});
		
		// glyph id to unicode, sorted by glyph
		SortedSet ranges = new TreeSet();
		// Scans all 65536 BMP values. Glyph 0 and unmapped characters are skipped, so notdef never
		// appears in the map.
		for (int i = 0; i <= 0xFFFF; i++) {
			if (chars == null || chars.contains(new Character((char)i))) {
				Integer glyph = (Integer)unicodeMap.get(new Character((char)i));
				if (glyph != null && glyph.intValue() != 0) {
					GlyphRange r = new GlyphRange();
					r.first = glyph.intValue();
					r.last = r.first;
					r.unicode = (char)i;
					ranges.add(r);
				}
			}
		}
		
		List allRanges = new LinkedList();
		int numSingle = 0;
		int numMulti = 0;
		
		// Merges only when the glyph continues the range and the Unicode value continues at the
		// same offset. Glyphs 36, 37 and 38 for 'A', 'B' and 'C' (U+0041..U+0043) become one range
		// 36-38 starting at U+0041.
		GlyphRange lastRange = null;
		for (Iterator itr = ranges.iterator(); itr.hasNext();) {
			GlyphRange next = (GlyphRange)itr.next();
			
			if (lastRange == null) {
				lastRange = next;
				continue;
			}
			
			int lastLength = lastRange.length();
			if (next.first == lastRange.last + 1  && next.unicode == lastRange.unicode + lastLength) {
				lastRange.last = next.first;
			} else {
				allRanges.add(lastRange);
				if (lastLength == 1) {
					numSingle++;
				} else {
					numMulti++;
				}
				
				lastRange = next;
			}
		}
		if (lastRange != null) {
			allRanges.add(lastRange);
			if (lastRange.length() == 1) {
				numSingle++;
			} else {
				numMulti++;
			}
		}
		
		// Make sure no ranges cross a byte boundary, if they do, split across bytes
		// Note that we skip single-glyph ranges
		for (int i = 0; i < allRanges.size(); i++) {
			// A multi-glyph range may not span two high bytes of the glyph id, so it is cut at
			// each 0xFF boundary. For example, 0x00FE-0x0102 from U+0100 becomes 0x00FE-0x00FF
			// from U+0100 plus 0x0100-0x0102 from U+0102.
			GlyphRange range = (GlyphRange)allRanges.get(i);
			
			if (range.length() > 1 && (range.first & 0xFF00) != (range.last & 0xFF00)) {
				int start = range.first;
				int end = range.last;
				char usage = (char)range.unicode;
				
				// The original range is shortened to end at the last glyph of its first high byte;
				// if only one glyph remains it moves from the range count to the single count.
				range.last = (start & 0xFF00) | 0xFF;
				
				// If this is now a single-glyph range, then we need to update the counts
				if (range.length() == 1) {
					numMulti--;
					numSingle++;
				}
				
				int modifiedStart = range.last + 1;
				int modifiedEnd = end;
				if ((modifiedStart & 0xFF00) != (modifiedEnd & 0xFF00)) {
					modifiedEnd = (modifiedStart & 0xFF00) | 0xFF;
				}
				
				// Each twin's Unicode start is advanced by the number of glyphs already covered,
				// so glyph and Unicode offsets stay aligned.
				int modifiedUnicode = usage + (range.last - range.first + 1);
				
				// One twin per high-byte boundary crossed. For example, 0x00F0-0x0210 crosses two
				// boundaries and gets twins 0x0100-0x01FF and 0x0200-0x0210.
				int numBytes = ((end & 0xFF00) - (start & 0xFF00)) >> 8;
				
				for (int j = 0; j < numBytes; j++) {
					GlyphRange twinRange = new GlyphRange();
					twinRange.first = modifiedStart;
					twinRange.last = modifiedEnd;
					twinRange.unicode = (char)modifiedUnicode;
					
					// Twins are inserted straight after the original, and the outer loop then
					// visits them; each lies within one high byte, so none is split again.
					allRanges.add(i+1, twinRange);
					if (twinRange.length() > 1) {
						numMulti++;
					} else {
						numSingle++;
					}
					
					if (j != numBytes - 1) {
						modifiedUnicode += modifiedEnd - modifiedStart + 1;
						
						modifiedStart = modifiedEnd+1;
						modifiedEnd = end;
						if ((modifiedStart & 0xFF00) != (modifiedEnd & 0xFF00)) {
							modifiedEnd = (modifiedStart & 0xFF00) | 0xFF;
						}
					}
				}
			}
		}
		
		
		// header
		String stream = "/CIDInit /ProcSet findresource begin\r";
		// The header declares the GIDToUnicode registry, UCS ordering and a two-byte code space
		// 0000-FFFF, matching the four-hex-digit codes written below.
		stream += "12 dict begin\r";
		stream += "begincmap\r";
		stream += "/CIDSystemInfo <<\r";
		stream += "/Registry (" + cmapName + ")\r";
		stream += "/Ordering (UCS)\r";
		stream += "/Supplement 0\r";
		stream += ">> def\r";
		stream += "/CMapName /" + cmapName + " def\r";
		stream += "/CMapType 2 def\r";
		stream += "1 begincodespacerange\r";
		stream += "<0000><FFFF>\r";
		stream += "endcodespacerange\r";
		
		// single glyphs go to bfchar sections, ranges to bfrange sections,
		// at most 100 entries per section
		int maxInList = 100;
		
		// Sections hold at most 100 entries. A section closes after every hundredth entry and
		// reopens with min(100, remaining) as its count: 250 singles give sections of 100, 100 and
		// 50.
		if (numSingle > 0) {
			int idx = 0;
			boolean open = true;
			
			int maxThisList = numSingle;
			if (maxThisList > maxInList) { maxThisList = maxInList; }
			
			stream += maxThisList + " beginbfchar\r";
			for (Iterator itr = allRanges.iterator(); itr.hasNext();) {
				GlyphRange range = (GlyphRange)itr.next();
				
				if (range.length() == 1) {
					// A new section starts only at a multiple of 100 and only if the previous one
					// was closed. The first section is opened before the loop.
					if ((idx % maxInList == 0) && !open) {
						// start a new list
						maxThisList = numSingle - idx;
						if (maxThisList > maxInList) { maxThisList = maxInList; }
						stream += maxThisList + " beginbfchar\r";
						open = true;
					}
					
					String startStr = Integer.toHexString(range.first);
					
					// Glyph ids and Unicode values are zero-padded to four hex digits to fit the
					// two-byte code space; 0x41 is written as <0041>.
					while (startStr.length() < 4) { startStr = "0" + startStr; }
					stream += "<" + startStr + "><";
					
					String endStr = Integer.toHexString(range.unicode);
					
					while (endStr.length() < 4) { endStr = "0" + endStr; }
					stream += endStr + ">\r";
					
					// When the count is an exact multiple of 100, the last section closes here and
					// the final open check adds no second end marker.
					if (open && (idx % maxInList == maxInList - 1)) {
						stream += "endbfchar\r";
						open = false;
					}
					
					idx++;
				}
			}
			if (open) {
				stream += "endbfchar\r";
			}
		}
		
		// Ranges follow the same 100-per-section rule, each written as first glyph, last glyph and
		// starting Unicode value.
		if (numMulti > 0) {
			int idx = 0;
			boolean open = true;
			
			int maxThisList = numMulti;
			if (maxThisList > maxInList) { maxThisList = maxInList; }
			
			stream += maxThisList + " beginbfrange\r";
			for (Iterator itr = allRanges.iterator(); itr.hasNext();) {
				GlyphRange range = (GlyphRange)itr.next();
				
				if (range.length() > 1) {
					if ((idx % maxInList == 0) && !open) {
						// start a new list
						maxThisList = numMulti - idx;
						if (maxThisList > maxInList) { maxThisList = maxInList; }
						stream += maxThisList + " beginbfrange\r";
						open = true;
					}
					
					String startStr = Integer.toHexString(range.first);
					
					while (startStr.length() < 4) { startStr = "0" + startStr; }
					stream += "<" + startStr + "><";
					
					String endStr = Integer.toHexString(range.last);
					
					while (endStr.length() < 4) { endStr = "0" + endStr; }
					stream += endStr + "><";
					
					
					endStr = Integer.toHexString(range.unicode);
					
					while (endStr.length() < 4) { endStr = "0" + endStr; }
					stream += endStr + ">\r";
					
					if (open && (idx % maxInList == maxInList - 1)) {
						stream += "endbfrange\r";
						open = false;
					}
					
					idx++;
				}
			}
			if (open) {
				stream += "endbfrange\r";
			}
		}
		
		stream += "endcmap\r";
		stream += "CMapName currentdict /CMap defineresource pop\r";
		stream += "end\r";
		stream += "end";
		
		PdfStream encoding = new PdfStream();
		encoding.put("Filter", new PdfName("FlateDecode"));
		// The CMap text is ASCII only, so the platform default charset from getBytes does not
		// change the bytes.
		encoding.setData(stream.getBytes());
		
		return encoding;		
	}
	
	/**
	 * Two dictionaries match when they are the same object or when BaseFont, Subtype,
	 * FontDescriptor, Encoding and Widths all compare equal by value. Entries absent from both
	 * count as equal, so two non-embedded Standard 14 dictionaries match on name, subtype and
	 * encoding alone.
	 */
	public static boolean dictsMatch(PdfDictionary pdf1, PdfDictionary pdf2) {
		if (pdf1 == pdf2) return true;
		
		// Any exception while comparing, for instance from resolving a reference, counts as no
		// match rather than propagating.
		try {
			boolean matching = true;
			
			matching = objectsMatch(pdf1.get("BaseFont"), pdf2.get("BaseFont"));
			
			if (matching) {
				matching = objectsMatch(pdf1.get("Subtype"), pdf2.get("Subtype"));
			}
			
			if (matching) {
				matching = objectsMatch(pdf1.get("FontDescriptor"), pdf2.get("FontDescriptor"));
			}
			
			if (matching) {
				matching = objectsMatch(pdf1.get("Encoding"), pdf2.get("Encoding"));
			}
			
			if (matching) {
				matching = objectsMatch(pdf1.get("Widths"), pdf2.get("Widths"));
			}
			
			return matching;
			
		} catch (Exception e) {
			// ignore
		}
		
		return false;
	}
	
	private static boolean objectsMatch(PdfObject a, PdfObject b) throws PDFException {
		// A key present in one dictionary and absent in the other is a mismatch.
		if (a == null || b == null) {
			if (a == null && b == null) {
				return true;
			} 
			
			return false;
		}
		
		// Equality is decided by sameValue, not by object identity.
		return a.sameValue(b);
	}

	/**
	 * Find a matching font in the font list, by identity
	 * of the dictionary and then by font properties.  For
	 * both embedded and non-embedded fonts.
	 * 
	 * @param fontDictionary
	 * 
	 * @return matching font in list, or null
	 */
	public EmbeddedFont findMatchingFont(PdfDictionary fontDictionary) {
		// Walks the current font list in order and returns the first match. getFonts may rebuild
		// the list first, and fonts whose dictionary cannot be read are skipped.
		EmbeddedFont matchingFont = null;

		List<EmbeddedFont> fontList = getFonts();
		
		for (EmbeddedFont embeddedFont: fontList) {
				
			PdfDictionary nextFontDict = null;
			try {
				nextFontDict = embeddedFont.getDictionary();
			} catch (PDFException e) { }
			
			if (nextFontDict != null && FontBuilder.dictsMatch(fontDictionary, nextFontDict)) {
				matchingFont = embeddedFont;
				break;
			}
		}
		return matchingFont;
	}


	/**
	 * Given a match, returns it and discards the new dictionary, which never enters the store.
	 * Otherwise it finds or stores the dictionary and wraps its reference in a new EmbeddedFont.
	 */
	private EmbeddedFont getOrCreateFont(EmbeddedFont embeddedFont, PdfDictionary fontDictionary) {
		// create / find embedded font
		if (embeddedFont != null) {
			// the font is already in the list
			return embeddedFont;
		}
		
		// font was unique, so get its font reference
		PdfReference fontRef = null;
		try {
			// findRef is tried first, so a dictionary the store already holds, such as one
			// rewritten in place, is not added a second time.
			fontRef = document.getStore().findRef(fontDictionary);
		} catch (PDFException e) { }
		// A dictionary the store does not hold yet is added to it.
		if (fontRef == null) {
			fontRef = document.getStore().add(fontDictionary);
		}
		
		EmbeddedFont newFont = new EmbeddedFont(document, fontRef);
		// The new font is appended only when the list is current. A stale or never-built list is
		// left for the next refresh, which rebuilds it solely from page resources.
		if (!stale) {
			fonts.add(newFont);
		}
		return newFont;	
	}
}
