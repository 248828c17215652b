package com.solvalio.notes;

import java.awt.Component;

import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

/**
 * Actions on the views of a document window.
 */
public class NotesActions {

	private NotesActions() {
	}

	/**
	 * Swaps the two views of a comparison: the view of the document shown first (the primary
	 * view) and the other view trade places in the split pane that holds them.
	 */
	public static void swapViews(NotesViewer primary) {
		Component view = primary.getScrollPane();
		JSplitPane split = (JSplitPane) SwingUtilities.getAncestorOfClass(JSplitPane.class, view);
		if (split == null) {
			return;
		}
		Component first = split.getLeftComponent();
		Component second = split.getRightComponent();
		if (first == null || second == null) {
			return;
		}
		int location = split.getDividerLocation();
		split.setLeftComponent(null);
		split.setRightComponent(null);
		split.setLeftComponent(second);
		split.setRightComponent(first);
		split.setDividerLocation(location);
		split.revalidate();
	}
}
