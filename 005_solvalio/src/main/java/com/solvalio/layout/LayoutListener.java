package com.solvalio.layout;

/**
 * Takes the options chosen for a layout.
 */
public interface LayoutListener {
	public interface Options {
	}

	public void setOptions(Options options);
}
