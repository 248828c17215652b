package com.solvalio.viewer.toolbar;

/**
 * The find bar a viewer makes for itself (Viewer.createToolbar): the viewer opens it for the Find
 * command instead of asking for the text in a dialog.
 */
public interface ToolbarProvider {

	/**
	 * Shows the bar and puts the focus in its text field.
	 */
	public void open();

	/**
	 * The button that saves every open document.
	 */
	public javax.swing.AbstractButton getSaveAllButton();
}
