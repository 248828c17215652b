package com.solvalio.pdfViewer.font;

import com.solvalio.logging.Logger;
import com.solvalio.graphics.font.FontDescriptor;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.settings.FontSettings;
import com.solvalio.pdf.util.ObjectCache;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.util.ReferenceCache;
import com.solvalio.pdfViewer.attachments.ParentResources;
import com.solvalio.pdfViewer.attachments.ViewerContext;
import com.solvalio.pdfViewer.font.embedded.EmbeddedFont;
import com.solvalio.pdfViewer.font.encoding.FontEncoding;
import com.solvalio.pdfViewer.font.encoding.GlyphNames;
import com.solvalio.pdfViewer.font.standard.HelveticaFont;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Create a BaseFont based on a dictionary describing a PDF font. Keep cache of
 * fonts from those dictionaries.
 * 
 */
public class PdfFontFactory {

	/**
	 * Font cache. Entries are keyed by the reference to the font, alone and
	 * combined with the font size.
	 */
	private ObjectCache fontCache = new ObjectCache();

	/**
	 * Cache of loaded embedded font files. Keys off of a reference to the
	 * stream.
	 */
	private ReferenceCache embeddedFontCache = new ReferenceCache();

	/**
	 * Counter used for type3 fonts when we don't get a name.
	 */
	private int type3Counter = 1;

	/**
	 * Helper used for CID fonts loaded from Adobe CMaps instead of embedded
	 * fonts. Created on first use.
	 */
	private CjkFontLoader cidFontCache;

	/**
	 * Font dictionary keys.
	 */
	private static final String BASE_FONT = "basefont"; //$NON-NLS-1$
	private static final String FIRST_CHAR = "firstchar"; //$NON-NLS-1$
	private static final String LAST_CHAR = "lastchar"; //$NON-NLS-1$
	private static final String WIDTHS = "widths"; //$NON-NLS-1$
	private static final String FONT_DESCRIPTOR = "fontdescriptor"; //$NON-NLS-1$
	private static final String MISSING_WIDTH = "missingwidth"; //$NON-NLS-1$

	/**
	 * Common font subtype names.
	 */
	private static final String TYPE0 = "type0"; //$NON-NLS-1$
	private static final String TYPE3 = "type3"; //$NON-NLS-1$
	private static final String CID_FONT_TYPE0 = "cidfonttype0"; //$NON-NLS-1$
	private static final String CID_FONT_TYPE2 = "cidfonttype2"; //$NON-NLS-1$

	/**
	 * Entries in the CIDSystemInfo dictionary.
	 */
	private static final String CID_SYSTEM_INFO = "CIDSystemInfo"; //$NON-NLS-1$
	private static final String REGISTRY = "registry"; //$NON-NLS-1$
	private static final String ORDERING = "ordering"; //$NON-NLS-1$

	/**
	 * Common registry and ordering names.
	 */
	private static final String ADOBE = "Adobe"; //$NON-NLS-1$
	private static final String IDENTITY = "Identity"; //$NON-NLS-1$

	/**
	 * default font used whenever we can't find the requested font.
	 */
	private static final BaseFont DEFAULT_FONT = FontRegistry.createFont("Helvetica", 10f, FontEncoding.getEncoding("StandardEncoding"), HelveticaFont.getDescriptor()); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Get the font described by a font dictionary at the given size. Fonts
	 * with a reference are cached.
	 */
	public BaseFont getFont(PdfDictionary aFontDict, float aSize, ViewerContext aViewerContext, ParentResources aParentResources) throws PDFException {
		PdfReference objRef = aFontDict.getReference();
		// Check to see if this reference has already been requested before.
		if (objRef != null) {
			// Check for the same reference with the same size.
			String m_strKey = new StringBuffer(objRef.toString()).append(":").append(aSize).toString(); //$NON-NLS-1$
			BaseFont lFont = (BaseFont) fontCache.get(m_strKey);
			if (lFont != null)
				return lFont;
			else {
				// Check for the ref without size.
				lFont = (BaseFont) fontCache.get(objRef);
				if (lFont != null) {
					if (lFont.getSize() != aSize) {
						// adjust for size.
						lFont = lFont.deriveFont(aSize);
						fontCache.put(m_strKey, lFont);
					}
					return lFont;
				}
			}
		}

		BaseFont lFont = createFont(aFontDict, aSize, aViewerContext, aParentResources);
		if (objRef != null) {
			fontCache.put(objRef, lFont);
			fontCache.put(new StringBuffer(objRef.toString()).append(":").append(aSize).toString(), lFont); //$NON-NLS-1$
		}
		return lFont;
	}

	/**
	 * Create the appropriate BaseFont instance based on the font description in
	 * aFontDict.
	 */
	private BaseFont createFont(PdfDictionary aFontDict, float aSize, ViewerContext aViewerContext, ParentResources aParentResources) throws PDFException {
		BaseFont lFont;

		// Read ToUnicode now so that it may be set to a CidFont or Type3 font.
		CMap2 toUnicode = loadToUnicodeMap(aFontDict);

		if (aFontDict.get("Subtype").nameEquals(TYPE3)) { //$NON-NLS-1$
			// Simple but describe glyphs in the PDF file.
			lFont = createType3Font(aFontDict, aSize, aViewerContext, aParentResources);
			lFont.setToUnicode(toUnicode);
			return lFont;
		} else if (aFontDict.get("Subtype").nameEquals(TYPE0)) { //$NON-NLS-1$
			// Multi-byte font with descendant fonts.
			return createType0Font(aFontDict, aSize, toUnicode);
		} else if (aFontDict.get("Subtype").nameEquals(CID_FONT_TYPE0) || aFontDict.get("Subtype").nameEquals(CID_FONT_TYPE2)) { //$NON-NLS-1$ //$NON-NLS-2$
			// CIDFonts should only appear as descendant fonts under a Type0
			// font.
			return createFallbackFont(aSize, aFontDict.get("Subtype") + " fonts not supported."); //$NON-NLS-1$ //$NON-NLS-2$
		}

		PdfObject name = aFontDict.get(BASE_FONT);
		if (name == null)
			return createFallbackFont(aSize, "Missing base font name."); //$NON-NLS-1$

		String strFontName = name.asString();

		// build a descriptor.
		PdfDictionary fontDescriptorDict = (PdfDictionary) aFontDict.get(FONT_DESCRIPTOR);
		EmbeddedFont embFont = null;

		// build the font descriptor.
		FontDescriptor fontDesc = createFontDescriptor(fontDescriptorDict);

		// Check for an embedded font.
		if (fontDesc != null && (fontDesc.getFontFile() != null || fontDesc.getFontFile2() != null || fontDesc.getFontFile3() != null)) {
			// load embedded font.
			embFont = loadEmbeddedFont(fontDesc);
			FontEncoding encoding = chooseEncoding(strFontName, aFontDict, embFont.getBuiltInEncoding(), embFont);

			lFont = new EmbeddedType1Font(embFont, aSize, strFontName, encoding, fontDesc);

			// build the font.
			lFont.setEmbedded(true);

		} else {
			FontEncoding encoding = chooseEncoding(strFontName, aFontDict, null, null);

			lFont = FontRegistry.createFont(strFontName, aSize, encoding, fontDesc);

			// check for a substitute font.
			if (lFont == null)
				lFont = FontRegistry.createSubstituteFont(strFontName, fontDesc, aSize, encoding);
		}

		// Install the to unicode mapping.
		lFont.setToUnicode(toUnicode);

		applyFontMetrics(lFont, aFontDict, fontDesc);

		// return the font.
		return lFont;
	}

	private CMap2 loadToUnicodeMap(PdfDictionary aFontDict) {
		try {
			// get the ToUnicode map, either embedded or by name.
			PdfObject encoding = aFontDict.get("ToUnicode"); //$NON-NLS-1$
			if (encoding == null)
				return null;

			if (encoding instanceof PdfStream)
				return new CMap2((PdfStream) encoding);
			else if (encoding instanceof PdfName) {
				// Named maps are loaded from the bundled CMap resources.
				String mapName = ((PdfName) encoding).getName();
				if (!isWithinCMapFolder(mapName))
					return null;
				InputStream is = getClass().getResourceAsStream("/cmaps/" + mapName); //$NON-NLS-1$
				if (is == null)
					return null;
				return new CMap2(is);
			} else
				return null;

		} catch (Throwable t) {
			Logger.log(t);
			return null;
		}
	}

	/**
	 * Check that a CMap name does not step out of the cmaps resource folder.
	 */
	private static boolean isWithinCMapFolder(String aMapName) {
		String[] parts = aMapName.split("[/\\\\]"); //$NON-NLS-1$
		for (int i = 0; i < parts.length; i++) {
			if ("..".equals(parts[i])) //$NON-NLS-1$
				return false;
		}
		return true;
	}

	/**
	 * Choose the encoding for a simple font from its Encoding entry, the font
	 * name and the font's built-in encoding.
	 */
	private FontEncoding chooseEncoding(String strFontName, PdfDictionary aFontDict, FontEncoding aBuiltInEncoding, EmbeddedFont aEmbFont) throws PDFException {
		if (aFontDict.get("Encoding") == null) { //$NON-NLS-1$

			// Need to handle Wingdings specially. If we don't have correct
			// encoding info, just fill it in.
			if (ColorUtil.namesEqual(strFontName, "Wingdings") || //$NON-NLS-1$
					ColorUtil.namesEqual(strFontName, "Wingdings2") || //$NON-NLS-1$
					ColorUtil.namesEqual(strFontName, "Wingdings 2")) //$NON-NLS-1$
				return FontEncoding.getEncoding("WindowsSymbol"); //$NON-NLS-1$
			else
				return aBuiltInEncoding;
		}

		// get the encoding and modifiy if necessary.
		PdfObject encoding = aFontDict.get("Encoding"); //$NON-NLS-1$
		if (encoding instanceof PdfName) {
			String encodingName = ((PdfName) encoding).getName();
			if (aBuiltInEncoding == null) {
				// Check for symbol and text fonts.
				if (ColorUtil.namesEqual(strFontName, "Symbol")) //$NON-NLS-1$
					encodingName = "Symbol"; //$NON-NLS-1$
				else if (ColorUtil.namesEqual(strFontName, "ZapfDingbats") || ColorUtil.namesEqual(strFontName, "MonotypeSorts")) //$NON-NLS-1$ //$NON-NLS-2$
					encodingName = "ZapfDingbats"; //$NON-NLS-1$

				// Check for Wingdings and use that encoding.
				else if (ColorUtil.namesEqual(strFontName, "Wingdings")) //$NON-NLS-1$
					encodingName = "Wingdings"; //$NON-NLS-1$
			}

			return FontEncoding.getEncoding(encodingName);
		}
		if (encoding instanceof PdfDictionary) {
			PdfDictionary encodingDict = (PdfDictionary) encoding;
			FontEncoding strBaseEncoding = aBuiltInEncoding;
			if (aBuiltInEncoding == null) {
				// Check for symbol and dingbat fonts.
				if (ColorUtil.namesEqual(strFontName, "Symbol")) //$NON-NLS-1$
					strBaseEncoding = FontEncoding.getEncoding("Symbol"); //$NON-NLS-1$
				else if (ColorUtil.namesEqual(strFontName, "ZapfDingbats") || ColorUtil.namesEqual(strFontName, "MonotypeSorts")) //$NON-NLS-1$ //$NON-NLS-2$
					strBaseEncoding = FontEncoding.getEncoding("ZapfDingbats"); //$NON-NLS-1$

				// Check for Wingdings and use that encoding.
				else if (ColorUtil.namesEqual(strFontName, "Wingdings")) //$NON-NLS-1$
					strBaseEncoding = FontEncoding.getEncoding("Wingdings"); //$NON-NLS-1$

				// Otherwise use Standard or a specified base encoding.
				else if (encodingDict.get("BaseEncoding") != null) { //$NON-NLS-1$
					strBaseEncoding = FontEncoding.getEncoding(((PdfName) encodingDict.get("BaseEncoding")).getName()); //$NON-NLS-1$
				} else
					strBaseEncoding = FontEncoding.getEncoding("StandardEncoding"); //$NON-NLS-1$
			} else {
				// Using built-in encoding. Adjust if a base encoding is
				// provided.
				if (encodingDict.get("BaseEncoding") != null) //$NON-NLS-1$
					strBaseEncoding = FontEncoding.getEncoding(((PdfName) encodingDict.get("BaseEncoding")).getName()); //$NON-NLS-1$
			}

			// apply the differences for overriding characters.
			if (encodingDict.get("Differences") != null) { //$NON-NLS-1$
				PdfArray differences = (PdfArray) encodingDict.get("Differences"); //$NON-NLS-1$
				strBaseEncoding = (FontEncoding) strBaseEncoding.clone();
				applyDifferences(strBaseEncoding, differences, aEmbFont);
			}

			return strBaseEncoding;
		}

		return null;
	}

	/**
	 * Apply a Differences array to an encoding. A number sets the next
	 * character code, each following glyph name is mapped to consecutive codes.
	 */
	private void applyDifferences(FontEncoding aEncoding, PdfArray aDifferences, EmbeddedFont aEmbFont) throws PDFException {
		if (aDifferences.size() == 0)
			return;

		int charCode = ColorUtil.toInt(aDifferences.get(0));
		for (int i = 1; i < aDifferences.size(); i++) {
			PdfObject entry = aDifferences.get(i);
			if (entry instanceof PdfNumber)
				charCode = ColorUtil.toInt(entry);
			else {
				String glyphName = ((PdfName) entry).getName();
				Integer knownCode = GlyphNames.getCharCode(glyphName);
				int unicode = -1;
				if (knownCode == null) {
					// Ask the embedded font first, then derive it from the
					// glyph name.
					if (aEmbFont != null) {
						try {
							unicode = aEmbFont.getCharCode(glyphName);
						} catch (IOException e) {
						}
					}
					if (unicode == -1)
						unicode = GlyphNames.parseCharCode(glyphName);
				} else
					unicode = knownCode;
				aEncoding.setMapping(charCode, (char) unicode, glyphName);
				charCode++;
			}
		}
		aEncoding.setName(aEncoding.getName() + "-Delta"); //$NON-NLS-1$
	}

	/**
	 * Apply the character range, widths and missing width from the font
	 * dictionary and descriptor.
	 */
	private void applyFontMetrics(BaseFont lFont, PdfDictionary dict, FontDescriptor fontDesc) throws PDFException {
		// Read the first and last characters. Use them to match widths to
		// glyphs.
		int firstChar = ColorUtil.toInt(dict.get(FIRST_CHAR), 0);

		int lastChar = ColorUtil.toInt(dict.get(LAST_CHAR), 0);

		// If provided, read width information.
		PdfArray pdfWidths = (PdfArray) dict.get(WIDTHS); 
		double[] width = null;
		if (pdfWidths != null && pdfWidths.size() > 0) {
			// Set the widths per character index.
			width = new double[pdfWidths.size()];
			for (int i = 0; i < pdfWidths.size(); i++)
				width[i] = pdfWidths.get(i).doubleValue();
		}

		lFont.setWidths(firstChar, lastChar, width);

		if (fontDesc != null && fontDesc.getMissingWidth() != -1)
			lFont.setMissingWidth(fontDesc.getMissingWidth());
	}

	/**
	 * Open the file referenced in the font descriptor as an embedded font.
	 */
	private EmbeddedFont loadEmbeddedFont(FontDescriptor aFontDesc) throws PDFException {
		PdfStream embFontFile = null;

		if (aFontDesc.getFontFile() != null)
			embFontFile = aFontDesc.getFontFile();
		if (aFontDesc.getFontFile2() != null)
			embFontFile = aFontDesc.getFontFile2();
		if (aFontDesc.getFontFile3() != null) {
			embFontFile = aFontDesc.getFontFile3();
			PdfObject subtype = embFontFile.get("Subtype"); //$NON-NLS-1$

			// check the subtype. If we don't understand it, then check for a
			// substitute.
			if (!(subtype instanceof PdfName)) {
				return fallbackFontFile("Unable to handle " + subtype.toString() + " fonts."); //$NON-NLS-1$ //$NON-NLS-2$
			}
			String strFontType = ((PdfName) subtype).getName();
			if (!"Type1".equalsIgnoreCase(strFontType) && !"MMType1".equalsIgnoreCase(strFontType) && //$NON-NLS-1$ //$NON-NLS-2$
					!"Type1C".equalsIgnoreCase(strFontType) && !"CIDFontType0C".equalsIgnoreCase(strFontType) /* CFF synonym */
					&& !"OpenType".equalsIgnoreCase(strFontType)) //$NON-NLS-1$
				return fallbackFontFile("Unable to handle " + strFontType + " fonts."); //$NON-NLS-1$ //$NON-NLS-2$
		}

		if (embFontFile == null)
			return fallbackFontFile("Missing font file.");  //$NON-NLS-1$

		// Load the font file, reusing a cached one when possible.
		try {
			// check if we already have it first.
			EmbeddedFont embFont = (EmbeddedFont) embeddedFontCache.get(embFontFile.getReference());
			if (embFont != null)
				return embFont;

			ByteArrayInputStream fontData = new ByteArrayInputStream(embFontFile.getDecodedBytes());
			embFont = new EmbeddedFont(fontData);
			embeddedFontCache.put(embFontFile.getReference(), embFont);

			return embFont;
		} catch (Throwable t) {
			Logger.log(t);
			return fallbackFontFile("Error creating embedded font."); //$NON-NLS-1$
		}
	}

	/**
	 * Create a Type0 font from its descendant fonts.
	 * 
	 * @param aFontDict
	 *            Type0 font dictionary.
	 * @param aFontSize
	 *            Size at which the font should be rendered.
	 * @param aToUnicodeMap
	 *            ToUnicode map of the font, may be null.
	 * @return the font, or a fallback font.
	 * @throws PDFException
	 */
	private BaseFont createType0Font(PdfDictionary aFontDict, float aFontSize, CMap2 aToUnicodeMap) throws PDFException {
		String fontName = ((PdfName) aFontDict.get(BASE_FONT)).getName();

		// Get the desciptor container array.
		PdfArray descFonts = (PdfArray) aFontDict.get("DescendantFonts"); //$NON-NLS-1$
		int fontCount = descFonts.size();

		// Other lower level objects.
		PdfDictionary descFont, fontDescriptorDict = null;
		PdfArray[] cidWidthsArray = new PdfArray[fontCount];
		PdfArray[] w2Widths = new PdfArray[fontCount];
		int defaultWidthForCIDFonts = 1000; // in case there's not '/DW' on
		// descendant font dict
		CidWidths widths = null;
		String[] descFontNames = new String[fontCount];
		BaseFont[] descFontArray = new BaseFont[fontCount];

		for (int i = 0; i < fontCount; i++) {
			descFont = (PdfDictionary) descFonts.get(i);

			// get the descendant font's name. Takes the first one if present.
			if (i == 0 && descFont.get("BaseFont") != null) //$NON-NLS-1$
				descFontNames[i] = ((PdfName) descFont.get("BaseFont")).getName(); //$NON-NLS-1$
			else
				// generates a dummy name like "descFont0".
				descFontNames[i] = new StringBuffer("descFont").append(i).toString(); //$NON-NLS-1$

			if (descFont.get("DW") != null) //$NON-NLS-1$
				defaultWidthForCIDFonts = ColorUtil.toInt(descFont.get("DW")); //$NON-NLS-1$

			// default vertical metrics.
			if (descFont.get("DW2") != null)  //$NON-NLS-1$
				cidWidthsArray[i] = (PdfArray) descFont.get("DW2"); //$NON-NLS-1$
			
			PdfObject widthsObj = descFont.get("W"); //$NON-NLS-1$
			if (widthsObj != null && widthsObj instanceof PdfArray)
				widths = parseCIDWidths((PdfArray) widthsObj, defaultWidthForCIDFonts);
			
            if (descFont.get("W2") != null) //$NON-NLS-1$
                w2Widths[i] = (PdfArray) descFont.get("W2"); //$NON-NLS-1$

			if (descFont.get("FontDescriptor") == null) //$NON-NLS-1$
				return createFallbackFont(aFontSize, "Missing FontDescriptor in Type0 font."); //$NON-NLS-1$
			fontDescriptorDict = (PdfDictionary) descFont.get("FontDescriptor"); //$NON-NLS-1$

			// get the font descriptor.
			FontDescriptor fontDesc = createFontDescriptor(fontDescriptorDict);

			// create the descendant font.
			descFontArray[i] = createCIDFont(descFont, fontDesc, aFontSize, descFontNames[i]);

			// build the missing with table.
			if (fontDescriptorDict.get(MISSING_WIDTH) != null)
				descFontArray[i].setMissingWidth(ColorUtil.toInt(fontDescriptorDict.get(MISSING_WIDTH)));
			else
				descFontArray[i].setMissingWidth(defaultWidthForCIDFonts);

			// CID fonts get their glyph mapping, encoding and widths.
			if (descFontArray[i] instanceof CidFont) {
				StringBuffer gidMap = null;
				PdfName cidToGidSys = (PdfName) descFont.get("Subtype"); //$NON-NLS-1$
				if (cidToGidSys == null || cidToGidSys.nameEquals("CIDFontType0")) { //$NON-NLS-1$
					gidMap = readCIDToGIDMap(descFont);
				} else if (cidToGidSys != null && cidToGidSys.nameEquals("CIDFontType2")) { //$NON-NLS-1$
					// If we have an embedded font, get CID to GID mapping.
					// Otherwise if there is a ToUnicode map, use it in tandem
					// with the font's internal character mappings to find the
					// correct glyphs.
					if (fontDesc.getFontFile() != null || fontDesc.getFontFile2() != null || fontDesc.getFontFile3() != null)
						gidMap = readCIDToGIDMap(descFont);
					else if (aToUnicodeMap != null) {
						((CidFont) descFontArray[i]).useToUnicodeMap(aToUnicodeMap);
					}
				}

				((CidFont) descFontArray[i]).setCidToGidMap(gidMap);

				try {
					PdfObject fontDebug = aFontDict.get("Encoding"); //$NON-NLS-1$
					if (fontDebug instanceof PdfName) {
						String strEncoding = ((PdfName) fontDebug).getName();
						((CidFont) descFontArray[i]).setEncodingName(strEncoding);
					} else {
						PdfStream encodingStream = (PdfStream) fontDebug;
						((CidFont) descFontArray[i]).setEncodingStream(encodingStream.getDecodedStream());
					}
				} catch (PDFException e) {
					throw e;
				} catch (Exception e) {
					Logger.log(e);
					return createFallbackFont(aFontSize, "Missing FontDescriptor in Type0 font."); //$NON-NLS-1$
				}
				((CidFont)descFontArray[i]).setCidWidths(0, 255, widths);
				
				//Apply vertical metrics if we have any
				if (cidWidthsArray[i] != null)
				    ((CidFont)descFontArray[i]).setVerticalMetrics(ColorUtil.toInt(cidWidthsArray[i].get(0)),
				            ColorUtil.toInt(cidWidthsArray[i].get(1))); 
			}
		}

		// make it a type0 font.
		BaseFont l = new Type0Font(fontName, aFontSize, descFontArray);
		if (aToUnicodeMap != null)
			l.setToUnicode(aToUnicodeMap);
		return l;
	}

	private BaseFont createCIDFont(PdfDictionary aDescFont, FontDescriptor aFontDesc, float aFontSize, String aFontName) throws PDFException {
		if (aFontDesc.getFontFile() == null && aFontDesc.getFontFile2() == null && aFontDesc.getFontFile3() == null) {
			// Font not embedded. Check for a known CMap.
			PdfDictionary systemInfo = (PdfDictionary) aDescFont.get(CID_SYSTEM_INFO);
			if (systemInfo == null)
				return createFallbackFont(aFontSize, "Unknown CID font."); //$NON-NLS-1$

			String registry = ((PdfString) systemInfo.get(REGISTRY)).getText();
			String ordering = ((PdfString) systemInfo.get(ORDERING)).getText();
			if (ColorUtil.namesEqual(registry, ADOBE) && ColorUtil.namesEqual(ordering, IDENTITY)) {
				// Use the identity encoding.
				FontEncoding identity = FontEncoding.getEncoding("identity"); //$NON-NLS-1$

				PdfName fontType = (PdfName) aDescFont.get("Subtype"); //$NON-NLS-1$
				boolean isCFF = false;
				if (fontType != null && fontType.nameEquals("CIDFontType2")) //$NON-NLS-1$
					isCFF = true;

				// Look up the font by name.
				BaseFont font = FontRegistry.createFont(aFontName, aFontSize, identity, aFontDesc);
				if (font != null) {
					if (font instanceof EmbeddedType1Font) {
						EmbeddedCidFont helper = new EmbeddedCidFont(((EmbeddedType1Font) font).getEmbeddedFont(), aFontSize, aFontName, aFontDesc, identity);
						helper.setType2(isCFF);
						return helper;
					} else if (font instanceof AwtFont) {
						AwtCidFont helper = new AwtCidFont(((AwtFont) font).getFont(), aFontName, aFontDesc, identity);
						helper.setType2(isCFF);
						return helper;
					}
				}
				return createFallbackFont(aFontSize, "Unable to find font: " + aFontName); //$NON-NLS-1$
			} else if (ColorUtil.namesEqual(registry, ADOBE)) {
				// CID font is from an Adobe CMap. Load the appropriate CMap
				// from a registry.
				try {
					BaseFont cidFont = getCIDFontHelper().loadCMapFont(DEFAULT_FONT, registry, ordering, aFontName, aFontDesc, aFontSize);
					if (cidFont != null)
						return cidFont;
					else
						return createFallbackFont(aFontSize, "Unknown CID font: " + registry + "::" + ordering); //$NON-NLS-1$ //$NON-NLS-2$
				} catch (PDFException e) {
					return createFallbackFont(aFontSize, e.getMessage());
				} catch (IOException e) {
					return createFallbackFont(aFontSize, "Error loading font: " + e.getMessage()); //$NON-NLS-1$
				} catch (Exception e) {
					Logger.log(e);
					return createFallbackFont(aFontSize, "Error creating font."); //$NON-NLS-1$
				}

			} else {
				return createFallbackFont(aFontSize, "Unknown CID font: " + registry + "::" + ordering); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} else {
			// Embedded CID font.
			EmbeddedFont helper = loadEmbeddedFont(aFontDesc);
			BaseFont nativeFont = new EmbeddedCidFont(helper, aFontSize, aFontName, aFontDesc, null);
			nativeFont.setEmbedded(true);
			return nativeFont;
		}
	}

	/**
	 * Parse the W array of a CID font.
	 * 
	 * @param aWidthsArray
	 *            the W array.
	 * @param defaultWidth
	 *            width used for CIDs not in the array.
	 * @return the widths per CID.
	 * @throws PDFException
	 */
	private CidWidths parseCIDWidths(PdfArray aWidthsArray, int defaultWidth) throws PDFException {
		CidWidths widthMap = new CidWidths(defaultWidth);

		// Widths come in two formats:
		// 1: c [w1 w2 w3 . . .] , the widths of consecutive CIDs starting at c.
		// 2: c1 c2 w, all CIDs from c1 to c2 have the width w.
		
		int i = 0;
		while (i < aWidthsArray.size()) {
			// Get the starting character index.
			int firstIndex = ColorUtil.toInt(aWidthsArray.get(i));
			PdfObject object = aWidthsArray.get(i + 1);

			if (object != null) {
				if (object instanceof PdfArray) {
					// series width format.. This is the first format
					PdfArray charWidths = (PdfArray) object;

					// Read starting from the current index. After the widths,
					// increment the index of the font array.
					for (int j = 0; j < charWidths.size(); j++)
						widthMap.setWidth(firstIndex + j, ColorUtil.toInt(charWidths.get(j)));
					i = i + 2;
				} else {
					// the individual width format.. This is the second format
					int lastIndex = ColorUtil.toInt(object);
					int width = ColorUtil.toInt(aWidthsArray.get(i + 2));
					for (int j = firstIndex; j <= lastIndex; j++)
						widthMap.setWidth(j, width);

					i = i + 3;
				}
			} else
				i = i + 2;
		}

		return widthMap;
	}

	/**
	 * Read a mapping of CIDs to GLYPHIDs from the descendant font dictionary.
	 * 
	 * @param descFont
	 *            Descendant font dictionary.
	 * @return Mapping between CIDs and glyph indices in the embedded font file.
	 * @throws PDFException
	 */
	private StringBuffer readCIDToGIDMap(PdfDictionary descFont) throws PDFException {
		// Check for a CIDToGID mapping stream.
		StringBuffer strCIDGIDMap = null;
		PdfObject cidToGID = descFont.get("CIDToGIDMap"); //$NON-NLS-1$
		if (cidToGID != null && cidToGID instanceof PdfStream) {
			// Create the map, two bytes per glyph index.
			PdfStream cidMapStream = (PdfStream) cidToGID;
			strCIDGIDMap = new StringBuffer();
			byte[] cidMap = cidMapStream.getDecodedBytes();
			for (int i = 0; i < cidMap.length; i += 2)
				strCIDGIDMap.append((char) ((cidMap[i] & 0xFF) << 8 | (cidMap[i + 1] & 0xFF)));
		}
		return strCIDGIDMap;
	}

	/**
	 * Create a Type3Font derivative.
	 * 
	 * @param fontDict
	 *            font dictionary
	 * @param aFontSize
	 *            size at which the font should be rendered.
	 * @param aViewerContext
	 *            Callbacks.
	 * @param aParentResources
	 *            Resources from the containing document that may be needed by
	 *            the font.
	 * @return a type3 font.
	 * @throws PDFException
	 */
	private BaseFont createType3Font(PdfDictionary fontDict, float aFontSize, ViewerContext aViewerContext, ParentResources aParentResources) throws PDFException {
		String fontName = new StringBuffer("Type3-").append(type3Counter).toString(); //$NON-NLS-1$
		if (fontDict.get("name") != null) //$NON-NLS-1$
			fontName = ((PdfName) fontDict.get("name")).getName(); //$NON-NLS-1$
		else
			type3Counter++;

		// A new instance is created to handle each font in the document.
		FontEncoding encoding = chooseEncoding(fontName, fontDict, null, null);
		Type3Font type3Font = new Type3Font(fontDict, fontName, encoding, aFontSize, aViewerContext, aParentResources);
		type3Font.setEmbedded(true);

		// build the font.
		applyFontMetrics(type3Font, fontDict, null);

		return type3Font;
	}

	/**
	 * @return the default font that can be used if we can't find or create the
	 *         requested font.
	 */
	public static final BaseFont getDefaultFont() {
		return DEFAULT_FONT;
	}

	/**
	 * Build a font descriptor from its dictionary, or null if there is none.
	 */
	private FontDescriptor createFontDescriptor(PdfDictionary aFontDescriptorDict) throws PDFException {
		if (aFontDescriptorDict != null)
			return new FontDescriptor(aFontDescriptorDict);
		return null;
	}

	/**
	 * Return a Helvetica font of the given size if fallback fonts are
	 * enabled, otherwise throw a PDFException with the given message.
	 */
	public static BaseFont createFallbackFont(double aFontSize, String aErrMsg) throws PDFException {
		if (FontSettings.isFallbackEnabled())
			return FontRegistry.createFont("Helvetica", (float) aFontSize, FontEncoding.getEncoding("StandardEncoding"), null); //$NON-NLS-1$ //$NON-NLS-2$
		else
			throw new PDFException(aErrMsg);
	}

	/**
	 * Retrieve the default font's embedded font file if fallback fonts are
	 * enabled, otherwise throw a PDFException reporting the cause.
	 * 
	 * @throws PDFException
	 */
	private EmbeddedFont fallbackFontFile(String aErrMsg) throws PDFException {
		if (FontSettings.isFallbackEnabled())
			return ((EmbeddedType1Font) DEFAULT_FONT).getEmbeddedFont();
		else
			throw new PDFException(aErrMsg);
	}

	/**
	 * Get the helper used to render CID fonts with CMaps.
	 * 
	 * @return the cidFontHelper
	 */
	private CjkFontLoader getCIDFontHelper() {
		if (cidFontCache == null)
			cidFontCache = new CjkFontLoader(DEFAULT_FONT);
		return cidFontCache;
	}
	
}
