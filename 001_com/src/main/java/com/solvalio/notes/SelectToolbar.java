package com.solvalio.notes;

import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * The toolbar of the object select button: while it is selected, clicks on the pages select
 * annotations and other page objects.
 */
public class SelectToolbar extends JToolBar {

	private final JToggleButton objectSelectButton = new JToggleButton("Select");

	public SelectToolbar() {
		objectSelectButton.setFocusable(false);
		add(objectSelectButton);
	}

	public JToggleButton getObjectSelectButton() {
		return objectSelectButton;
	}

	/**
	 * The object select button under the ribbon's name: editing objects is selecting them.
	 */
	public JToggleButton getEditObjectsButton() {
		return objectSelectButton;
	}
}
