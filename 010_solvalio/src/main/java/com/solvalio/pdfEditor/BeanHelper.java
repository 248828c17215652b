package com.solvalio.pdfEditor;

import com.solvalio.document.PdfDocument;
import com.solvalio.logging.Logger;
import com.solvalio.notes.compare.SyncedNotesPanel;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdfEditor.select.PgoManager;

/**
 * Static accessors for members of PDFEditorBean.
 */
public class BeanHelper {

	public static final int DEFAULT_LEVEL = 2;

	/**
	 * @param level
	 * @see com.solvalio.logging.Logger#setLevel(int)
	 */
	public static void setLogLevel(int level) {
		// The call goes to the Logger statically, so it changes the level for every editor,
		// not for one editor.
		Logger.setLevel(level);
	}

	/**
	 * @param editor
	 * @param doc
	 * @throws PDFException
	 */
	public static void openDocument(PDFEditorBean editor, PdfDocument doc) throws PDFException {
		// Every method here forwards straight to the editor without checks. A null editor throws
		// NullPointerException.
		editor.setDocument(doc);
	}

	/**
	 * Get a {@link PgoManager}
	 * 
	 * @param editor
	 */
	public static PgoManager getPgoManager(PDFEditorBean editor) {
		return editor.getPGOManager();
	}

	/**
	 * Get a {@link SyncedNotesPanel}
	 * 
	 * @param editor
	 */
	public static SyncedNotesPanel getCompareView(PDFEditorBean editor) {
		return editor.getCompareView();
	}

	/**
	 * @param editor
	 */
	public static void closeCompareView(PDFEditorBean editor) {
		editor.stopCompareSplitView();
	}

	/**
	 * Stops the compare split view of the editor.
	 * 
	 * @param editor
	 */
	public static boolean isCompareSplitViewStopped(PDFEditorBean editor) {
		// The result comes from stopCompareSplitView, so each call performs the stop instead of
		// only querying state.
		return editor.stopCompareSplitView();
	}
}
