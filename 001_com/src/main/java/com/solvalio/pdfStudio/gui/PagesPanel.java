package com.solvalio.pdfStudio.gui;

import com.solvalio.pdf.ui.SidePanel;
import com.solvalio.viewer.panes.base.PagesPaneBase;
import com.solvalio.viewer.toolbar.Viewer;

import javax.swing.JPanel;

/**
 * The editor window's pages pane (DocumentFrame.createPagesPane): the document's page thumbnails in
 * the side panel; a click on one shows its page.
 */
public class PagesPanel extends PagesPaneBase {

	public PagesPanel(Viewer viewer, SidePanel sidePanel, JPanel sideToolbarPanel) {
		super(viewer, sidePanel, sideToolbarPanel);
	}
}
