/*
 * Gives the inherited item actions the kind "Path" through getKind; everything else comes from
 * ItemActions.
 */
package com.solvalio.properties.dialogs;

import com.solvalio.editing.EditingViewer;

/**
 * The properties of paths.
 */
public class PathActions extends ItemActions {

	public PathActions(EditingViewer viewer) {
		super(viewer);
	}

	@Override
	protected String getKind() {
		return "Path"; //$NON-NLS-1$
	}
}
