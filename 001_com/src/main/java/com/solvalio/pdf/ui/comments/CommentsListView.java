package com.solvalio.pdf.ui.comments;

import com.solvalio.settings.ActionSettings;

import java.awt.Component;

import javax.swing.JScrollPane;

/**
 * The scrolled list of a document's comments, with the display options of its entries: whether
 * each shows the author, the modified date, a check box, the review state, the locked state and
 * the subject. A change of an option is told to the view's property listeners under the option's
 * name (showAuthor, showModified ...), so it can be stored in the settings.
 */
public class CommentsListView extends JScrollPane {

	private static final String[] OPTIONS = { "showAuthor", "showModified", "showCheckBox", "showReview", "showLocked", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			"showSubject" }; //$NON-NLS-1$

	private final boolean[] shown = { true, true, false, false, false, false };

	public CommentsListView(Component list) {
		super(list);
	}

	/**
	 * Takes the display options stored in the settings; an option the settings do not hold keeps
	 * its value.
	 */
	public void setPaneView(ActionSettings paneView) {
		if (paneView == null) {
			return;
		}
		for (int i = 0; i < OPTIONS.length; i++) {
			setOption(OPTIONS[i], paneView.getBoolean(OPTIONS[i], "true", "false", shown[i])); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * @return whether entries show the option (showAuthor, showModified, showCheckBox, showReview,
	 *         showLocked or showSubject); false for an unknown option
	 */
	public boolean isOptionShown(String option) {
		int i = indexOf(option);
		return i >= 0 && shown[i];
	}

	public void setOption(String option, boolean show) {
		int i = indexOf(option);
		if (i < 0 || shown[i] == show) {
			return;
		}
		shown[i] = show;
		firePropertyChange(option, !show, show);
		repaint();
	}

	private static int indexOf(String option) {
		for (int i = 0; i < OPTIONS.length; i++) {
			if (OPTIONS[i].equals(option)) {
				return i;
			}
		}
		return -1;
	}
}
