/*
 * Reads the font-level data of a font dictionary. loadFonts first parses any ToUnicode entry into
 * a CMap and stores it on the FontInfo. Then, only when Subtype is Type0, it fetches the first
 * DescendantFonts entry.
 */
package com.solvalio.pdf.font;

import com.solvalio.core.cmap.CMap;
import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.util.ObjectTypeException;

import java.io.InputStream;

public class CompositeFontLoader {
	public static final String TYPE0 = "Type0"; //$NON-NLS-1$
	public static final String TYPE1 = "Type1"; //$NON-NLS-1$
	public static final String TYPE3 = "Type3"; //$NON-NLS-1$
	public static final String TRUE_TYPE= "TrueType"; //$NON-NLS-1$
	public static final String CID_FONT_TYPE0 = "CIDFontType0"; //$NON-NLS-1$
	public static final String CID_FONT_TYPE2 = "CIDFontType2"; //$NON-NLS-1$


	/**
	 * An ObjectTypeException from the descendant lookup is printed and swallowed, while a missing
	 * DescendantFonts array still escapes as IllegalArgumentException.
	 */
	public void loadFonts(PdfDictionary composite, FontInfo fontList) throws PDFException {
		CMap toUnicode = loadToUnicode(composite);
		
		if(toUnicode != null) {
			fontList.setToUnicode(toUnicode);
		}
		
		if (isType0(composite)) {
			try {
				loadDescendantFonts(composite, fontList);
			} catch (ObjectTypeException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Looks up the descendant font of a Type0 (composite) font.
	 */
	private void loadDescendantFonts(PdfDictionary compositeFont,FontInfo fontList) throws PDFException, ObjectTypeException{
		getDescendantFont(compositeFont);
		
	}

	/**
	 * Gets the descendant font of a composite Pdf Font, or null if the first entry is not a dictionary.
	 */
	private PdfDictionary getDescendantFont(PdfDictionary compositeFont) throws PDFException, ObjectTypeException{
		PdfArray descendantFonts = compositeFont.getAs("DescendantFonts", PdfArray.class); //$NON-NLS-1$
		if (descendantFonts == null)
			throw new IllegalArgumentException("Composite font dictionary has no descenedant fonts array"); //$NON-NLS-1$

		// Only the first entry is examined, since a Type0 font has a single descendant.
		PdfObject dict = descendantFonts.get(0);

		if (dict instanceof PdfDictionary) {
			return (PdfDictionary)dict;
		}

		return null;
	}

	/**
	 * Checks if a dictionary represents a Type0 font or not.
	 */
	private static boolean isType0(PdfDictionary font) throws PDFException {
		// Subtype is checked for presence first, so a dictionary without one is simply not Type0.
		if ((font.get("Subtype") != null) && font.get("Subtype").nameEquals(TYPE0)) { //$NON-NLS-1$ //$NON-NLS-2$
			return true;
		}

		return false;
	}

    /**
     * Accepts an embedded stream, or the name of a predefined CMap bundled on the classpath under
     * /cmaps/ and found through FontFactory's class. A missing entry, an unknown name, any other
     * object type or any parse error yields null, with errors logged, so a bad map never stops
     * font loading.
     */
    private static CMap loadToUnicode(PdfDictionary fontDict) {
        try {
                PdfObject toUnicodeObj = fontDict.get("ToUnicode"); //$NON-NLS-1$
                if (toUnicodeObj == null) {
                        return null;
                }
                if (toUnicodeObj instanceof PdfStream) {
                        return new CMap((PdfStream) toUnicodeObj, false);
                } else if (toUnicodeObj instanceof PdfName) {
                        InputStream inStream = FontFactory.class.getResourceAsStream("/cmaps/" + ((PdfName) toUnicodeObj).getName()); //$NON-NLS-1$
                        if (inStream == null) {
                                return null;
                        }
                        return new CMap(inStream, true);
                }
        } catch (Throwable t) {
                Logger.log(t);
        }
       
        return null;
    }
}
