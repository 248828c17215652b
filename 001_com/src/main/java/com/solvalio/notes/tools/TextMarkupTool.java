package com.solvalio.notes.tools;

import com.solvalio.viewer.toolbar.Viewer;
import com.solvalio.pdf.ui.TextTool;

/**
 * The notes viewer's text tool: it selects text like the text tool and keeps the kind of text
 * markup (Highlight, Underline, StrikeOut, Squiggly, StrikeOutTextEdit, Caret) the viewer's
 * markup buttons chose; null while the tool only selects text.
 */
public class TextMarkupTool extends TextTool {

	private String markupType;

	public TextMarkupTool(Viewer viewer) {
		super(viewer);
	}

	public void setMarkupType(String markupType) {
		this.markupType = markupType;
	}

	public String getMarkupType() {
		return markupType;
	}
}
