package com.solvalio.pdf.font;

import com.solvalio.graphics.font.AwtGlyphSource;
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
import com.solvalio.graphics.font.FontManager;
import com.solvalio.graphics.font.PdfFont;
import com.solvalio.graphics.font.ProgramGlyphSource;
import com.solvalio.graphics.font.SimpleFontMetrics;
import com.solvalio.graphics.font.StandardFontInfo;
import com.solvalio.font.ToUnicodeMap;
import com.solvalio.graphics.font.TrueTypeFont;
import com.solvalio.graphics.font.Type1Font;
import com.solvalio.graphics.font.Type3Font;
import com.solvalio.graphics.font.encoding.Encoding;
import com.solvalio.graphics.font.encoding.FontEncoding;
import com.solvalio.graphics.font.encoding.GlyphList;
import com.solvalio.graphics.font.program.FontParseException;
import com.solvalio.graphics.font.program.FontProgram;
import com.solvalio.graphics.font.support.FontSupport;
import com.solvalio.pdf.FontSettings;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.util.ObjectCache;
import com.solvalio.pdf.misc.PdfConverter;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.util.ReferenceCache;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.logging.Logger;

import java.awt.Font;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.HashMap;
import java.util.Map;

public class FontFactory {
	/**
	 * Caches every font we see.
	 */
	private ObjectCache fontCache = new ObjectCache();
	
	private ReferenceCache<PdfReference, FontProgram> embeddedFontCache = new ReferenceCache<PdfReference, FontProgram>();

	private DocumentContext fontSource;
	
	private int type3Count = 1;

	private CIDFontProvider standardFonts;

    public static final String TYPE0 = "Type0"; //$NON-NLS-1$
    public static final String TYPE1 = "Type1"; //$NON-NLS-1$
    public static final String TYPE3 = "Type3"; //$NON-NLS-1$
    public static final String TRUE_TYPE = "TrueType"; //$NON-NLS-1$
    public static final String CID_FONT_TYPE0 = "CIDFontType0"; //$NON-NLS-1$
    public static final String CID_FONT_TYPE2 = "CIDFontType2"; //$NON-NLS-1$

    private static Map<String, String> standardFontFiles = new HashMap<String, String>();
    private static Map<String, String> abbrevToFullName;
    public static Map<String, String> fullNameToAbbrev;
    
    static {
        standardFontFiles.put("courier", "/fonts/qc.pfb"); //$NON-NLS-1$ //$NON-NLS-2$
        standardFontFiles.put("courier-bold", "/fonts/qcb.pfb"); //$NON-NLS-1$ //$NON-NLS-2$
        standardFontFiles.put("courier-oblique", "/fonts/qci.pfb"); //$NON-NLS-1$ //$NON-NLS-2$
        standardFontFiles.put("courier-boldoblique", "/fonts/qcbi.pfb"); //$NON-NLS-1$ //$NON-NLS-2$

        standardFontFiles.put("helvetica", "/fonts/qh.pfb"); //$NON-NLS-1$ //$NON-NLS-2$
        standardFontFiles.put("helvetica-bold", "/fonts/qhb.pfb"); //$NON-NLS-1$ //$NON-NLS-2$
        standardFontFiles.put("helvetica-oblique", "/fonts/qhi.pfb"); //$NON-NLS-1$ //$NON-NLS-2$
        standardFontFiles.put("helvetica-boldoblique", "/fonts/qhbi.pfb"); //$NON-NLS-1$ //$NON-NLS-2$

        standardFontFiles.put("times-roman", "/fonts/qt.pfb"); //$NON-NLS-1$ //$NON-NLS-2$
        standardFontFiles.put("times-bold", "/fonts/qtb.pfb"); //$NON-NLS-1$ //$NON-NLS-2$
        standardFontFiles.put("times-italic", "/fonts/qti.pfb"); //$NON-NLS-1$ //$NON-NLS-2$
        standardFontFiles.put("times-bolditalic", "/fonts/qtbi.pfb"); //$NON-NLS-1$ //$NON-NLS-2$

        standardFontFiles.put("symbol", "/fonts/qsy.pfb"); //$NON-NLS-1$ //$NON-NLS-2$
        standardFontFiles.put("zapfdingbats", "/fonts/qzd.pfb"); //$NON-NLS-1$ //$NON-NLS-2$

        // "Helvetica" is also accepted as an abbreviation of itself, so this map has one more
        // entry than its inverse below.
        abbrevToFullName = new HashMap<String, String>();
        abbrevToFullName.put("CoBO", "Courier-BoldOblique"); //$NON-NLS-1$ //$NON-NLS-2$
        abbrevToFullName.put("CoBo", "Courier-Bold"); //$NON-NLS-1$ //$NON-NLS-2$
        abbrevToFullName.put("CoOb", "Courier-Oblique"); //$NON-NLS-1$ //$NON-NLS-2$
        abbrevToFullName.put("Cour", "Courier"); //$NON-NLS-1$ //$NON-NLS-2$
        abbrevToFullName.put("HeBO", "Helvetica-BoldOblique"); //$NON-NLS-1$ //$NON-NLS-2$
        abbrevToFullName.put("HeBo", "Helvetica-Bold"); //$NON-NLS-1$ //$NON-NLS-2$
        abbrevToFullName.put("HeOb", "Helvetica-Oblique"); //$NON-NLS-1$ //$NON-NLS-2$
        abbrevToFullName.put("Helv", "Helvetica"); //$NON-NLS-1$ //$NON-NLS-2$
        abbrevToFullName.put("Helvetica", "Helvetica"); //$NON-NLS-1$ //$NON-NLS-2$
        abbrevToFullName.put("Symb", "Symbol"); //$NON-NLS-1$ //$NON-NLS-2$
        abbrevToFullName.put("TiBI", "Times-BoldItalic"); //$NON-NLS-1$ //$NON-NLS-2$
        abbrevToFullName.put("TiBo", "Times-Bold"); //$NON-NLS-1$ //$NON-NLS-2$
        abbrevToFullName.put("TiIt", "Times-Italic"); //$NON-NLS-1$ //$NON-NLS-2$
        abbrevToFullName.put("TiRo", "Times-Roman"); //$NON-NLS-1$ //$NON-NLS-2$
        abbrevToFullName.put("ZaDb", "ZapfDingbats"); //$NON-NLS-1$ //$NON-NLS-2$

        fullNameToAbbrev = new HashMap<String, String>();
        fullNameToAbbrev.put("Courier-BoldOblique", "CoBO"); //$NON-NLS-1$ //$NON-NLS-2$
        fullNameToAbbrev.put("Courier-Bold", "CoBo"); //$NON-NLS-1$ //$NON-NLS-2$
        fullNameToAbbrev.put("Courier-Oblique", "CoOb"); //$NON-NLS-1$ //$NON-NLS-2$
        fullNameToAbbrev.put("Courier", "Cour"); //$NON-NLS-1$ //$NON-NLS-2$
        fullNameToAbbrev.put("Helvetica-BoldOblique", "HeBO");  //$NON-NLS-1$//$NON-NLS-2$
        fullNameToAbbrev.put("Helvetica-Bold", "HeBo"); //$NON-NLS-1$ //$NON-NLS-2$
        fullNameToAbbrev.put("Helvetica-Oblique", "HeOb"); //$NON-NLS-1$ //$NON-NLS-2$
        fullNameToAbbrev.put("Helvetica", "Helv"); //$NON-NLS-1$ //$NON-NLS-2$
        fullNameToAbbrev.put("Symbol", "Symb"); //$NON-NLS-1$ //$NON-NLS-2$
        fullNameToAbbrev.put("Times-BoldItalic", "TiBI"); //$NON-NLS-1$ //$NON-NLS-2$
        fullNameToAbbrev.put("Times-Bold", "TiBo"); //$NON-NLS-1$ //$NON-NLS-2$
        fullNameToAbbrev.put("Times-Italic", "TiIt"); //$NON-NLS-1$ //$NON-NLS-2$
        fullNameToAbbrev.put("Times-Roman", "TiRo"); //$NON-NLS-1$ //$NON-NLS-2$
        fullNameToAbbrev.put("ZapfDingbats", "ZaDb"); //$NON-NLS-1$ //$NON-NLS-2$
    }
	
	/**
	 * Shared by all factories and built once at class load, at 10 points with standard encoding.
	 */
	private static final PdfFont defaultFont = FontManager.createStandardFont("Helvetica", 10, Encoding.forName("StandardEncoding"), //$NON-NLS-1$ //$NON-NLS-2$
			FontSupport.getDefault());
	private static final FontProgram defaultFontFile = FontManager.getStandardFontInfo("Helvetica").getFontProgram(); //$NON-NLS-1$

	private class FontCacheKey {
		/**
		 * The key used to look up the font in our cache. 
		 * This is the owner followed by the font size.
		 */
		String key = null;
		
		/**
		 * The "owner" of the font: the font dictionary's reference, possibly
		 * combined with a font name.
		 */
		Object owner = null;
		
		public FontCacheKey(String key, Object owner) {
			this.key = key;
			this.owner = owner;
		}
	}

	/**
	 * Checked and not a PDFException, so it is only caught where an embedded program is tried and
	 * it never triggers the generic PDFException handling in createCIDFont.
	 */
	private static class EmbeddedFontException extends Exception {
		public EmbeddedFontException(String message, Throwable cause) {
			super(message, cause);
		}
		public EmbeddedFontException(String message) {
			super(message);
		}
	}

	/**
	 * Thrown when a font cannot be built; getFontWithName turns it into a substitute font. As a
	 * PDFException it is also caught by createCIDFont's handler.
	 */
	public static class FontCreationException extends PDFException {
		private static final long serialVersionUID = 1L;

		public FontCreationException(String message, Throwable cause) {
			super(message, cause);
		}

		public FontCreationException(String message) {
			super(message);
		}
	}

    public FontFactory(DocumentContext fontSource) {
		this.fontSource = fontSource;
	}

	/**
	 * Gets the font associated with the fontDict <code>PdfDict</code>
	 * @param fontDict
	 * @return
     * @throws PDFException 
	 */
	public PdfFont getFont(PdfDictionary fontDict, float size, PdfResources resources) throws PDFException {
		return getFontWithName(fontDict, size, resources, null);
	}

	/**
	 * Builds the cache key. A font is cacheable only when its dictionary has a reference and
	 * either came through that reference or a font name is given to tell it apart. Otherwise owner
	 * and key stay null and nothing is cached. The key is the owner string plus ":" and the size,
	 * e.g. ":10.0" appended for size 10f.
	 */
	private FontFactory.FontCacheKey createFontKey(PdfDictionary fontDict, float size, String fontName) {
		// Cache fonts when we can.
		String key = null;
		Object owner = null;
		
		PdfReference ref = fontDict.getReference();
		if (ref != null) {
			if (fontDict.getSource() instanceof PdfReference) {
				owner = ref;
				key = owner + ":" + size; //$NON-NLS-1$
			} else if (fontName != null) {
				owner = ref.toString() + ":" + fontName; //$NON-NLS-1$
				key = owner + ":" + size; //$NON-NLS-1$
			}
		}
		
		return new FontCacheKey(key, owner);
	}

	/**
	 * Looks up the exact owner-and-size entry first, then any font for the same owner. A size of
	 * -1 takes the owner's font at whatever size it has; any other size derives a resized copy and
	 * caches it under the exact key so the next lookup hits directly.
	 */
	private PdfFont getCachedFont(FontCacheKey cacheKey, float size) {
		if (cacheKey.owner != null) {
			PdfFont font = (PdfFont) fontCache.get(cacheKey.key);
			if (font != null) {
				return font;
			}

			font = (PdfFont) fontCache.get(cacheKey.owner);
			if (font != null) {
				/*
				 * We found a font that "fits", but we might have to scale it
				 * to our desired size.
				 */
				if (size != -1 && font.getSize() != size) {
					font = font.deriveSize(size);
					fontCache.put(cacheKey.key, font);
				}

				return font;
			}
		}

		return null;
	}

	/**
	 * Stores under both keys. The owner entry is overwritten by the latest font, so later size
	 * lookups derive from whichever size was created last.
	 */
	private void cacheFont(PdfFont font, FontCacheKey cacheKey) {
		if (cacheKey.owner != null) {
			fontCache.put(cacheKey.owner, font);
			fontCache.put(cacheKey.key, font);
		}
	}

	/**
	 * Gets the font associated with the fontDict <code>PdfDict</code>
	 * @param fontDict
	 * @param resources 
	 * @return
	 * @throws PDFException
	 */
	public PdfFont getFontWithName(PdfDictionary fontDict, float size, PdfResources resources, String fontName) throws PDFException {

		FontCacheKey cacheKey = createFontKey(fontDict, size, fontName);
		
		PdfFont font = getCachedFont(cacheKey, size);
		if (font != null) {
			return font;
		}
		
		// Only FontCreationException becomes a substitute font; any other PDFException reaches the
		// caller. The substitute is cached like a real font, so creation is not retried for this
		// key.
		try {
			font = createFont(fontDict, size, resources);
		} catch (FontCreationException e) {
			String baseFontName = null;
			PdfObject baseFont = fontDict.get("BaseFont"); //$NON-NLS-1$
			
			if (baseFont != null) {
				baseFontName = baseFont.toString();
			}
			
			font = substituteFont(size, e.getMessage(), baseFontName, fontDict);
		}
		
		cacheFont(font, cacheKey);
		return font;
	}

	private PdfFont createFont(PdfDictionary fontDict, float size, PdfResources resources) throws PDFException {
		ToUnicodeMap toUnicode = getToUnicodeCMap(fontDict);
		
		// Type3 and Type0 must be tested before the CIDFont check and the simple-font default,
		// since each branch reads a different dictionary layout.
		if (isType3Font(fontDict)) {
			return createType3Font(fontDict, size, resources, toUnicode);
		} else if (isType0Font(fontDict)) {
			return createCIDFont(fontDict, size, toUnicode);
		} else if (isCIDFont(fontDict)) {
			/*
			 * A CIDFont used directly as a font is not supported
			 */
			return substituteFont(size, fontDict.get("Subtype") + " fonts not supported.", null, fontDict); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			return createSimpleFont(fontDict, size, toUnicode);
		}
	}
	
	private PdfFont createSimpleFont(PdfDictionary fontDict, float size, ToUnicodeMap toUnicode) throws PDFException {
		PdfObject baseFont = fontDict.get("BaseFont"); //$NON-NLS-1$
		if (baseFont == null) {
			return substituteFont(size, "Missing base font name.", null, fontDict); //$NON-NLS-1$
		}
		
		String baseFontName = baseFont.asString();
		
		/*
		 * First off, let's get any font descriptor information we may have so
		 * that we can note the font program type.
		 */
		FontDescriptor descriptor = getFontDescriptor((PdfDictionary) fontDict.get("FontDescriptor")); //$NON-NLS-1$
		
		// An embedded program wins over a named lookup; if it cannot be used, the font is looked
		// up by name and marked substituted.
		if (hasFontFile(descriptor)) {
			try {
				return createEmbeddedFont(fontDict, descriptor, size, toUnicode, baseFontName);
			} catch (EmbeddedFontException e) {
				/*
				 * The embedded font program could not be used, so look up
				 * the font by name instead.
				 */
				PdfFont font = createNamedFont(baseFontName, fontDict, descriptor, size, toUnicode);
				if (font == null) {
					font = substituteFont(size, e.getMessage(), baseFontName, fontDict);
				}
		        font.setSubstituted(true);
		        if (font.isStandardFont()) {
		        	Logger.log("Error processing embedded font file for font " + baseFontName //$NON-NLS-1$
		        			+ ": using Standard PDF font, " + font.getRenderingFontName()); //$NON-NLS-1$
		        } else {
		        	Logger.log("Error processing embedded font file for font " + baseFontName //$NON-NLS-1$
		        			+ ": using system font, " + font.getRenderingFontName()); //$NON-NLS-1$
		        }
				Logger.logException(e);
		        return font;
			}
		}
		
		return createNamedFont(baseFontName, fontDict, descriptor, size, toUnicode);
		
	}

	/**
	 * True if any of the three font file entries is present; a null descriptor counts as no file.
	 */
	public static boolean hasFontFile(FontDescriptor fontDescriptor) {
		if (fontDescriptor == null) {
			return false;
		}
		if (fontDescriptor.getFontFile() != null || 
				fontDescriptor.getFontFile2() != null || 
				fontDescriptor.getFontFile3() != null) {
			return true;
		}
		return false;
	}

	/**
	 * Indicates whether the {@code fontDict} dictionary has an embedded font file.
	 * 
	 * @param fontDict the font dictionary to inspect.
	 * @return {@code true} if the PDF font has an embedded font file or {@code false} if the font dictionary is null, or
	 * there is no embedded font file in the font dictionary.
	 * @throws PDFException 
	 * 
	 */
	public static boolean hasEmbeddedFont(PdfDictionary fontDict) throws PDFException {
		
		if (fontDict != null) {
			PdfObject subtype = fontDict.get("Subtype"); //$NON-NLS-1$
			PdfDictionary fdict = null;
			
			// For Type0 fonts only the first descendant's descriptor is checked.
			if (subtype != null && subtype.nameEquals(TYPE0)) {
				PdfArray descendants = (PdfArray) fontDict.get("DescendantFonts"); //$NON-NLS-1$
				PdfDictionary descendant = (PdfDictionary) descendants.get(0);
				
				fdict = (PdfDictionary) descendant.get("FontDescriptor"); //$NON-NLS-1$
			} else {
				fdict = (PdfDictionary) fontDict.get("FontDescriptor"); //$NON-NLS-1$
			}
			
			FontDescriptor fontDesc = FontFactory.getFontDescriptor(fdict);
			
	    	if (fontDesc != null) {
	    		if (fontDesc.getFontFile() != null ||
	    			fontDesc.getFontFile2() != null ||
	    			fontDesc.getFontFile3() != null) {
	    			return true;
	    		}
	    	}
		}
    	
		return false;
    }
    
	private static boolean isCIDFont(PdfDictionary fontDict) throws PDFException {
		if (fontDict.get("Subtype") != null && ( //$NON-NLS-1$
			fontDict.get("Subtype").nameEquals(CID_FONT_TYPE0) || //$NON-NLS-1$
			fontDict.get("Subtype").nameEquals(CID_FONT_TYPE2)) ) { //$NON-NLS-1$
			return true;
		}
		
		return false;
	}

	private static boolean isType3Font(PdfDictionary fontDict) throws PDFException {
		if (fontDict.get("Subtype") != null &&  //$NON-NLS-1$
			fontDict.get("Subtype").nameEquals(FontFactory.TYPE3)) { //$NON-NLS-1$
			return true;
		}
		
		return false;
	}
	
	private static boolean isType0Font(PdfDictionary fontDict) throws PDFException {
		if (fontDict.get("Subtype") != null &&  //$NON-NLS-1$
			fontDict.get("Subtype").nameEquals(FontFactory.TYPE0)) { //$NON-NLS-1$
			return true;
		}
		
		return false;
	}

	/**
	 * Lookup order: a standard font by exact name, then a system font, then createFallbackFont.
	 * The result can be null when nothing matches.
	 */
	private PdfFont createNamedFont(String baseFontName, PdfDictionary fontDict,
			FontDescriptor descriptor, float size, ToUnicodeMap toUnicode) throws PDFException {
        PdfFont font = null;
        
        /*
		 * At this point, there was either no available font program or
		 * an error was encountered while reading it. Try a standard font
		 * with that name.
		 */
        StandardFontInfo afmFont = FontManager.getStandardFontInfo(baseFontName);
        if (afmFont != null) {
        	FontProgram font14 = afmFont.getFontProgram();
        	if (font14 != null) {
        		font = createType1Font(font14, baseFontName, fontDict, descriptor, size, toUnicode);
        	}
        }
        
        /*
         * No standard font program, try to find the font on the system.
         */
        if (font == null) {
        	font = createSystemFont(baseFontName, fontDict, descriptor, size, toUnicode);
        }
        return font;
	}

	private PdfFont createSystemFont(String baseFontName, PdfDictionary fontDict,
			FontDescriptor descriptor, float size, ToUnicodeMap toUnicode) throws PDFException {
		PdfFont font = null;
		
		/*
		 * Try looking on the machine itself for a font with
		 * the specified font name.
		 */
		Font awtFont = FontManager.findSystemFont(baseFontName);
		
		/*
		 * If we didn't find a font on the system and our baseFontName
		 * contains spaces, try again with the spaces removed.
		 */
		if (awtFont == null && baseFontName != null && baseFontName.indexOf(' ') != -1) {
			// Retries without spaces, e.g. "Arial Bold" becomes "ArialBold".
			awtFont = FontManager.findSystemFont(baseFontName.replaceAll(" ", "")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		/*
		 * If we found a font on the system, create a TrueType or Type1
		 * font from it. Else, pass the call on to createFallbackFont().
		 */
		if (awtFont != null) {
			font = buildSimpleFont(awtFont, baseFontName, fontDict, descriptor, size, toUnicode);
		} else {
			font = createFallbackFont(baseFontName, fontDict, descriptor, size, toUnicode);
		}
		return font;

	}

	/**
	 * Last attempt to find a font when the desired font was not found on the
	 * system. Returns null if no font could be found.
	 * 
	 * @param baseFontName Name of font to create
	 * @param fontDict Font dictionary, may be null
	 * @param fontDescriptor font descriptor, may be null
	 * @param size point size
	 * @param toUnicode
	 * @return
	 * @throws PDFException
	 */
	private PdfFont createFallbackFont(String baseFontName, PdfDictionary fontDict,
			FontDescriptor fontDescriptor, float size, ToUnicodeMap toUnicode) throws PDFException {
		PdfFont font = null;
        StandardFontInfo afmFont = FontManager.lookupFontInfo(baseFontName);
        if (afmFont != null) {
        	FontProgram font14 = afmFont.getFontProgram();
        	if (font14 != null) {
        		font = createType1Font(font14, baseFontName, fontDict, fontDescriptor, size, toUnicode);
        	}
        }
        
        if (font == null) {
        	/*
        	 * Who knows, we might not even have a font name, but there might be
        	 * some descriptor information that might allow us to tweak the font
        	 * being loaded.
        	 */
        	Font awtFont = FontManager.findMatchingFont(baseFontName, fontDescriptor, size);
        	
        	if (awtFont != null) {
        		font = buildSimpleFont(awtFont, baseFontName, fontDict, fontDescriptor, size, toUnicode);
        	}
        }

		return font;
	}

	private static PdfFont buildSimpleFont(Font awtFont, String baseFontName, PdfDictionary fontDict, FontDescriptor fontDescriptor, float size, ToUnicodeMap toUnicode) throws PDFException {
		boolean isTrueType = false;
		if (fontDict != null) {
			// Assumes a non-null dictionary always has a Subtype.
			isTrueType = fontDict.get("Subtype").nameEquals(FontFactory.TRUE_TYPE); //$NON-NLS-1$
		}

		Encoding defaultEncoding = null;
		// TrueType fonts get no default encoding, so a TrueType font without /Encoding ends up
		// with a null encoding, which is what makes it symbolic below.
		if (!isTrueType) {
			defaultEncoding = Encoding.forName("StandardEncoding"); //$NON-NLS-1$
		}

		Encoding encoding = defaultEncoding;
		if (fontDict != null) {
			encoding = FontFactory.getEncoding(baseFontName, fontDict, defaultEncoding, null);
		}

        boolean isSymbolic = false;
        // Symbolic only when the descriptor says so and no encoding was found; an explicit
        // encoding overrides the symbolic flag.
        if (fontDescriptor != null && fontDescriptor.isSymbolic()  && encoding == null) {
            isSymbolic = true;
        }
        
        boolean isSymbolicTT = isTrueType && isSymbolic;

        FontEncoding fontEncoding = new FontEncoding(encoding, toUnicode, isSymbolicTT);

		SimpleFontMetrics fontMetrics = FontFactory.createFontMetrics(fontDict, fontDescriptor, true);
		
		
		PdfFont font;
		if (isTrueType) {
			font = new TrueTypeFont(baseFontName, fontEncoding, (fontDict == null) ? null : fontDict.getReference(), fontMetrics, isSymbolic);
		} else {
			font = new Type1Font(baseFontName, fontEncoding, (fontDict == null) ? null : fontDict.getReference(), fontMetrics);
		}

		font.setGlyphSource(new AwtGlyphSource(font, awtFont, size, fontEncoding, fontDescriptor));
		return font;
	}
	
	/**
	 * Creates a Type1 font with standard encoding from a system font.
	 * @param awtFont
	 * @param baseFontName
	 * @param size
	 * @return
	 * @throws PDFException
	 */
	private static PdfFont createStandardFont(Font awtFont, String baseFontName, float size) throws PDFException {
		Encoding encoding = Encoding.forName("StandardEncoding"); //$NON-NLS-1$

		FontEncoding fontEncoding = new FontEncoding(encoding, null, false);
		SimpleFontMetrics fontMetrics = new SimpleFontMetrics();
		
		PdfFont font = new Type1Font(baseFontName, fontEncoding, null, fontMetrics);
		font.setGlyphSource(new AwtGlyphSource(font, awtFont, size, fontEncoding, null));
		return font;
	}

	private PdfFont createType1Font(FontProgram font14, String baseFontName, PdfDictionary fontDict, FontDescriptor fontDescriptor, float size, ToUnicodeMap toUnicode) throws PDFException {
		Encoding encoding = FontFactory.getEncoding(baseFontName, fontDict, font14.getBuiltInEncoding(), font14);
		FontEncoding fontEncoding = new FontEncoding(encoding, toUnicode, false);

		SimpleFontMetrics fontMetrics = FontFactory.createFontMetrics(fontDict, fontDescriptor, true);

		Type1Font type1Font = new Type1Font(baseFontName, fontEncoding, fontDict.getReference(), fontMetrics);

		type1Font.setGlyphSource(new ProgramGlyphSource(font14, type1Font, fontEncoding, size, fontDescriptor));
		// Marks the font as a standard font so the fallback logging can tell standard from system
		// substitutes.
		type1Font.setStandardFont(true);
		return type1Font;
	}
	
	private PdfFont createEmbeddedFont(PdfDictionary fontDict, FontDescriptor fontDescriptor, float size, 
			ToUnicodeMap toUnicode, String baseFontName) throws PDFException, EmbeddedFontException {
				
		PdfFont font = null;
		boolean substituted = false;
		FontProgram fontFile = loadEmbeddedFontProgram(fontDescriptor, baseFontName);
		Encoding encoding = FontFactory.getEncoding(baseFontName, fontDict, fontFile.getBuiltInEncoding(), fontFile);
		boolean trueType = false;
		boolean isSymbolic = false;

		
		// The TrueType path needs both a TrueType dictionary and a TrueType program; a TrueType
		// dictionary holding a non-TrueType program is built as a Type1 font.
		if (fontDict.get("Subtype").nameEquals(FontFactory.TRUE_TYPE) && fontFile.isTrueType()) { //$NON-NLS-1$
			trueType = true;
		}

		if (fontDescriptor != null && fontDescriptor.isSymbolic()) {
			isSymbolic = true;
		}

		/* 
		 * Only symbolic TrueType fonts get the symbolic flag.
		 */
		FontEncoding fontEncoding = new FontEncoding(encoding, toUnicode, (trueType && isSymbolic));
		
		SimpleFontMetrics fontMetrics = FontFactory.createFontMetrics(fontDict, fontDescriptor, true);
		
		if (trueType) {
			font = new TrueTypeFont(baseFontName, fontEncoding, fontDict.getReference(), fontMetrics, isSymbolic);
		} else {
			font = new Type1Font(baseFontName, fontEncoding, fontDict.getReference(), fontMetrics);
		}

		font.setGlyphSource(new ProgramGlyphSource(fontFile, font, fontEncoding, size, fontDescriptor));
		font.setEmbedded(true);
		font.setSubstituted(substituted);
		return font;
	}

	/**
	 * Never throws: an absent ToUnicode, an unknown bundled CMap name or any failure while reading
	 * yields null, and failures are logged. A name is resolved to a bundled resource under
	 * /cmaps/.
	 */
	public static ToUnicodeMap getToUnicodeCMap(PdfDictionary fontDict)  {
		try {
			/*
			 * Check for a ToUnicode stream
			 */
			PdfObject toUnicodeObj = fontDict.get("ToUnicode"); //$NON-NLS-1$
			
			if (toUnicodeObj == null) {
				return null;
			}
			
			if (toUnicodeObj instanceof PdfStream) {
				return new ToUnicodeMap((PdfStream) toUnicodeObj, false);
			} else if (toUnicodeObj instanceof PdfName) {
				InputStream stream = FontFactory.class.getResourceAsStream("/cmaps/" + ((PdfName)toUnicodeObj).getName()); //$NON-NLS-1$
				if (stream == null) {
					return null;
				}

				return new ToUnicodeMap(stream, true);
			}
		} catch (Throwable th) {
			Logger.logException(th);
		}
		return null;
	}

	
	/**
	 * Picks the encoding in this order when there is no /Encoding: the core font's encoding, then
	 * fixed encodings for Wingdings, ZapfDingbats-like and Symbol names, else the core encoding
	 * again (possibly null). Returns null when /Encoding is neither a name nor a dictionary.
	 */
	public static Encoding getEncoding(String baseFontName, PdfDictionary fontDict, Encoding coreFontEncoding, FontProgram embeddedFont) throws PDFException {
		// Built-in encoding
		PdfObject encoding = fontDict.get("Encoding"); //$NON-NLS-1$

		if (encoding == null) {
			if (coreFontEncoding != null) {
				return coreFontEncoding;
			}
			
			// These Wingdings names are matched exactly, while ZapfDingbats and MonotypeSorts
			// below match anywhere in the name.
			if (ColorUtil.isEqual(baseFontName, "Wingdings") || ColorUtil.isEqual(baseFontName, "Wingdings2") || ColorUtil.isEqual(baseFontName, "Wingdings 2")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				return Encoding.forName("WindowsSymbol"); //$NON-NLS-1$
			}
			
			/*
			 * Zapf Dingbats fonts use the identity encoding.
			 */
			if (baseFontName.contains("ZapfDingbats") || baseFontName.contains("MonotypeSorts")) { //$NON-NLS-1$ //$NON-NLS-2$
				return Encoding.forName("identity"); //$NON-NLS-1$
			}
			
			/*
			 * The Symbol font uses the identity encoding as well.
			 */
			if (baseFontName.equals("Symbol")) { //$NON-NLS-1$
				return Encoding.forName("identity");  //$NON-NLS-1$
			}
			
			
			return coreFontEncoding;
		} else if (encoding instanceof PdfName) {
			String morphedEncoding = ((PdfName) encoding).getName();
			
			// Symbol-like names override a named encoding only when there is no core font
			// encoding. An embedded "Wingdings 2" keeps its named encoding.
			if (coreFontEncoding == null) {
				/*
				 * Symbol fonts get their own encoding instead of the
				 * named one.
				 */
				if (ColorUtil.isEqual(baseFontName, "Symbol")) { //$NON-NLS-1$
					morphedEncoding = "Symbol"; //$NON-NLS-1$ 
				} else if (ColorUtil.isEqual(baseFontName, "ZapfDingbats") ||  //$NON-NLS-1$
					ColorUtil.isEqual(baseFontName, "MonotypeSorts")) { //$NON-NLS-1$
					morphedEncoding = "ZapfDingbats"; //$NON-NLS-1$
				} else if (ColorUtil.isEqual(baseFontName, "Wingdings")) { //$NON-NLS-1$
					morphedEncoding = "Wingdings";  //$NON-NLS-1$
				} else if (embeddedFont == null && 
					(ColorUtil.isEqual(baseFontName, "Wingdings 2") || ColorUtil.isEqual(baseFontName, "Wingdings2"))) { //$NON-NLS-1$ //$NON-NLS-2$
					morphedEncoding = "WindowsSymbol"; //$NON-NLS-1$
				}
			}

			Encoding resultEnc = Encoding.forName(morphedEncoding);
			// An unknown encoding name falls back to the core font encoding, which may be null.
			if (resultEnc == null) {
				// Fall back to core font encoding
				resultEnc = coreFontEncoding;
			}
			return resultEnc;
		} else if (encoding instanceof PdfDictionary) {
			PdfDictionary encDict = ((PdfDictionary) encoding);

			Encoding resultEncoding = coreFontEncoding;
			
			// With no core encoding, the base is chosen by font name, then BaseEncoding, then
			// StandardEncoding. With a core encoding, BaseEncoding replaces it only when that name
			// is known.
			if (coreFontEncoding == null) {

				/*
				 * Symbol fonts get their own encoding instead of the
				 * base encoding.
				 */
				if (ColorUtil.isEqual(baseFontName, "Symbol")) { //$NON-NLS-1$
					resultEncoding = Encoding.forName("Symbol"); //$NON-NLS-1$
				} else if (ColorUtil.isEqual(baseFontName, "ZapfDingbats") || //$NON-NLS-1$
					ColorUtil.isEqual(baseFontName, "MonotypeSorts")) { //$NON-NLS-1$
					resultEncoding = Encoding.forName("ZapfDingbats"); //$NON-NLS-1$
				} else if (ColorUtil.isEqual(baseFontName, "Wingdings")) { //$NON-NLS-1$
					resultEncoding = Encoding.forName("Wingdings"); //$NON-NLS-1$
				} else if (encDict.get("BaseEncoding") != null) { //$NON-NLS-1$
					resultEncoding = Encoding.forName(((PdfName)encDict.get("BaseEncoding")).getName()); //$NON-NLS-1$
				} else {
					resultEncoding = Encoding.forName("StandardEncoding"); //$NON-NLS-1$
				}

			} else if (encDict.get("BaseEncoding") != null){ //$NON-NLS-1$
				resultEncoding = Encoding.forName(((PdfName)encDict.get("BaseEncoding")).getName()); //$NON-NLS-1$

				if (resultEncoding == null) {
					resultEncoding = coreFontEncoding;
				}
			} 
			
			if (encDict.get("Differences") != null) { //$NON-NLS-1$
				PdfArray differences = (PdfArray) encDict.get("Differences"); //$NON-NLS-1$

				// Differences always need a base to patch, so StandardEncoding is used if nothing
				// else was found.
				if (resultEncoding == null) {
					resultEncoding = Encoding.forName("StandardEncoding"); //$NON-NLS-1$
				}
				
				// Differences are applied to a clone so the shared encoding returned by
				// Encoding.forName, or the program's own encoding, is left unchanged for other
				// fonts.
				resultEncoding = (Encoding) resultEncoding.clone();

				applyDifferences(resultEncoding, differences, embeddedFont);
			}
			
			return resultEncoding;
		}

		return null;
	}

	/**
	 * Differences arrays read as a start code followed by glyph names, with any later number
	 * restarting the count. Example: [32 /space /exclam 65 /A] maps 32 to space, 33 to exclam and
	 * 65 to A. The first element is always read as a number.
	 */
	private static void applyDifferences(Encoding encoding, PdfArray differences, FontProgram embeddedFont) throws PDFException {
		if (differences.size() == 0) {
			return;
		}

		int index = ColorUtil.toInt(differences.get(0));
		for (int i = 1; i < differences.size(); i++) {
			PdfObject value = differences.get(i);

			if (value instanceof PdfNumber) {
				index = ColorUtil.toInt(value);
			} else {
				String name = null;
				if (value instanceof PdfName) {
					name = ((PdfName) value).getName();
				} else if (value instanceof PdfString) {
					name = ((PdfString) value).asString();
				}

				if (name != null) {
					Integer unicodeVal = GlyphList.getUnicode(name);

					int newIndex = -1;

					// A name missing from the glyph list falls back to the embedded program's
					// glyph code; if that is unavailable too, -1 is stored, which the char cast
					// turns into 0xFFFF.
					if (unicodeVal == null) {
						if (embeddedFont != null) {
							try {
								newIndex = embeddedFont.getGlyphCode(name);
							} catch (IOException e) {
								// we were unable to map the font, ignore and continue
							}
						}
					} else {
						newIndex = unicodeVal;
					}

					// Elements that are neither number, name nor string are skipped without moving
					// the index.
					encoding.setMapping(index, (char) newIndex, name);

					/*
					 * The index increases by 1 every time we encounter a name.
					 */
					index++;
				}
			}
		}

		// The "-Delta" suffix marks the encoding as a modified copy, e.g.
		// "StandardEncoding-Delta".
		encoding.setName(encoding.getName() + "-Delta"); //$NON-NLS-1$
		encoding.setModified(true);
	}
	
	/**
	 * Widths from a PDF are in thousandths of text space and are divided by 1000, e.g. 500 becomes
	 * 0.5. FirstChar and LastChar default to 0 when absent. A missing width of -1 means the
	 * descriptor has none and the default is kept.
	 */
	private static SimpleFontMetrics createFontMetrics(
			PdfDictionary fontDict, FontDescriptor fontDescriptor, boolean fromPDF) throws PDFException {
		SimpleFontMetrics result = new SimpleFontMetrics();
		
		if (fontDict != null) {
			result.firstChar = PdfConverter.intOrDefault(fontDict.get("FirstChar"), 0); //$NON-NLS-1$
			result.lastChar = PdfConverter.intOrDefault(fontDict.get("LastChar"), 0); //$NON-NLS-1$

			PdfArray widths = (PdfArray) fontDict.get("Widths"); //$NON-NLS-1$
			if (widths != null && widths.size() > 0) {
				result.widths = new double[widths.size()];
				for (int i = 0; i < widths.size(); i++) {
					result.widths[i] = widths.get(i).doubleValue();
					
					if (fromPDF) {
						result.widths[i] = result.widths[i] / 1000;
					}
				}
			}
		}
		
		if (fontDescriptor != null) {
			if (fontDescriptor.getMissingWidth() != -1) {
				result.missingWidth = fontDescriptor.getMissingWidth();
			}
		}
		return result;
	}

	/**
	 * Reads the embedded font from the Font Descriptor
	 * @param fontDescriptor
	 * @param baseFontName 
	 * @return
	 * @throws PDFException
	 * @throws EmbeddedFontException 
	 */
	private FontProgram loadEmbeddedFontProgram(FontDescriptor fontDescriptor, String baseFontName)  throws EmbeddedFontException, PDFException {
		PdfStream fontFile = null;

		if (fontDescriptor.getFontFile() != null) {
			fontFile = fontDescriptor.getFontFile();
		}

		if (fontDescriptor.getFontFile2() != null) {
			fontFile = fontDescriptor.getFontFile2();
		}

		if (fontDescriptor.getFontFile3() != null) {
			fontFile = fontDescriptor.getFontFile3();

			// FontFile3 programs are accepted only for the listed subtypes (compared
			// case-insensitively); any other subtype, or one that is not a name, is reported as an
			// embedded-font failure so callers fall back to a named font.
			PdfObject subType = fontFile.get("Subtype"); //$NON-NLS-1$
			if (subType instanceof PdfName) {
				String subTypeStr = ((PdfName) subType).getName();

				if (!"Type1".equalsIgnoreCase(subTypeStr) && //$NON-NLS-1$
						!"MMType1".equalsIgnoreCase(subTypeStr) && //$NON-NLS-1$
						!"Type1C".equalsIgnoreCase(subTypeStr) && //$NON-NLS-1$
						!"CIDFontType0C".equalsIgnoreCase(subTypeStr) && //$NON-NLS-1$
						!"OpenType".equalsIgnoreCase(subTypeStr)) { //$NON-NLS-1$
					
					throw new EmbeddedFontException("Unable to handle " + subTypeStr + " fonts, " + baseFontName + ".");  //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$
				}	
			} else {
				throw new EmbeddedFontException("Unable to handle " + subType.toString() + " fonts, " + baseFontName + "."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}

		if (fontFile == null) {
			throw new EmbeddedFontException("Missing font file, " + baseFontName + "."); //$NON-NLS-1$ //$NON-NLS-2$
		}

		// Programs are cached by stream reference, so fonts sharing one embedded stream parse it
		// only once per factory.
		try {
			FontProgram cachedFile = embeddedFontCache.get(fontFile.getReference());
			if (cachedFile != null) {
				return cachedFile;
			}

			FontProgram font = FontProgram.load(ByteBuffer.wrap(fontFile.getDecodedBytes()), baseFontName);
			embeddedFontCache.put(fontFile.getReference(), font);
			return font;
		} catch (FontParseException e) {
			throw new EmbeddedFontException("Font parsing error loading embedded font, " + baseFontName + ".", e); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (IOException e) {
			throw new EmbeddedFontException("IO Exception encountered loading embedded font, " + baseFontName + ".", e);  //$NON-NLS-1$//$NON-NLS-2$
		}
	}

	/**
	 * Reads only the first descendant font. Registry and ordering stay null without CIDSystemInfo,
	 * which makes selectCIDFont reject the font later.
	 */
	private CIDFontInfo buildCIDFontInfo(PdfDictionary fontDict, ToUnicodeMap toUnicode) throws PDFException {
		CIDFontInfo cidFont = new CIDFontInfo();
		
		cidFont.reference = fontDict.getReference();
		cidFont.descendantFont = (PdfDictionary) ((PdfArray) fontDict.get(
				"DescendantFonts")).get(0); //$NON-NLS-1$
		if (cidFont.descendantFont == null) {
			throw new PDFException("Error finding composite font dictionary"); //$NON-NLS-1$
		}

		PdfName subType = (PdfName) cidFont.descendantFont.get("Subtype"); //$NON-NLS-1$
		cidFont.isTrueType = (subType != null && subType.nameEquals(CID_FONT_TYPE2));
		 
		PdfDictionary cidSystemInfo = (PdfDictionary)cidFont.descendantFont.get("CIDSystemInfo"); //$NON-NLS-1$

		if (cidSystemInfo != null) {
			cidFont.registry = ((PdfString) cidSystemInfo.get("Registry")).getText(); //$NON-NLS-1$
			cidFont.ordering = ((PdfString) cidSystemInfo.get("Ordering")).getText(); //$NON-NLS-1$
		}
		
		cidFont.toUnicode = toUnicode;
		
		try {
			cidFont.registryToUnicode = getCMapByNames(cidFont.registry, cidFont.ordering);
		} catch (IOException e) {
			throw new PDFException("Getting CIDFont's ToUnicode stream", e); //$NON-NLS-1$
		}
		
		cidFont.cmap = getCMap(fontDict);
		
		if (cidFont.descendantFont.get("BaseFont") != null) { //$NON-NLS-1$
			cidFont.baseFont = ((PdfName) cidFont.descendantFont.get("BaseFont")).getName(); //$NON-NLS-1$
			
			// A descendant BaseFont whose bytes are not valid UTF-8 is decoded through the CMap
			// and the registry's ToUnicode map to get a readable name for lookups.
			if (cidFont.cmap != null && cidFont.registryToUnicode != null) {
				byte[] strBytes = PdfString.toBytes(cidFont.baseFont);
				CharsetDecoder decoder = Charset.forName("UTF-8").newDecoder(); //$NON-NLS-1$
				boolean invalidUTF8 = false;
				try {
					decoder.decode(ByteBuffer.wrap(strBytes));
				} catch (Throwable th) {
					invalidUTF8 = true;
				}
				
				if (invalidUTF8) {
					char[] convertedString = cidFont.cmap.decode(strBytes);
					cidFont.baseFont = cidFont.registryToUnicode.toUnicode(convertedString, false);
				}
			}
		} else {
			// Placeholder name used for lookups when the descendant has no BaseFont.
			cidFont.baseFont = "descFont"; //$NON-NLS-1$
		}
		
		if (cidFont.descendantFont.get("FontDescriptor") != null) { //$NON-NLS-1$
			PdfDictionary fontDescDict = (PdfDictionary) cidFont.descendantFont.get("FontDescriptor"); //$NON-NLS-1$
			
			cidFont.descriptor = FontFactory.getFontDescriptor(fontDescDict);
			cidFont.widths = readCIDWidths(cidFont.descendantFont, fontDescDict);
			
			readCIDSystemInfo(fontDict, cidFont);
		} else {
			// Thrown as FontCreationException so getFontWithName falls back to a substitute font.
			throw new FontCreationException("Missing Font Descriptor in CID font."); //$NON-NLS-1$
		}
		
		return cidFont;
	}

	private PdfFont createCIDFont(PdfDictionary fontDict, float size, 
    		ToUnicodeMap toUnicode) throws PDFException {
		/*
		 * Read all the information we can about the font so that we can
		 * easily use it to create the right type of font. We might have
		 * to rely on some of this information should we need to substitute
		 * the embedded font.
		 */
		CIDFontInfo cidFont;
		
		// When the info cannot be built and Encoding names a non-Identity CMap, a substitute font
		// is returned; with an Identity encoding, a stream or no encoding, the exception goes on
		// to the caller.
		try {
			cidFont = buildCIDFontInfo(fontDict, toUnicode);
		} catch (PDFException e) {
		
			/* 
			 * If the encoding is a name or string that is not one of the
			 * Identity encodings, substitute a font. Otherwise rethrow the
			 * exception.
			 */
			PdfObject encoding = fontDict.get("Encoding"); //$NON-NLS-1$
			if( encoding != null && ( encoding instanceof PdfName || encoding instanceof PdfString ) ) {
				if( !encoding.toString().startsWith("Identity-") ){ //$NON-NLS-1$
					String baseFont = fontDict.get("BaseFont").asString(); //$NON-NLS-1$
					return substituteFont( size, e.getMessage(), baseFont, fontDict );
				}
			}
			throw e;
		}
		
		// An embedded program is tried first; if it fails, a font matching the CIDSystemInfo is
		// used and marked substituted.
		if (cidFont.descriptor.isEmbedded()) {
			try {
				/*
				 * We have what appears to be an embedded font.
				 */
				return createEmbeddedCIDFont(cidFont, size);
			} catch (EmbeddedFontException e) {
				/*
				 * We weren't able to create the embedded font, for
				 * whatever reason. Now we just use a font with the 
				 * right CIDSystemInfo.
				 */
				PdfFont font = selectCIDFont(cidFont, size);
		        font.setSubstituted(true);
		        if (font.isStandardFont()) {
		        	Logger.log("Error processing embedded font file for CID font " + cidFont.baseFont //$NON-NLS-1$
		        			+ ": using Standard PDF font, " + font.getRenderingFontName()); //$NON-NLS-1$
		        } else {
		        	Logger.log("Error processing embedded font file for CID font " + cidFont.baseFont //$NON-NLS-1$
		        			+ ": using system font, " + font.getRenderingFontName()); //$NON-NLS-1$
		        }
				Logger.logException(e);
				return font;
			}
		} else {
			return selectCIDFont(cidFont, size);
		}
	}

	/**
	 * Must run after registry and ordering are read; without an embedded CMap stream the CMap's
	 * system info copies the descendant's.
	 */
	private void readCIDSystemInfo(PdfDictionary fontDict, CIDFontInfo cidFont) throws PDFException {
		/*
		 * Read the CIDSystemInfo from the embedded CMap, if there is one.
		 */
		PdfObject encodingObj = fontDict.get("Encoding"); //$NON-NLS-1$
		if (encodingObj instanceof PdfStream) {
			PdfDictionary cidSystemInfo = (PdfDictionary)((PdfStream) encodingObj).get("CIDSystemInfo"); //$NON-NLS-1$
			
			if (cidSystemInfo != null) {
				cidFont.cmapOrdering = ((PdfString) cidSystemInfo.get("Ordering")).getText(); //$NON-NLS-1$
				cidFont.cmapRegistry = ((PdfString) cidSystemInfo.get("Registry")).getText(); //$NON-NLS-1$
			}
		} else {
			cidFont.cmapOrdering = cidFont.ordering;
			cidFont.cmapRegistry = cidFont.registry;
		}
	}

	/**
	 * A CMap name is resolved through the registry, and a lookup failure becomes
	 * FontCreationException so the font can be substituted. Anything else is read as a CMap
	 * stream, horizontal (WMode 0) by default.
	 */
	private CMap getCMap(PdfDictionary fontDict) throws PDFException {
		PdfObject encoding = fontDict.get("Encoding");  //$NON-NLS-1$

		if (encoding instanceof PdfName) {
			String name = ((PdfName) encoding).getName();
				
			try {
				return CMapRegistry.getCMap(name);
			} catch (IOException e) {
				throw new FontCreationException("Couldn't find CMap named: " + name); //$NON-NLS-1$
			}
		} else {
			PdfStream stream = (PdfStream) encoding;
			PdfNumber cmapNum = (PdfNumber) stream.get("WMode"); //$NON-NLS-1$
			int wMode = (cmapNum != null) ? cmapNum.intValue() : 0;
			
			return new CMap(stream.getDecodedStream(), wMode);
		}
	}

	/**
	 * DW2 holds the vertical position and displacement in that order. Missing width falls back to
	 * DW. These widths stay in thousandths, unlike simple-font metrics.
	 */
	private CIDWidths readCIDWidths(PdfDictionary descendantFontDict, PdfDictionary fontDescriptor) throws PDFException {
		CIDWidths cidWidths = new CIDWidths();
		
		if (descendantFontDict.get("DW") != null) { //$NON-NLS-1$
			cidWidths.defaultWidth = ColorUtil.toInt(descendantFontDict.get("DW")); //$NON-NLS-1$
		}
		
		if (descendantFontDict.get("DW2") != null) { //$NON-NLS-1$
			cidWidths.defaultVerticalPosition = ColorUtil.toInt(((PdfArray) descendantFontDict.get("DW2")).get(0)); //$NON-NLS-1$
			cidWidths.defaultVerticalDisplacement = ColorUtil.toInt(((PdfArray) descendantFontDict.get("DW2")).get(1)); //$NON-NLS-1$
		}
		PdfObject arr = descendantFontDict.get("W"); //$NON-NLS-1$
		if (arr!=null && arr instanceof PdfArray) {
			cidWidths.widths = parseWidthArray((PdfArray) arr, cidWidths.defaultWidth);
		}
		
		if (fontDescriptor.get("MissingWidth") != null) { //$NON-NLS-1$
			cidWidths.missingWidth = ColorUtil.toInt(fontDescriptor.get("MissingWidth"));  //$NON-NLS-1$
		} else {
			cidWidths.missingWidth = cidWidths.defaultWidth;
		}
		
		return cidWidths;
	}
	
	private ToUnicodeMap getCMapByNames(String cidSystemRegistry, String cidSystemOrdering) throws IOException, PDFException {
		if(cidSystemRegistry != null && cidSystemOrdering != null){
			
			return CMapRegistry.getToUnicode(cidSystemRegistry, cidSystemOrdering);
		}else{
			return null;
		}
	}

	/**
	 * Lookup order: an exact standard font, a system font, font info lookup, then any matching
	 * system font without descriptor hints. Throws FontCreationException if all fail.
	 */
	private PdfFont findCIDFont(CIDFontInfo cidFont, float size) throws PDFException {
	    StandardFontInfo afmFont = FontManager.getStandardFontInfo(cidFont.baseFont);
	    if (afmFont != null) {
	    	return createCIDFontFromProgram(afmFont.getFontProgram(), cidFont, size);
	    }
	    
	    	
		Font awtFont = FontManager.findSystemFont(cidFont.baseFont);
		if (awtFont != null) {
			return createCIDFontFromAwt(awtFont, cidFont, size);
		}

	    afmFont = FontManager.lookupFontInfo(cidFont.baseFont);
	    if (afmFont != null) {
	    	return createCIDFontFromProgram(afmFont.getFontProgram(), cidFont, size);
	    }
	    	
		/*
		 * Try once more without any font descriptor information.
		 */
		awtFont = FontManager.findMatchingFont(cidFont.baseFont, null, size);
		if (awtFont != null) {
			return createCIDFontFromAwt(awtFont, cidFont, size);
		}
		
		throw new FontCreationException("Unable to find font: " + cidFont.baseFont); //$NON-NLS-1$
	}

	private PdfFont createCIDFontFromAwt(Font awtFont, CIDFontInfo cidFont, float size) {
		if (cidFont.isTrueType) {
			return new CIDType2Font(awtFont, cidFont, size, false);
		}
		return new CIDType0Font(awtFont, cidFont, size, false);
	}

	private PdfFont createCIDFontFromProgram(FontProgram fontProgram, CIDFontInfo cidFont,
			float size) {
		if (cidFont.isTrueType) {
			return new CIDType2Font(fontProgram, cidFont, size, false);
		}
		return new CIDType0Font(fontProgram, cidFont, size, false);
	}
	
	/**
	 * Looks up a substitute for a CID font with an Adobe registry.
	 * 
	 * @param cidFont
	 * @param size
	 * @return
	 * @throws FontCreationException 
	 */
	private PdfFont createAdobeCIDFont(CIDFontInfo cidFont, float size) throws FontCreationException {
		try {
			String registry = cidFont.registry;
			String ordering = cidFont.ordering;
			String baseFont = cidFont.baseFont;

			FontProgram fontProgram = getStandardFontProvider().findFontProgram(registry, ordering, baseFont, cidFont.descriptor, size);
			PdfFont font = null;
			if (fontProgram != null) {
				font = createCIDSubstituteProgram(fontProgram, cidFont, size);
				font.setSubstituted(getStandardFontProvider().isSubstitute());
				return font;
			}
			
			Font nativeFont = getStandardFontProvider().findFont(registry, ordering, cidFont.descriptor, baseFont, size);
			
			if (nativeFont != null) {
				font = createCIDSubstituteFont(nativeFont, cidFont, size);
				font.setSubstituted(getStandardFontProvider().isSubstitute());
				return font;
			}

		} catch (PDFException e) {
			throw new FontCreationException(e.getMessage(), e);
		} catch (IOException e) {
			throw new FontCreationException("Error loading font: " + e.getMessage(), e); //$NON-NLS-1$
		} catch (Exception e) {
			Logger.logException(e);
			throw new FontCreationException("Error creating font.", e); //$NON-NLS-1$
		}
		
		throw new FontCreationException("Unknown CID font: " + cidFont.registry + "::" + cidFont.ordering); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private PdfFont createCIDSubstituteFont(Font nativeFont,
			CIDFontInfo cidFont, float size) {
		if (cidFont.isTrueType) {
			return new CIDType2Font(nativeFont, cidFont, size, true);
		}
		return new CIDType0Font(nativeFont, cidFont, size, true);
	}
	
	private PdfFont createCIDSubstituteProgram(
			FontProgram fontProgram, CIDFontInfo cidFont, float size) {
		if (cidFont.isTrueType) {
			return new CIDType2Font(fontProgram , cidFont, size, true);
		}
		return new CIDType0Font(fontProgram, cidFont, size, true);
	}

	
	/**
	 * Adobe-Identity fonts are found by name; other Adobe orderings go to the CID font provider;
	 * other registries, or an Adobe lookup that returns null, end in findCIDFont. A
	 * FontCreationException from the provider is not retried by name.
	 */
	private PdfFont selectCIDFont(CIDFontInfo cidFont, float size) throws PDFException {
		if (cidFont.registry == null || cidFont.ordering == null) {
			throw new FontCreationException("Unknown CID font: " + cidFont.baseFont); //$NON-NLS-1$
		}
		
		PdfFont font = null;
		
		if (ColorUtil.isEqual(cidFont.registry, "Adobe") && ColorUtil.isEqual(cidFont.ordering, "Identity")) { //$NON-NLS-1$ //$NON-NLS-2$
			font = findCIDFont(cidFont, size);
		} else if (ColorUtil.isEqual(cidFont.registry, "Adobe")) { //$NON-NLS-1$
			font = createAdobeCIDFont(cidFont, size);					
		}
		
		// Optional debug output of the font mapping
		String debugPropVal = System.getProperty("solvalio.debug.fontInfo"); //$NON-NLS-1$
		if ((debugPropVal != null) && debugPropVal.toLowerCase().equals("true") && font != null) { //$NON-NLS-1$
			if (font.getMappedName() != null) {
				System.out.println("Doc font: " + cidFont.baseFont + " --> (" + font.getMappedName() + ") --> " + font.getGlyphSource().getDescription()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			} else {
				System.out.println("Doc font: " + cidFont.baseFont + " --> " + font.getGlyphSource().getDescription()); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		
		if (font == null) {
			font = findCIDFont(cidFont, size);
		}
	
		return font;
	}
	

	private PdfFont createEmbeddedCIDFont(CIDFontInfo cidFont, float size) throws PDFException, EmbeddedFontException {
		PdfFont font = null;
		boolean substituted = false;
		
		FontProgram fontProgram = loadEmbeddedFontProgram(cidFont.descriptor, cidFont.baseFont);
		
		/*
		 * Try to check the subtype to see if we are dealing with a truetype based
		 * open font.
		 */
		PdfObject cidToGidMap = cidFont.descendantFont.get("CIDToGIDMap"); //$NON-NLS-1$
		
		// A CID font with a CIDToGIDMap stream and an OpenType FontFile3 is treated as TrueType.
		// This changes isTrueType on the shared info object.
		if (cidToGidMap != null && cidToGidMap instanceof PdfStream) {
			PdfStream fontFile = cidFont.descriptor.getFontFile3();

			if (fontFile != null) {
				PdfObject subType = fontFile.get("Subtype"); //$NON-NLS-1$
				if (subType != null && "opentype".equalsIgnoreCase(subType.asString())) { //$NON-NLS-1$
					cidFont.isTrueType = true;
				}
			}
		}
		
		if (cidFont.isTrueType) {
			font = new EmbeddedCIDType2Font(fontProgram, cidFont, size);
		} else {
			font = new EmbeddedCIDType0Font(fontProgram, cidFont, size);
		}

		font.setSubstituted(substituted);
		return font;
	}

	/**
	 * Parses a CID W array, which mixes two entry forms: "c [w1 w2 ...]" gives consecutive CIDs
	 * from c, and "cfirst clast w" gives one width to a range. Example: [1 [500 600] 10 12 700]
	 * sets CID 1 to 500, CID 2 to 600 and CIDs 10 through 12 to 700.
	 */
	private CIDWidthMap parseWidthArray(PdfArray wArr, int defaultWidth) throws PDFException {
		int i = 0;
		CIDWidthMap widths = new CIDWidthMap(defaultWidth);
		
		while (i < wArr.size()) {
            
    		int a1 = ColorUtil.toInt(wArr.get(i));
    		PdfObject obj = wArr.get(i+1);
    		
    		// A null second element ends parsing; everything read so far is kept.
    		if (obj != null) {
    			if (obj instanceof PdfArray){
	        		PdfArray arr = (PdfArray) obj;
	        		
	        		for (int j = 0; j < arr.size(); j++) {
	        			widths.put(a1 + j, ColorUtil.toInt(arr.get(j)));
	        		}	
	        		
	        		i += 2;
    			}else {
    				int a2 = ColorUtil.toInt(obj);
    				int wl = ColorUtil.toInt(wArr.get(i+2));

    				// CIDs lie in the range 0..65535
    				int first = Math.max(a1, 0);
    				int last = Math.min(a2, 0xFFFF);
    				for (int j = first; j <= last; j++) {
	        			widths.put(j, wl);
	        		}
    				
    				i += 3;
    			}
    		} else {
    			// Incomplete entry, nothing more to read
    			break;
    		}
		}	
		
		return widths;
	}
	
	private PdfFont createType3Font(PdfDictionary fontDict, float size, 
			PdfResources resources, ToUnicodeMap toUnicode) throws PDFException {
		
		// Unnamed Type3 fonts get sequential names per factory, e.g. "Type3-1", then "Type3-2";
		// the counter advances only when a name is generated.
		String fontName = "Type3-" + type3Count; //$NON-NLS-1$

		if (fontDict.get("Name") != null) { //$NON-NLS-1$
			fontName = ((PdfName) fontDict.get("Name")).getName(); //$NON-NLS-1$
		} else {
			type3Count++;
		}
		
		Encoding encoding = FontFactory.getEncoding(fontName, fontDict, null, null);
		FontEncoding fontEncoding = new FontEncoding(encoding, toUnicode, false);
		// Type3 widths are left unscaled because its glyph space is set by the font's own matrix
		// rather than fixed at 1000 units.
		SimpleFontMetrics fontMetrics = FontFactory.createFontMetrics(fontDict, null, false);
		
		PdfFont font = new Type3Font(fontDict, fontName, fontEncoding, size, fontSource, resources, fontMetrics);
		font.setEmbedded(true);
		
		return font;
	}

	public static final PdfFont getDefaultFont() {
		return defaultFont;
	}

	/**
	 * Gets the font descriptor associated with the fontDict <code>PdfDict</code>
	 * @param fontDict
	 * @return
	 * @throws PDFException
	 */
	public static FontDescriptor getFontDescriptor(PdfDictionary fontDict) throws PDFException {
		if (fontDict != null) {
			return new FontDescriptor(fontDict);
		}
		
		return null;
	}
	
	/**
	 * Substitute font for any undefined font that is specified in PDF file.
	 * If there is no specified substitute font in FontSettings, SansSerif is
	 * used when substitution is enabled, otherwise a PDFException is thrown.
	 * 
	 * @param size
	 * @param msg
	 * @param fontName
	 * @param fontDict
	 * @return
	 * @throws PDFException
	 */
    public static PdfFont substituteFont(float size, String msg, String fontName, PdfDictionary fontDict) throws PDFException {
    	/*
    	 * Check the font settings to see if a substitute font is specified
    	 */
    	Font sub = FontSettings.getSubstituteFont(fontName);
    	
    	// Order: the configured substitute for this name, then SansSerif if substitution is
    	// enabled, else a PDFException carrying the original message. The descriptor and ToUnicode
    	// map are not passed on, so text extraction uses the dictionary's encoding only.
    	if (sub != null) {
    		sub = sub.deriveFont(size);
    		return buildSimpleFont(sub, fontName, fontDict, null, size, null);
    	} if (FontSettings.isUseSubstituteFont()) {
    		/*
    		 * No substitution is specified, map the font to SansSerif
    		 */
			if (Logger.isDebug()) {
				System.out.println("Sustitute font used (SansSerif)");	 //$NON-NLS-1$
			}
    		// Created at size 1 and then resized, because the Font constructor takes only an
    		// integer size.
    		sub = new Font("SansSerif", Font.PLAIN, 1); //$NON-NLS-1$
    		sub = sub.deriveFont(size);
    		return buildSimpleFont(sub, "SansSerif", fontDict, null, size, null); //$NON-NLS-1$
    	}
    	
    	throw new PDFException(msg);
    }

	/**
	 * Substitute font without a font dictionary. If there is no specified
	 * substitute font in FontSettings, Helvetica is used when substitution
	 * is enabled, otherwise a PDFException is thrown.
	 *
	 * @param size
	 * @param msg
	 * @param fontName
	 * @return
	 * @throws PDFException
	 */
    public static PdfFont substituteHelvetica(float size, String msg, String fontName) throws PDFException {
    	/*
    	 * Check the font settings to see if a substitute font is specified
    	 */
    	Font sub = FontSettings.getSubstituteFont(fontName);
    	if (sub != null) {
    		sub = sub.deriveFont(size);

    		return createStandardFont(sub, fontName, size); 
    	} else if (FontSettings.isUseSubstituteFont()) {
    		/*
    		 * No substitution is specified, map the font to Helvetica
    		 */
			if (Logger.isDebug()) {
				System.out.println("Sustitute font used (Helvetica)");	 //$NON-NLS-1$
			}
    		return FontManager.createStandardFont("Helvetica", size, Encoding.forName("StandardEncoding"), null); //$NON-NLS-1$ //$NON-NLS-2$
    	}
    	
    	throw new PDFException(msg);
    }
    
    /**
     * Created on first use and kept for this factory's lifetime.
     */
    private CIDFontProvider getStandardFontProvider() {
    	if (standardFonts == null) {
    		standardFonts = new CIDFontProvider(defaultFontFile, fontSource);
    	}
    	return standardFonts;
    }
    
    /**
     * Accepts either an abbreviation, e.g. "HeBo", or a full standard name; anything else returns
     * null.
     */
    public static PdfFont getStandardFont(String acrobatName, float size) {
        String fontName = abbrevToFullName.get(acrobatName);
        if (fontName != null) {
        	return FontManager.createStandardFont(fontName, size, null, null);
        } else if (abbrevToFullName.containsValue(acrobatName)) {
        	return FontManager.createStandardFont(acrobatName, size, null, null);
        } else {
        	return null;
        }
    }

    /**
     * Opens the bundled font file of a standard Type1 font, or returns null
     * if there is none for the given name.
     * 
     * @param stdFontName
     * @return
     */
    public static InputStream getStandardFontStream(String stdFontName) {
        // Keys are lowercase, so "Times-Roman" finds "times-roman". Only the fourteen standard
        // names have files; other names return null.
        String embeddedPath = standardFontFiles.get(stdFontName.toLowerCase());
        if (embeddedPath != null) {
        	return FontFactory.class.getResourceAsStream(embeddedPath);
        } 
        return null;
    }

}
