package com.solvalio.pdf.dialogs;

import com.solvalio.pdf.ui.BaseDialog;

import java.awt.Frame;

/**
 * A dialog about the document of a viewer, owned by the viewer's frame.
 */
public class DocumentDialog extends BaseDialog {

	public DocumentDialog(Frame owner) {
		super(owner);
	}
}
