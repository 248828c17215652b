/*
 * Gives the inherited item actions the kind "Text" through getKind; everything else comes from
 * ItemActions.
 */
package com.solvalio.properties.dialogs;

import com.solvalio.editing.EditingViewer;

/**
 * The properties of text.
 */
public class TextActions extends ItemActions {

	public TextActions(EditingViewer viewer) {
		super(viewer);
	}

	@Override
	protected String getKind() {
		return "Text"; //$NON-NLS-1$
	}
}
