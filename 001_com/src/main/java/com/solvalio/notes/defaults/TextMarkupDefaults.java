/*
 * Six static StoredStyle instances, one per markup style name, back static setters that pass a
 * sticky flag, colour or transparency straight to the matching style. The class keeps no state of
 * its own and offers no getters.
 */
package com.solvalio.notes.defaults;

import java.awt.Color;

/**
 * Whether each text markup tool (highlight, underline, strike out, squiggly, replace text) stays
 * active after marking text.
 */
public class TextMarkupDefaults {

	private static final StoredStyle HIGHLIGHT = new StoredStyle("Highlight");
	private static final StoredStyle UNDERLINE = new StoredStyle("Underline");
	private static final StoredStyle STRIKE_OUT = new StoredStyle("StrikeOut");
	private static final StoredStyle SQUIGGLY = new StoredStyle("Squiggly");
	private static final StoredStyle AREA_HIGHLIGHT = new StoredStyle("AreaHighlight");
	/**
	 * The replace text tool keeps its settings under its own style name, StrikeOutTextEdit, not
	 * under StrikeOut, so its sticky flag is set apart from the strike out one.
	 */
	private static final StoredStyle REPLACE_TEXT = new StoredStyle("StrikeOutTextEdit");

	public static void setHighlightSticky(boolean sticky) {
		HIGHLIGHT.setSticky(sticky);
	}

	public static void setUnderlineSticky(boolean sticky) {
		UNDERLINE.setSticky(sticky);
	}

	public static void setStrikeOutSticky(boolean sticky) {
		STRIKE_OUT.setSticky(sticky);
	}

	public static void setSquigglySticky(boolean sticky) {
		SQUIGGLY.setSticky(sticky);
	}

	public static void setReplaceTextSticky(boolean sticky) {
		REPLACE_TEXT.setSticky(sticky);
	}

	/**
	 * The area highlight style is given only a colour and a transparency here; no sticky setter
	 * reaches it.
	 */
	public static void setAreaHighlightColor(Color v) {
		AREA_HIGHLIGHT.setColor(v);
	}

	public static void setAreaHighlightTransparency(int v) {
		AREA_HIGHLIGHT.setTransparency(v);
	}

	public static void setHighlightColor(Color v) {
		HIGHLIGHT.setColor(v);
	}

	public static void setHighlightTransparency(int v) {
		HIGHLIGHT.setTransparency(v);
	}

	public static void setUnderlineColor(Color v) {
		UNDERLINE.setColor(v);
	}

	public static void setUnderlineTransparency(int v) {
		UNDERLINE.setTransparency(v);
	}

	public static void setSquigglyColor(Color v) {
		SQUIGGLY.setColor(v);
	}

	public static void setSquigglyTransparency(int v) {
		SQUIGGLY.setTransparency(v);
	}

	/**
	 * These two names write Strikeout where the sticky setter writes StrikeOut; all three reach
	 * the same STRIKE_OUT style.
	 */
	public static void setStrikeoutColor(Color v) {
		STRIKE_OUT.setColor(v);
	}

	public static void setStrikeoutTransparency(int v) {
		STRIKE_OUT.setTransparency(v);
	}
}
