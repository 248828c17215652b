package com.solvalio.docx.frame;

import java.awt.Color;

/**
 * One border line of a table or cell: its colour, and whether it is drawn at all.
 */
public interface BorderSpec {
	Color getColor();

	/**
	 * True for a border set to nil or none, which is not drawn.
	 */
	boolean isNone();
}
