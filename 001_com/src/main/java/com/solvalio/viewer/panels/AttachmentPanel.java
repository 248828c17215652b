package com.solvalio.viewer.panels;

import com.solvalio.pdf.IEmbeddedFile;

import javax.swing.JToolBar;

/**
 * The side pane that lists the files attached to the viewer's document.
 */
public interface AttachmentPanel {

	/**
	 * Lists a file attached to the document.
	 */
	public void addFile(IEmbeddedFile file);

	/**
	 * Takes a file removed from the document off the list.
	 */
	public void removeFile(IEmbeddedFile file);

	/**
	 * Shows the list again; with reload it is read again from the document first.
	 */
	public void refresh(boolean reload);

	/**
	 * The pane's buttons.
	 */
	public JToolBar getToolBar();

	/**
	 * Shows the pane (any state but 0) or hides it (0).
	 */
	public void setPaneState(int state);
}
