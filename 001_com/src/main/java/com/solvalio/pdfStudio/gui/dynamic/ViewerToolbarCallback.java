/*
 * Handles the outcome of the navigation toggle's confirmation request by flipping and saving the
 * new-toolbar option, or by silently reverting the toggle.
 */
package com.solvalio.pdfStudio.gui.dynamic;

import com.solvalio.pdf.ui.NewToolbarToggle;

class ViewerToolbarCallback implements NewToolbarToggle.SelectionListener{
	final ViewerToolbar toolbar;

	ViewerToolbarCallback(ViewerToolbar toolbar) {
		this.toolbar = toolbar;
	}

	@Override
	public void onSelected() {
		// Inverts the current new-toolbar setting and then persists all settings.
		toolbar.context.getDocumentOptions().setNewToolbar(!toolbar.context.getDocumentOptions().isNewToolbar());
		toolbar.context.getSettingsStore().saveSettings(null);
	}

	@Override
	public void onDeselected() {
		// Restores the toggle's previous state without firing its listeners again.
		toolbar.navigationBar.toggleSilently();
	}
}
