package com.solvalio.document.fonts;

/**
 * One width table of FontWidths: the advance widths by character code, in thousandths of the
 * font size, and the two pairs of default values kept beside them.
 */
public class WidthTable {
	public int primaryDefault;
	public int primaryAlt;
	public int secondaryDefault;
	public int secondaryAlt;
	public int[] widths;
}
