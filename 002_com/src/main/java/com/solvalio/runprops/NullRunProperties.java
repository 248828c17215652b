/*
 * Implements RunProperties with every getter returning null, so as a layer it never answers and
 * lookups move on. CompositeRunProperties uses EMPTY to fill an absent override slot and to blank
 * the character-style layer.
 */
package com.solvalio.runprops;

import com.solvalio.layout.measure.Measure;

import java.awt.Color;

public class NullRunProperties implements RunProperties {
	
	/**
	 * Shared stateless instance; comparing against it is not needed because it simply answers
	 * null.
	 */
	public static final NullRunProperties EMPTY = new NullRunProperties();

	@Override
	public Measure fontSize() {
		return null;
	}

	@Override
	public Measure complexScriptSize() {
		return null;
	}

	@Override
	public Color color() {
		return null;
	}

	@Override
	public String asciiFont() {
		return null;
	}

	@Override
	public String hAnsiFont() {
		return null;
	}

	@Override
	public String complexScriptFont() {
		return null;
	}

	@Override
	public String eastAsiaFont() {
		return null;
	}

	@Override
	public FontHint hint() {
		return null;
	}

	@Override
	public Boolean bold() {
		return null;
	}

	@Override
	public Boolean italic() {
		return null;
	}

	@Override
	public Boolean underline() {
		return null;
	}

	@Override
	public String getStyleId() {
		return null;
	}

	@Override
	public Integer scale() {
		return null;
	}

}
