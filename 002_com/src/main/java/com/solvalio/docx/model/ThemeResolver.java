/*
 * Answers lookups against a document theme. A theme font value resolves to the Latin typeface of
 * the theme's major or minor font collection, and a theme color value resolves to a
 * java.awt.Color. The constructor reads the theme elements, font scheme and both font collections
 * once, so later font calls only read cached fields.
 */
package com.solvalio.docx.model;

import java.awt.Color;

import org.openxmlformats.schemas.drawingml.x2006.main.CTBaseStyles;
import org.openxmlformats.schemas.drawingml.x2006.main.CTColor;
import org.openxmlformats.schemas.drawingml.x2006.main.CTColorScheme;
import org.openxmlformats.schemas.drawingml.x2006.main.CTFontCollection;
import org.openxmlformats.schemas.drawingml.x2006.main.CTFontScheme;
import org.openxmlformats.schemas.drawingml.x2006.main.CTOfficeStyleSheet;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STTheme;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STThemeColor;

public class ThemeResolver {
	private CTOfficeStyleSheet themeStyleSheet = null;
	private CTBaseStyles themeElements;
	private CTFontScheme fontScheme;
	private CTFontCollection majorFont;
	private CTFontCollection minorFont;

	/**
	 * Rejects a null style sheet with an IllegalArgumentException before any field is read.
	 */
	public ThemeResolver(CTOfficeStyleSheet themeStyleSheet) {
		if (themeStyleSheet == null) {
			throw new IllegalArgumentException("CTOfficeStyleSheet parameter should not be null.");
		}
		
		this.themeStyleSheet = themeStyleSheet;
		themeElements = themeStyleSheet.getThemeElements();
		fontScheme = themeElements.getFontScheme();
		majorFont = fontScheme.getMajorFont();
		minorFont = fontScheme.getMinorFont();
	}
	
	private Color toColor(CTColor color) {
		if (color == null) {
			return Color.black;
		}
		return Color.black;
	}
	
	/**
	 * Reads the color scheme again from the style sheet on each call rather than from the cached
	 * theme elements.
	 */
	public Color getThemeColor(STThemeColor.Enum themeColor) {		
		CTColorScheme clrSchem = null;

		if (themeStyleSheet.getThemeElements() != null) {
			clrSchem = themeStyleSheet.getThemeElements().getClrScheme();
		}
		
		// With no theme elements or no color scheme there is no entry to read, so black is
		// returned early.
		if (clrSchem == null) {
			return Color.black;
		}

		CTColor color = null;
		
		// the scheme entry is looked up but not converted; black is always returned
		switch (themeColor.intValue()) {
			// Enum values 5 to 10 read accents 1 to 6, values 1 and 3 read dark 1 and 2, and
			// values 2 and 4 read light 1 and 2. Value 11 reads the hyperlink entry, 12 the
			// followed hyperlink entry, and any other value reads nothing.
			case 5:
				clrSchem.getAccent1();
				break;
			case 6:
				clrSchem.getAccent2();
				break;
			case 7:
				clrSchem.getAccent3();
				break;
			case 8:
				clrSchem.getAccent4();
				break;
			case 9:
				clrSchem.getAccent5();
				break;
			case 10:
				clrSchem.getAccent6();
				break;
			case 1:
				clrSchem.getDk1();
				break;
			case 3:	 
				clrSchem.getDk2();
				break;
			case 12:
				clrSchem.getFolHlink();
				break;
			case 11:
				clrSchem.getHlink();
				break;
			case 2:
				clrSchem.getLt1();
				break;
			case 4:
				clrSchem.getLt2();
				break;
		}
		
		
		return Color.black;
	}
	
	/**
	 * Values 3 and 4 give the major font's Latin typeface and values 7 and 8 give the minor
	 * font's; every other value gives null, which callers must handle.
	 */
	public String getThemeFont(STTheme.Enum themeFont) {
		switch (themeFont.intValue()) {
		case 3:
		case 4:
			return majorFont.getLatin().getTypeface();
		case 7:
		case 8:
			return minorFont.getLatin().getTypeface();
		}
		
		return null;
	}
}
