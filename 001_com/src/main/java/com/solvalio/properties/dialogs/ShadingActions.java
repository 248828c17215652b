/*
 * Passes a shading to ItemActions: describe turns it into a description under the kind "Shading",
 * and show receives that description, with null as its first argument.
 */
package com.solvalio.properties.dialogs;

import com.solvalio.editing.EditingViewer;
import com.solvalio.ocr.edit.content.ShadingData;

/**
 * The properties of a shading.
 */
public class ShadingActions {

	private final EditingViewer viewer;

	public ShadingActions(EditingViewer viewer) {
		this.viewer = viewer;
	}

	public void apply(ShadingData shading) {
		ItemActions.show(null, "Shading", ItemActions.describe("Shading", shading)); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
