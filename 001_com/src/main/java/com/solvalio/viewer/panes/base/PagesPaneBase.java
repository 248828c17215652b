package com.solvalio.viewer.panes.base;

import com.solvalio.pdf.ui.SidePanel;
import com.solvalio.viewer.panels.side.BasePanel;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;

/**
 * The pages pane of a viewer's side panel: the viewer's thumbnail list (item i is page i + 1).
 */
public class PagesPaneBase extends BasePanel {

	public PagesPaneBase(Viewer viewer, SidePanel sidePanel, javax.swing.JPanel sideToolbarPanel) {
		super(viewer, sidePanel, sideToolbarPanel);
		add(new JScrollPane(viewer.getThumbnailList()), BorderLayout.CENTER);
	}
}
