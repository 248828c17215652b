package com.solvalio.text;

import com.solvalio.word.WordException;

/**
 * A list definition (LSTF): its list id and the style of each of its levels.
 */
public interface ListDefinition {

	public int getLsid();

	public TextStyle getLevel(int ilvl) throws WordException;

	public TextStyle[] getLevels();

}
