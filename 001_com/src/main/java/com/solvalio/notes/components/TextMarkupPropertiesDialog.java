package com.solvalio.notes.components;

import java.awt.Window;

/**
 * The default properties of a text markup tool (Highlight, Underline, StrikeOut, Squiggly,
 * StrikeOutTextEdit).
 */
public class TextMarkupPropertiesDialog extends ToolPropertiesDialog {

	public int showDialog(Window owner, String title, String markupType) {
		return showDialog(owner, title, markupType, false);
	}
}
