/*
 * Reads the run formatting attached to a paragraph mark from its CTParaRPr element. Each getter
 * returns a value only when the matching element is set, and null otherwise, which leaves room for
 * inheritance from elsewhere. Font names prefer a theme font, resolved through the ThemeResolver,
 * over a literal font name.
 */
package com.solvalio.docx.style;

import java.awt.Color;

import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTFonts;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTOnOff;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTParaRPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTextScale;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTUnderline;

import com.solvalio.layout.measure.HalfPointMeasure;
import com.solvalio.layout.measure.Measure;
import com.solvalio.docx.model.ThemeResolver;
import com.solvalio.runprops.RunProperties;
import com.solvalio.word.layout.OoxmlUtils;

public class ParagraphMarkRunProperties implements RunProperties
{
	
	/**
	 * Format at the run level.
	 */
	private CTParaRPr props;
	/**
	 * When rFonts is absent this holds a fresh empty CTFonts, so the font getters need no null
	 * checks and simply return null.
	 */
	private CTFonts fonts;
	private ThemeResolver theme;	
	
	public static class RunPropertiesException extends Exception
	{

		private static final long serialVersionUID = 1L;

		public RunPropertiesException(String message, Throwable cause)
		{
			super(message, cause);
		}
	}
	
	/**
	 * Both arguments are required. Note that rFonts is read before the theme is checked for null.
	 */
	public ParagraphMarkRunProperties(CTParaRPr props, ThemeResolver theme)
	{
		if (props == null)  
		{
			throw new IllegalArgumentException("CTParaRPr can not be null.");
		}
		this.props = props;
		
		fonts = this.props.getRFonts();
		if (fonts == null)
			fonts = CTFonts.Factory.newInstance();
		if (theme == null)
		{
			throw new IllegalArgumentException("IRXWPFTheme theme parameter can not be null.");
		}
		this.theme = theme;
	}
	
	public Measure fontSize()
	{
			if (props.isSetSz())
			{
				// OOXML sz is in half-points, so a value of 24 means 12 points.
				return new HalfPointMeasure(props.getSz().getVal().intValue());
			}
			else
			{
				return null;
			}
		
	}

	public Measure complexScriptSize()
	{
			if (props.isSetSzCs())
			{
				return new HalfPointMeasure(props.getSzCs().getVal().intValue());
			}
			else
			{
				return null;
			}
	}

	public Color color()
	{
			// The color must also have a value, so an element without one gives null rather than a
			// failed parse.
			if (props.isSetColor() && props.getColor().xgetVal() != null)
			{
				return OoxmlUtils.parseColor(props.getColor().xgetVal());
			}
			else
			{
				return null;
			}		
	}

	public String asciiFont()
	{
			// The theme attribute is checked first, so it wins when both a theme font and a
			// literal ascii font are set. The same order holds for the other three font getters.
			if (fonts.isSetAsciiTheme())
			{
				return theme.getThemeFont(fonts.getAsciiTheme());
			}
			else if (fonts.isSetAscii())
			{
				return fonts.getAscii();
			}
			else
			{
				return null;
			}
	}

	public String hAnsiFont()
	{
			if (fonts.isSetHAnsiTheme())
			{
				return theme.getThemeFont(fonts.getHAnsiTheme());
			}
			else if (fonts.isSetHAnsi())
			{
				return fonts.getHAnsi();
			}
			else
			{
				return null;
			}
	}

	public String complexScriptFont()
	{
			if (fonts.isSetCstheme())
			{
				return theme.getThemeFont(fonts.getCstheme());
			}
			else if (fonts.isSetCs())
			{
				return fonts.getCs();
			}
			else
			{
				return null;
			}
	}

	public String eastAsiaFont()
	{
			if (fonts.isSetEastAsiaTheme())
			{
				return theme.getThemeFont(fonts.getEastAsiaTheme());
			}
			else if (fonts.isSetEastAsia())
			{
				return fonts.getEastAsia();
			}
			else
			{
				return null;
			}
	}

	public FontHint hint()
	{
			FontHint ret = null;
			
			// Hint values other than the three mapped here, or no hint at all, give null.
			if (fonts.isSetHint())
			{
				switch(fonts.getHint().intValue())
				{
				case 1:
					ret = FontHint.HANSI;
					break;
				case 2:
					ret = FontHint.EASTASIA;
					break;
				case 3:
					ret = FontHint.COMPLEX;
					break;
				default:
					break;
				}
			}

			return ret;
	}
	
	private Boolean toBoolean(CTOnOff e)
	{
		// An element present without val counts as on, as in a bare bold element.
		if (e.isSetVal())
		{
			switch(e.getVal().intValue())
			{
			// false, off and 0
			case 2:
			case 4:
			case 5:
				return false;
			default:
				return true;
			}
		}
		else
		{
			return true;
		}
	}
	
	@Override
	public Boolean bold()
	{
			if (props.isSetB())
			{
				return toBoolean(props.getB());
			}
			else
			{
				return null;
			}
	}

	@Override
	public Boolean italic()
	{
			if (props.isSetI())
			{
				return toBoolean(props.getI());
			}
			else
			{
				return null;
			}
	}

	@Override
	public Boolean underline()
	{
			// Any underline style other than none, or an element without val, gives true; only an
			// absent element gives null.
			if (props.isSetU())
			{
				CTUnderline e = props.getU();
				// 18 is the "none" underline value
				if (e.isSetVal() && e.getVal().intValue() == 18)
				{
					return false;
				}
				else
				{
					return true;
				}
			}
			else
			{
				return null;
			}
	}

	@Override
	public String getStyleId()
	{
	
			if (props.isSetRStyle())
			{
				return props.getRStyle().getVal();
			}
			else
			{
				return null;
			}
	
	}

	@Override
	public Integer scale()
	{
			// A w element without val is treated the same as no element and returns null.
			if (props.isSetW())
			{
				CTTextScale w = props.getW();
				if (w.isSetVal())
				{
					return w.getVal();
				}
			}
			
			return null;
	}
}
