package com.solvalio.pdfStudio.output;

import com.solvalio.pdfStudio.util.LabelBundle;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * Where a stamp sits on the page: the stored values of the horizontal and vertical alignment, and
 * the labels the dialogs show for them.
 */
public final class AlignmentOptions {

	public static final String LEFT = "Left"; //$NON-NLS-1$
	public static final String CENTER = "Center"; //$NON-NLS-1$
	public static final String RIGHT = "Right"; //$NON-NLS-1$
	public static final String TOP = "Top"; //$NON-NLS-1$
	public static final String BOTTOM = "Bottom"; //$NON-NLS-1$

	public static final Vector<String> HORIZONTAL_ALIGNS = new Vector<String>(Arrays.asList(LEFT, CENTER, RIGHT));
	public static final List<String> HORIZONTAL_LABELS = Arrays.asList(LabelBundle.lookup.getString(LEFT), LabelBundle.lookup.getString(CENTER),
			LabelBundle.lookup.getString(RIGHT));

	public static final Vector<String> VERTICAL_ALIGNS = new Vector<String>(Arrays.asList(TOP, CENTER, BOTTOM));
	public static final List<String> VERTICAL_LABELS = Arrays.asList(LabelBundle.lookup.getString(TOP), LabelBundle.lookup.getString(CENTER),
			LabelBundle.lookup.getString(BOTTOM));

	private AlignmentOptions() {
	}

	/**
	 * The start of a stamp of the given size in a space of the given size: 0 for left or top, the
	 * remaining room for right or bottom, half of it for center (and anything else).
	 */
	public static double place(String align, double space, double size) {
		if (LEFT.equals(align) || TOP.equals(align)) {
			return 0;
		} else if (RIGHT.equals(align) || BOTTOM.equals(align)) {
			return space - size;
		}
		return (space - size) / 2;
	}
}
