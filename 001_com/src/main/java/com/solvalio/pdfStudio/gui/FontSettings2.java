package com.solvalio.pdfStudio.gui;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.model.fonts.FontConverter;
import com.solvalio.pdf.standardfonts.FontFactory;
import com.solvalio.pdf.model.fonts.PdfDocumentCore;
import com.solvalio.pdf.standardfonts.PdfFont;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.Color;
import java.awt.Font;

/**
 * Display settings for one level, defaulting to Helvetica 12 in black at level 1 from the standard
 * fonts. toString shows only the localized "Level" label and the number, e.g. "Level 1".
 */
public class FontSettings2 {
	private String fontName = "Helvetica"; //$NON-NLS-1$
	public static final String STANDARD_FONT_TYPE = "StandardFont";
	public static final String DOCUMENT_FONT_TYPE = "DocumentFont";
	public static final String SYSTEM_FONT_TYPE = "SystemFont";

	private String fontType = STANDARD_FONT_TYPE;

	private int size = 12;
	private Color color = Color.black;
	private int level = 1;

	@Override
	public String toString() {
		return LabelBundle.lookup.getString("Level") + " " + level;
	}

	/**
	 * Create the font from the settings
	 * 
	 * @param reader the reader of the document that holds the fonts
	 * @return the font at the configured size
	 * @throws PDFException if no matching font is found
	 */
	public Font createFont(PdfDocumentReader reader) throws PDFException {

		PdfDictionary fontDict = null;

		// An unrecognized fontType matches no branch, so fontDict stays null and the method ends
		// in the exception below.
		if (STANDARD_FONT_TYPE.equals(fontType)) {
			fontDict = ((PdfDocumentCore) reader.getDocument()).getFontManager().getStandardFont(FontFactory.getStandardFont(fontName), "WinAnsiEncoding").getDictionary(); //$NON-NLS-1$
		} else if (DOCUMENT_FONT_TYPE.equals(fontType)) {
			// The loop never stops early, so when several document fonts share the name, the last
			// match wins.
			for (PdfFont pdf : ((PdfDocumentCore) reader.getDocument()).getFontManager().getFonts()) {
				if (ColorUtil.isEqual(pdf.getFontName(), fontName)) {
					fontDict = pdf.getDictionary();
				}
			}
		} else if (SYSTEM_FONT_TYPE.equals(fontType)) {
			fontDict = ((PdfDocumentCore) reader.getDocument()).getFontManager().getSystemFont(fontName, "WinAnsiEncoding").getDictionary(); //$NON-NLS-1$
		}

		// The AWT font is rebuilt from the dictionary's reference, with size used as the point
		// size.
		if (fontDict != null)
			return FontConverter.toAwtFont(new PdfFont((PdfDocumentCore) reader.getDocument(), fontDict.getReference()), size);

		// Reached for an unrecognized type or when no document font has the name.
		throw new PDFException("Font not found");
	}

	/**
	 * @return the fontName
	 */
	public String getFontName() {
		return fontName;
	}

	/**
	 * @return the level
	 */
	public int getLevel() {
		return level;
	}

	/**
	 * @return the size
	 */
	public int getSize() {
		return size;
	}

	/**
	 * @return the color
	 */
	public Color getColor() {
		return color;
	}

	/**
	 * @param fontName
	 *            the fontName to set
	 */
	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	/**
	 * @param size
	 *            the size to set
	 */
	public void setSize(int size) {
		this.size = size;
	}

	/**
	 * @param color
	 *            the color to set
	 */
	public void setColor(Color color) {
		this.color = color;
	}

	/**
	 * @param level
	 *            the level to set
	 */
	public void setLevel(int level) {
		this.level = level;
	}

	/**
	 * @param fontType
	 *            the fontType to set
	 */
	public void setFontType(String fontType) {
		this.fontType = fontType;
	}

	/**
	 * @return the fontType
	 */
	public String getFontType() {
		return fontType;
	}

}
