/*
 * Read-only view of a text style: indent, color as an int, underline flag, alignment, level and
 * name.
 */
package com.solvalio.text;

public interface TextStyle {
	
	public int getIndent();
	public int getColor();
	public boolean isUnderlined();
	public int getAlignment();
	public int getLevel();

	public String getName();
	
}
