package com.solvalio.pdfEditor.select;

import com.solvalio.pdfEditor.PDFEditorBean;

/**
 * The content editing state of an editor bean: the kinds of page content its content edit tool
 * edits (the sum of 1 text, 2 images, 4 paths, 8 shadings, or 16 text and images).
 */
public class PgoManager {

	private final PDFEditorBean editor;
	private int currentMode = 16;

	public PgoManager(PDFEditorBean editor) {
		this.editor = editor;
	}

	public int getCurrentMode() {
		return currentMode;
	}

	public void setCurrentMode(int mode) {
		currentMode = mode;
	}
}
