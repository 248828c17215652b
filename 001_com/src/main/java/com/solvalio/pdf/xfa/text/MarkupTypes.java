package com.solvalio.pdf.xfa.text;

/**
 * Names of the text edit and markup actions, as the text selection menus label them.
 */
public final class MarkupTypes {

	public static final String CUT = "Cut"; //$NON-NLS-1$
	public static final String COPY = "Copy"; //$NON-NLS-1$
	public static final String DELETE = "Delete"; //$NON-NLS-1$
	public static final String HIGHLIGHT = "Highlight"; //$NON-NLS-1$
	public static final String UNDERLINE = "Underline"; //$NON-NLS-1$
	public static final String STRIKE_OUT = "StrikeOut"; //$NON-NLS-1$
	public static final String SQUIGGLY = "Squiggly"; //$NON-NLS-1$

	private MarkupTypes() {
	}
}
