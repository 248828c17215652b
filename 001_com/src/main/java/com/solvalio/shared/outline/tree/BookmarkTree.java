package com.solvalio.shared.outline.tree;

import com.solvalio.notes.NotesViewer;
import com.solvalio.pdf.forms.SignatureField;

import java.awt.Frame;

/**
 * The signing service a main window may offer: DocumentActions hands a signature field to it
 * (through the draw tool as well) when the window has one, else the panel signs the field itself.
 */
public interface BookmarkTree {
	/**
	 * Signs or certifies the field of the document shown in the panel; with showDialog the
	 * signing options are asked for first.
	 */
	void sign(Frame owner, NotesViewer panel, SignatureField field, boolean certify, boolean showDialog);
}
