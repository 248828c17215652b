package com.solvalio.notes.defaults;

/**
 * Whether each text markup tool (highlight, underline, strike out, squiggly, replace text) stays
 * active after marking text.
 */
public class TextMarkupDefaults {

	private static final StoredStyle HIGHLIGHT = new StoredStyle("Highlight");
	private static final StoredStyle UNDERLINE = new StoredStyle("Underline");
	private static final StoredStyle STRIKE_OUT = new StoredStyle("StrikeOut");
	private static final StoredStyle SQUIGGLY = new StoredStyle("Squiggly");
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
}
