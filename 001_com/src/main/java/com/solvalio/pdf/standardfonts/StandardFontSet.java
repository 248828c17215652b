/*
 * Supplies the fourteen standard PDF base fonts as a font set. The constructor sets the inherited
 * failure code and fills the inherited font list. findFont converts an arbitrary name plus bold
 * and italic flags into a standard name through FontStyles and wraps it in a fresh reference.
 */
package com.solvalio.pdf.standardfonts;

import com.solvalio.pdf.dialogs.FontStyles;
import com.solvalio.viewer.toolbar.fonts.BaseFontFactory;

public class StandardFontSet extends FontSet {
	
	public StandardFontSet() {
		// The failure code is set before the list is filled.
		failureCode = "Std14";

		addStandardFonts();
	}
	
	/**
	 * Adds fourteen entries in a fixed order: four styles each of Times, Courier and Helvetica,
	 * followed by Symbol and ZapfDingbats.
	 */
	private void addStandardFonts() {
		fontList.add(new FontReference(BaseFontFactory.create("Times-Roman")));
		fontList.add(new FontReference(BaseFontFactory.create("Times-Bold")));
		fontList.add(new FontReference(BaseFontFactory.create("Times-Italic")));
		fontList.add(new FontReference(BaseFontFactory.create("Times-BoldItalic")));
		fontList.add(new FontReference(BaseFontFactory.create("Courier")));
		fontList.add(new FontReference(BaseFontFactory.create("Courier-Bold")));
		fontList.add(new FontReference(BaseFontFactory.create("Courier-Oblique")));
		fontList.add(new FontReference(BaseFontFactory.create("Courier-BoldOblique")));
		fontList.add(new FontReference(BaseFontFactory.create("Helvetica")));
		fontList.add(new FontReference(BaseFontFactory.create("Helvetica-Bold")));
		fontList.add(new FontReference(BaseFontFactory.create("Helvetica-Oblique")));
		fontList.add(new FontReference(BaseFontFactory.create("Helvetica-BoldOblique")));
		fontList.add(new FontReference(BaseFontFactory.create("Symbol")));
		fontList.add(new FontReference(BaseFontFactory.create("ZapfDingbats")));
	}
	
	/**
	 * Builds a new FontReference on every call rather than reusing one from fontList. Returns null
	 * when FontStyles finds no standard name for the name and style.
	 */
	public FontReference findFont(String uglyFontName, boolean bIsBold, boolean bIsItalic) {	
		String stdName = FontStyles.getStandardName(uglyFontName, FontStyles.getStyle(bIsBold, bIsItalic));
		if (stdName == null)
			return null;

		return new FontReference(BaseFontFactory.create(stdName));
	}
}
