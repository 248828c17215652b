/*
 * Implements ResolvedRunProperties with every getter returning null, including the style id. Used
 * as a layer, it never supplies a value, so lookups fall through to whatever comes next. It holds
 * no state, so one shared instance is enough.
 */
package com.solvalio.runprops;

import com.solvalio.layout.measure.Measure;

import java.awt.Color;

public class NullResolvedRunProperties implements ResolvedRunProperties {
	/**
	 * Stateless, so this single instance can be shared by all callers.
	 */
	public static final NullResolvedRunProperties EMPTY = new NullResolvedRunProperties();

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
