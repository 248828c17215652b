package com.solvalio.pdfStudio.names;

/**
 * Display names of ribbon commands that are written with spaces; a command name is the display
 * name without its spaces. The tree does not hold the names, so every pattern is empty and a
 * command name is shown as it is.
 */
public class DisplayNames {

	public static final String PATTERN_1 = ""; //$NON-NLS-1$
	public static final String PATTERN_2 = ""; //$NON-NLS-1$
	public static final String PATTERN_3 = ""; //$NON-NLS-1$
	public static final String PATTERN_4 = ""; //$NON-NLS-1$
	public static final String PATTERN_5 = ""; //$NON-NLS-1$
	public static final String PATTERN_6 = ""; //$NON-NLS-1$
	public static final String PATTERN_7 = ""; //$NON-NLS-1$
	public static final String PATTERN_8 = ""; //$NON-NLS-1$
	public static final String PATTERN_9 = ""; //$NON-NLS-1$

	private DisplayNames() {
	}
}
