package com.solvalio.pdfStudio.util;

import com.solvalio.notes.NotesViewer;
import com.solvalio.notes.util.PreviewItem;
import com.solvalio.pdf.DocumentEvent;

/**
 * The comments added most recently, newest first, as copies that can be placed again. The list is
 * read from its file on first use (see isLoaded) and keeps at most MAX_ENTRIES - 1 entries.
 */
public class RecentCommentList extends EditHistory {

	/**
	 * Entries are removed while the size is at least this value, so the list holds at most 29.
	 */
	private static final int MAX_ENTRIES = 30;

	private boolean loaded = false;

	public RecentCommentList(int type) {
		super(type);
	}

	public RefreshableListModel<PreviewItem> getItems() {
		return getHistory();
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	/**
	 * Records a copy of the added comment and drops the oldest entries beyond the limit.
	 */
	public void annotationAdded(NotesViewer viewer, DocumentEvent event) {
		recordChange(viewer, event);
		while (history.getSize() >= MAX_ENTRIES) {
			history.remove(history.getSize() - 1);
		}
	}

	/**
	 * The list holds copies, so removing comments from a document leaves it as it is.
	 */
	public void annotationsRemoved(NotesViewer viewer, DocumentEvent event) {
	}
}
