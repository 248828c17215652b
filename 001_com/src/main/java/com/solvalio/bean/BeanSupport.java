package com.solvalio.bean;

import com.solvalio.notes.NotesViewer;

/**
 * Helpers of the document bean.
 */
public class BeanSupport {

	/**
	 * Commits the edit in progress in the viewer (a field or text being edited, an ink stroke), so
	 * that it is part of the document when it is saved.
	 */
	public static void commitEdits(NotesViewer viewer) {
		viewer.stopEditing();
	}
}
