package com.solvalio.pdfEditor;

import com.solvalio.n.e.c;
import com.solvalio.n.e.e;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.b.xb;

/**
 * Static accessors for members of PDFEditorBean.
 */
public class BeanHelper {

	public static final int DEFAULT_LEVEL = 2;

	/**
	 * @param level
	 * @see com.solvalio.pdfEditor.PDFEditorBean#setLogLevel(int)
	 */
	public static void setLogLevel(int level) {
		// The call goes to PDFEditorBean statically, so it changes the level for the whole class,
		// not for one editor.
		PDFEditorBean.setLogLevel(level);
	}

	/**
	 * @param editor
	 * @param doc
	 * @throws PDFException
	 */
	public static void openDocument(PDFEditorBean editor, xb doc) throws PDFException {
		// Every method here forwards straight to the editor without checks. A null editor throws
		// NullPointerException.
		editor.openDocument(doc);
	}

	/**
	 * Get a {@link e}
	 * 
	 * @param editor
	 */
	public static e getPgoManager(PDFEditorBean editor) {
		return editor.getPGOManager();
	}

	/**
	 * Get a {@link c}
	 * 
	 * @param editor
	 */
	public static c getCompareView(PDFEditorBean editor) {
		return editor.getCompareView();
	}

	/**
	 * @param editor
	 */
	public static void closeCompareView(PDFEditorBean editor) {
		editor.closeCompareView();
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
