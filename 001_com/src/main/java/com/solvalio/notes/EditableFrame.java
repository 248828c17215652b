package com.solvalio.notes;

import com.solvalio.pdf.ui.FormToolOptions;
import com.solvalio.pdf.ui.LeftButtonPane;

/**
 * A document window whose pages can be edited: it has the column of pane buttons at its left and
 * the options bar of the editing tools.
 */
public interface EditableFrame {

	/**
	 * The column of pane buttons, or null when the window has none.
	 */
	LeftButtonPane getLeftButtonPane();

	/**
	 * The options bar of the editing tools, or null when the window has none.
	 */
	FormToolOptions getOptionsBar();
}
