package com.solvalio.pdf.dialogs;

import javax.swing.JComponent;

/**
 * How a viewer draws its comments, kept as a client property of the viewer under KEY so that a
 * second view of a document (a comparison) draws them the same way as the first.
 */
public class CommentRendering {

	public static final String KEY = "solvalio.commentRendering"; //$NON-NLS-1$

	private CommentRendering() {
	}

	/**
	 * The comment drawing set on a viewer; null when it draws them the default way.
	 */
	public static Object of(JComponent viewer) {
		return viewer.getClientProperty(KEY);
	}
}
