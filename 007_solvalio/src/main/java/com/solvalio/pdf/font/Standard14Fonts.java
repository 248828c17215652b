/*
 * Builds the font list named "Std14" by loading the fourteen standard PDF font programs in a fixed
 * order when it is constructed. It also offers a lookup that turns a family name and bold/italic
 * flags into a standard font name through FontStyles.
 */
package com.solvalio.pdf.font;

import com.solvalio.engine.fonts.FontProgramLoader;
import com.solvalio.pdf.util.FontStyles;

public class Standard14Fonts extends FontList {

	public Standard14Fonts() {
		name = "Std14";
		loadStandardFonts();
	}

	private void loadStandardFonts() {
		fonts.add(new FontSource(FontProgramLoader.load("Times-Roman")));
		fonts.add(new FontSource(FontProgramLoader.load("Times-Bold")));
		fonts.add(new FontSource(FontProgramLoader.load("Times-Italic")));
		fonts.add(new FontSource(FontProgramLoader.load("Times-BoldItalic")));
		fonts.add(new FontSource(FontProgramLoader.load("Courier")));
		fonts.add(new FontSource(FontProgramLoader.load("Courier-Bold")));
		fonts.add(new FontSource(FontProgramLoader.load("Courier-Oblique")));
		fonts.add(new FontSource(FontProgramLoader.load("Courier-BoldOblique")));
		fonts.add(new FontSource(FontProgramLoader.load("Helvetica")));
		fonts.add(new FontSource(FontProgramLoader.load("Helvetica-Bold")));
		fonts.add(new FontSource(FontProgramLoader.load("Helvetica-Oblique")));
		fonts.add(new FontSource(FontProgramLoader.load("Helvetica-BoldOblique")));
		fonts.add(new FontSource(FontProgramLoader.load("Symbol")));
		fonts.add(new FontSource(FontProgramLoader.load("ZapfDingbats")));
	}

	public FontSource findStandardFont(String styleName, boolean bold, boolean italic) {
		String name = FontStyles.standardFontName(styleName, FontStyles.styleFor(bold, italic));

		if (name != null) {
			// Each call loads a new program through FontProgramLoader instead of returning one of
			// the entries added in the constructor. When FontStyles gives no name for the style,
			// the method returns null.
			return new FontSource(FontProgramLoader.load(name));
		} else {
			return null;
		}
	}

}
