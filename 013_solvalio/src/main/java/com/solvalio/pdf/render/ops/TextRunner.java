package com.solvalio.pdf.render.ops;

/**
 * A text showing operation of the content list: the character codes it shows, and the layout it
 * caches from them.
 */
public abstract class TextRunner extends PaintOp {

	public abstract char[] getChars();

	public abstract void setChars(char[] chars);

	/**
	 * Drops the cached layout, so it is worked out again from the characters.
	 */
	public abstract void reset();
}
