/*
 * Resolves run formatting by stacking five RunProperties layers in an array and asking them in a
 * fixed order. Most getters scan from slot 0 upward and return the first non-null answer, or null
 * if no layer has one. Bold and the style id follow their own rules instead. Both constructors
 * reject null layers, and a missing override is filled with the empty instance.
 * removeHyperlinkStyle can swap out the character-style layer after construction, which changes
 * what every later getter returns.
 */
package com.solvalio.runprops;

import com.solvalio.layout.measure.Measure;
import com.solvalio.docx.style.ParagraphAndRunProperties;

import java.awt.Color;

public class CompositeRunProperties implements RunProperties {
	/**
	 * Index order is lookup order for the scanning getters, so a lower index wins: override, then
	 * default style, character style, paragraph, and direct last.
	 */
	private static final int DIRECT_INDEX = 4;
	private static final int PARAGRAPH_INDEX = 3;
	private static final int CHARACTER_STYLE_INDEX = 2;
	private static final int DEFAULT_STYLE_INDEX = 1;
	private static final int OVERRIDE_INDEX = 0;
	private static final int SLOT_COUNT = 5;

	/**
	 * All five slots are non-null once construction finishes, so getters call each layer without
	 * null checks.
	 */
	private RunProperties[] layers;

	public CompositeRunProperties(DocxRunProperties direct, ParagraphAndRunProperties paragraph,
			RunProperties characterStyle, RunProperties defaultStyle) {
		layers = new RunProperties[SLOT_COUNT];

		if (direct == null || paragraph == null || characterStyle == null || defaultStyle == null) {
			throw new IllegalArgumentException("Null parameters not allowed.");
		}

		layers[DIRECT_INDEX] = direct;
		layers[PARAGRAPH_INDEX] = paragraph;
		layers[CHARACTER_STYLE_INDEX] = characterStyle;
		layers[DEFAULT_STYLE_INDEX] = defaultStyle;
		// The empty instance answers null for everything, so an absent override never hides the
		// layers after it.
		layers[OVERRIDE_INDEX] = NullRunProperties.EMPTY;
	}

	public CompositeRunProperties(DocxRunProperties direct, ParagraphAndRunProperties paragraph,
			RunProperties characterStyle, RunProperties defaultStyle, RunProperties override) {
		// The four-argument constructor's null checks run first; only then is the empty override
		// replaced.
		this(direct, paragraph, characterStyle, defaultStyle);

		if (override == null) {
			throw new IllegalArgumentException("null params not allowed");
		}
		layers[OVERRIDE_INDEX] = override;
	}

	@Override
	public Measure fontSize() {
		Measure ret = null;

		// For example, if override and default style return null and the character style gives a
		// size, that size is returned and paragraph and direct are never asked.
		for (RunProperties layer : layers) {
			ret = layer.fontSize();
			if (ret != null) {
				return ret;
			}
		}
		return null;
	}

	@Override
	public Measure complexScriptSize() {
		Measure ret = null;

		for (RunProperties layer : layers) {
			ret = layer.complexScriptSize();
			if (ret != null) {
				return ret;
			}
		}
		return null;
	}

	@Override
	public Color color() {
		Color ret = null;

		for (RunProperties layer : layers) {
			ret = layer.color();
			if (ret != null) {
				return ret;
			}
		}
		return null;
	}

	@Override
	public String asciiFont() {
		String ret = null;
		for (RunProperties layer : layers) {
			ret = layer.asciiFont();
			if (ret != null) {
				return ret;
			}
		}
		return null;
	}

	@Override
	public String hAnsiFont() {
		String ret = null;
		for (RunProperties layer : layers) {
			ret = layer.hAnsiFont();
			if (ret != null) {
				return ret;
			}
		}
		return null;
	}

	@Override
	public String complexScriptFont() {
		String ret = null;
		for (RunProperties layer : layers) {
			ret = layer.complexScriptFont();
			if (ret != null) {
				return ret;
			}
		}
		return null;
	}

	@Override
	public String eastAsiaFont() {
		String ret = null;
		for (RunProperties layer : layers) {
			ret = layer.eastAsiaFont();
			if (ret != null) {
				return ret;
			}
		}
		return null;
	}

	@Override
	public FontHint hint() {
		FontHint ret = null;
		for (RunProperties layer : layers) {
			ret = layer.hint();
			if (ret != null) {
				return ret;
			}
		}
		return null;
	}

	@Override
	public Boolean bold() {
		// Bold does not use the scan: override, then default style, then direct, and the first
		// non-null of these wins.
		Boolean ret = layers[OVERRIDE_INDEX].bold();
		if (ret == null) {
			 ret = layers[DEFAULT_STYLE_INDEX].bold();
		}
		
		if (ret == null) {
			ret = layers[DIRECT_INDEX].bold();
		}
		
		if (ret != null) {
			return ret;
		}
		
		//This is tricky.  
		//Two properties must be combined.  Either of them may be null
		Boolean characterParm = layers[CHARACTER_STYLE_INDEX].bold();
		if (characterParm == null) {
			characterParm = false;
		}
		
		Boolean paraParm = layers[PARAGRAPH_INDEX].bold();
		if (paraParm == null) {
			paraParm = false;
		}
		
		// Reached only when those three layers are all null; missing values count as false and are
		// XORed. Character true with paragraph false gives true, and both true gives false, so
		// this path never returns null.
		return characterParm ^ paraParm;
	}

	@Override
	public Boolean italic() {
		Boolean ret = null;
		for (RunProperties layer : layers) {
			ret = layer.italic();
			if (ret != null) {
				return ret;
			}
		}
		return null;
	}

	@Override
	public Boolean underline() {
		Boolean ret = null;
		for (RunProperties layer : layers) {
			ret = layer.underline();
			if (ret != null) {
				return ret;
			}
		}
		return null;
	}

	@Override
	public String getStyleId() {
		//Gives back the style id from the OVERRIDE slot
		// or if that is null, from the DEFAULT_STYLE slot.  The other slots
		//are not used for the style id.
		String ret = layers[OVERRIDE_INDEX].getStyleId();
		if (ret == null) {
			ret = layers[DEFAULT_STYLE_INDEX].getStyleId();
		}
		return ret;
	}
	
	/**
	 * Only the exact id "Hyperlink" triggers the swap. The layer's values then stop applying for
	 * the rest of this object's life, and lookups fall through to later layers.
	 */
	public void removeHyperlinkStyle() {
		String hyperlinkStyle = layers[CHARACTER_STYLE_INDEX].getStyleId();
		if (hyperlinkStyle != null && hyperlinkStyle.equals("Hyperlink")) {
			layers[CHARACTER_STYLE_INDEX] = NullRunProperties.EMPTY;
		}
	}

	@Override
	public Integer scale() {
		Integer ret = null;
		// Same first-non-null scan as the other getters, from slot 0 to slot 4.
		for (RunProperties layer : layers) {
			ret = layer.scale();
			if (ret != null) {
				return ret;
			}
		}
		return null;
	}

}
