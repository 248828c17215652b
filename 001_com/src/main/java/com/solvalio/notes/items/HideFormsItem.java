package com.solvalio.notes.items;

import com.solvalio.viewer.toolbar.ToolbarToggle;
import com.solvalio.viewer.toolbar.Viewer;

/**
 * The item that hides the form fields. The viewer draws the fields with the page: the item keeps its state only.
 */
public class HideFormsItem extends ToolbarToggle {

	public HideFormsItem(Viewer viewer) {
		super(viewer, "Hide Form Fields"); //$NON-NLS-1$
	}
}
