package com.solvalio.notes;

import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * The toolbar of the object select button (while it is selected, clicks on the pages select
 * annotations and other page objects) and the snapshot button.
 */
public class SelectToolbar extends JToolBar {

	private final JToggleButton objectSelectButton = new JToggleButton("Select");
	private final JToggleButton snapshotButton = new JToggleButton("Snapshot");

	public SelectToolbar() {
		objectSelectButton.setFocusable(false);
		add(objectSelectButton);
		snapshotButton.setFocusable(false);
		snapshotButton.setActionCommand("snapshot");
		add(snapshotButton);
	}

	/**
	 * The snapshot tool: a rectangle dragged over a page is copied to the clipboard as an image.
	 */
	public JToggleButton getSnapshotButton() {
		return snapshotButton;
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
