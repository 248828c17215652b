/*
 * Gives the notes viewer its signatures pane by passing the viewer, side panel and toolbar panel
 * straight to SignaturesPanelImpl, adding nothing else.
 */
package com.solvalio.notes.panels.impl;

import com.solvalio.viewer.toolbar.Viewer;
import com.solvalio.pdf.ui.SidePanel;
import com.solvalio.viewer.panels.impl.SignaturesPanelImpl;

import javax.swing.JPanel;

/**
 * The notes viewer's signatures pane.
 */
public class NotesSignaturesPanel extends SignaturesPanelImpl {

	public NotesSignaturesPanel(Viewer viewer, SidePanel sidePanel, JPanel sideToolbarPanel) {
		super(viewer, sidePanel, sideToolbarPanel);
	}
}
