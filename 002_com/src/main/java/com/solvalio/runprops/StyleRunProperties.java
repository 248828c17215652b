/*
 * Resolves a style's run formatting in two steps: each getter asks the style's own direct
 * properties first and uses basedOn only when direct returns null. Because basedOn may itself be a
 * StyleRunProperties, a chain of styles resolves each value from the nearest style outward. The
 * style id is always the constructor's name and is never read from direct or basedOn. basedOn and
 * direct must be non-null, while name may be null.
 */
package com.solvalio.runprops;

import com.solvalio.layout.measure.Measure;

import java.awt.Color;

public class StyleRunProperties implements ResolvedRunProperties {

	private DocxRunProperties direct;
	/**
	 * Visible to subclasses; it is the fallback layer for every getter except getStyleId.
	 */
	protected RunProperties basedOn;
	private String name;

	public StyleRunProperties(String name, RunProperties basedOn, DocxRunProperties direct) {
		this.name = name;
		if (basedOn == null) {
			throw new IllegalArgumentException("RunPropertiesI basedOn paramter can not be null.");
		}
		this.basedOn = basedOn;

		if (direct == null) {
			throw new IllegalArgumentException("RunProperties paramter can not be null.");
		}

		this.direct = direct;
	}

	/**
	 * For example, if direct sets no size and basedOn returns a 24 half-point measure, that
	 * measure is returned; null comes back only if both are null.
	 */
	public Measure fontSize() {
		Measure ret = direct.fontSize();
		if (ret == null) {
			ret = basedOn.fontSize();
		}
		return ret;
	}

	public Measure complexScriptSize() {
		Measure ret = direct.complexScriptSize();
		if (ret == null) {
			ret = basedOn.complexScriptSize();
		}
		return ret;
	}

	public Color color() {
		Color ret = direct.color();
		if (ret == null) {
			ret = basedOn.color();
		}
		return ret;
	}

	public String asciiFont() {
		String ret = direct.asciiFont();
		if (ret == null) {
			ret = basedOn.asciiFont();
		}
		return ret;
	}

	public String hAnsiFont() {
		String ret = direct.hAnsiFont();
		if (ret == null) {
			ret = basedOn.hAnsiFont();
		}
		return ret;
	}

	public String complexScriptFont() {
		String ret = direct.complexScriptFont();
		if (ret == null) {
			ret = basedOn.complexScriptFont();
		}
		return ret;
	}

	public String eastAsiaFont() {
		String ret = direct.eastAsiaFont();
		if (ret == null) {
			ret = basedOn.eastAsiaFont();
		}
		return ret;
	}

	public FontHint hint() {
		FontHint ret = direct.hint();
		if (ret == null) {
			ret = basedOn.hint();
		}
		return ret;
	}

	/**
	 * Plain direct-then-base fallback, with none of the XOR combining that CompositeRunProperties
	 * applies to bold.
	 */
	public Boolean bold() {
		Boolean ret = direct.bold();

		if (ret == null) {
			ret = basedOn.bold();
		}
		return ret;
	}

	public Boolean italic() {
		Boolean ret = direct.italic();

		if (ret == null) {
			ret = basedOn.italic();
		}
		return ret;
	}

	public Boolean underline() {
		Boolean ret = direct.underline();

		if (ret == null) {
			ret = basedOn.underline();
		}
		return ret;
	}

	@Override
	public String getStyleId() {
		// Returns the constructor's name even if the direct properties set their own rStyle.
		return name;
	}

	@Override
	public Integer scale() {
		Integer ret = direct.scale();
		
		if (ret == null) {
			ret = basedOn.scale();
		}
		return ret;
	}

}
