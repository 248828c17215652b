/*
 * Reads run formatting from one CTRPr element and returns null for any property the element leaves
 * unset, so callers can fall back to other layers. Fonts come from the rFonts child, and a theme
 * reference wins over an explicit name and is resolved through ThemeResolver. Sizes become
 * half-point measures, on/off elements become Booleans, and underline is reduced to a single flag.
 */
package com.solvalio.runprops;

import com.solvalio.layout.measure.HalfPointMeasure;
import com.solvalio.layout.measure.Measure;
import com.solvalio.docx.model.ThemeResolver;
import com.solvalio.word.layout.OoxmlUtils;

import java.awt.Color;

import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTFonts;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTOnOff;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTextScale;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTUnderline;

public class DocxRunProperties implements RunProperties {

	public static class RunPropertiesException extends Exception {
		
		private static final long serialVersionUID = 1L;

		public RunPropertiesException(String msg, Throwable cause) {
			super(msg, cause);
		}
	}

	private CTRPr rPr;
	private CTFonts fonts;
	private ThemeResolver theme;
	
	/**
	 * Throws IllegalArgumentException if rPr or theme is null. rPr is checked first because
	 * getRFonts is called on it.
	 */
	public DocxRunProperties(CTRPr rPr, ThemeResolver theme) {
		if (rPr == null) {
			throw new IllegalArgumentException("CTRPr parameter should not be null");
		}

		this.rPr = rPr;
		fonts = rPr.getRFonts();
		
		//Use an empty CTFonts so the font getters need no null checks
		if (fonts == null) {
			fonts = CTFonts.Factory.newInstance();
		}
		
		if (theme == null) {
			throw new IllegalArgumentException("IRXWPFTheme theme parameter can not be null.");
		}
		
		this.theme = theme;
	}
	
	public CTRPr rawRunProperties() {
		return rPr;
	}
	
	public Measure fontSize() {
		if (rPr.isSetSz()) {
			// The raw sz value, for example 24, is handed unchanged to HalfPointMeasure, since sz
			// counts half-points.
			return new HalfPointMeasure( rPr.getSz().getVal().intValue() );
		}
		return null;
	}

	public Color color() {
		// A color element that lacks a val attribute gives null, just like an absent element.
		if (rPr.isSetColor() && rPr.getColor().xgetVal() != null) {
			return OoxmlUtils.parseColor(rPr.getColor().xgetVal());
		}
		return null;
	}

	public String getStyleId() {
		if (rPr.isSetRStyle()) {
			return rPr.getRStyle().getVal();
		}
		return null;
	}

	public Measure complexScriptSize() {
		if (rPr.isSetSzCs()) {
			return new HalfPointMeasure( rPr.getSzCs().getVal().intValue() ); 
		}
		return null;
	}

	public String asciiFont() {
		// Checking the theme attribute first means it wins when both a theme and a plain ascii
		// name are set; the same order holds for the other three font getters.
		if (fonts.isSetAsciiTheme()) {
			return theme.getThemeFont(fonts.getAsciiTheme());
		} 
		if (fonts.isSetAscii()) {
			return fonts.getAscii();
		}
		return null;
	}

	public String hAnsiFont() {
		if (fonts.isSetHAnsiTheme()) {
			return theme.getThemeFont(fonts.getHAnsiTheme());
		}
		if (fonts.isSetHAnsi()) {
			return fonts.getHAnsi();
		}
		return null;
	}

	public String complexScriptFont() {
		if (fonts.isSetCstheme()) {
			return theme.getThemeFont(fonts.getCstheme());
		}
		if (fonts.isSetCs()) {
			return fonts.getCs();
		}
		return null;
	}

	public String eastAsiaFont() {
		if (fonts.isSetEastAsiaTheme()) {
			return theme.getThemeFont(fonts.getEastAsiaTheme());
		}
		if (fonts.isSetEastAsia()) {
			return fonts.getEastAsia();
		}
		return null;
	}

	public FontHint hint() {
		if (fonts.isSetHint()) {
			//Maps the hint's enumeration value to a font hint
			switch(fonts.getHint().intValue()) {
			case 1:
				return FontHint.HANSI;
			case 2:
				return FontHint.EASTASIA;
			case 3:
				return FontHint.COMPLEX;
			}
			
		}
		// Reached when no hint is set or when its code is anything other than 1, 2 or 3.
		return null;
	}

	/**
	 * A bare element with no val, such as an empty bold tag, means on. Codes 2, 4 and 5 give false
	 * and every other code gives true.
	 */
	private Boolean onOffToBoolean(CTOnOff onOff) {
		if (!onOff.isSetVal()) {
			return true;
		}
		switch (onOff.getVal().intValue()) {
		case 2:
		case 4:
		case 5:
			return false;
		default:
			//everything else is parsed as true
			return true;
		}
	}
	/**
	 * Returns null only when the b element is absent; a present element always yields a Boolean.
	 */
	public Boolean bold() {
		if (rPr.isSetB()) {
			return onOffToBoolean(rPr.getB()); 
		}
		return null;
	}

	public Boolean italic() {
		if (rPr.isSetI()) {
			return onOffToBoolean(rPr.getI());
		}
		return null;
	}

	public Boolean underline() {
		if (rPr.isSetU()) {
			CTUnderline un = rPr.getU();
			// A present underline element counts as true unless its val is set and equals code 18;
			// an absent element gives null.
			if (un.isSetVal() && un.getVal().intValue() == 18) {
				return false;
			}
			return true;
		}
		return null;
	}

	@Override
	public Integer scale() {
		// Returns a value only when both the w element and its val attribute are set.
		if (rPr.isSetW()) {
			CTTextScale scale = rPr.getW();
			if (scale.isSetVal()) {
				return scale.getVal();
			}
		}
		return null;
	}
}
