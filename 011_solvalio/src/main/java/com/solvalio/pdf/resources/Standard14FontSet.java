/*
 * Builds the font set named Std14 from the fourteen standard PDF fonts. The constructor fills the
 * inherited fonts list through loadStandardFonts. getFont turns a family and a bold/italic pair
 * into a standard font name and wraps it in a new FontEntry on every call rather than reusing a
 * list entry.
 */
package com.solvalio.pdf.resources;

import com.solvalio.font.model.Standard14Font;
import com.solvalio.pdf.dialogs.ColorUtil;

/**
 * The Standard 14 font set.  Specific Standard 14 fonts can be looked up
 * through the getFont() method.
 */
public class Standard14FontSet extends StandardFontSetBase{

	public Standard14FontSet() {
		name = "Std14";

		loadStandardFonts();
	}

	@Override
	public void loadStandardFonts() {
		fonts.add(new FontEntry(Standard14Font.forName("Times-Roman")));
		fonts.add(new FontEntry(Standard14Font.forName("Times-Bold")));
		fonts.add(new FontEntry(Standard14Font.forName("Times-Italic")));
		fonts.add(new FontEntry(Standard14Font.forName("Times-BoldItalic")));

		fonts.add(new FontEntry(Standard14Font.forName("Courier")));
		fonts.add(new FontEntry(Standard14Font.forName("Courier-Bold")));
		fonts.add(new FontEntry(Standard14Font.forName("Courier-Oblique")));
		fonts.add(new FontEntry(Standard14Font.forName("Courier-BoldOblique")));

		fonts.add(new FontEntry(Standard14Font.forName("Helvetica")));
		fonts.add(new FontEntry(Standard14Font.forName("Helvetica-Bold")));
		fonts.add(new FontEntry(Standard14Font.forName("Helvetica-Oblique")));
		fonts.add(new FontEntry(Standard14Font.forName("Helvetica-BoldOblique")));

		fonts.add(new FontEntry(Standard14Font.forName("Symbol")));
		fonts.add(new FontEntry(Standard14Font.forName("ZapfDingbats")));
	}

	public FontEntry getFont(String family, boolean isBold, boolean isItalic){
		String name = ColorUtil.getStandard14Name(family, ColorUtil.getStyle(isBold, isItalic));
		// A family and style with no standard name make getFont return null.
		if(name != null){
			return new FontEntry(Standard14Font.forName(name));
		}
		return null;
	}
}
