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

	private javax.swing.JButton pagesButton;
	private boolean organizeView;

	/**
	 * The button above the thumbnails that turns the organize view on and off.
	 */
	public javax.swing.JButton getPagesButton() {
		if (pagesButton == null) {
			pagesButton = new javax.swing.JButton(com.solvalio.pdf.dialogs.Localizer.bundle.getString("Pages")); //$NON-NLS-1$
			pagesButton.addActionListener(e -> setOrganizeView(!organizeView));
			add(pagesButton, BorderLayout.NORTH);
			revalidate();
		}
		return pagesButton;
	}

	/**
	 * The organize view shows the side panel with this pane, the thumbnails laid out in rows that
	 * wrap, as many as the pane's width holds; off, they are in one column.
	 */
	public void setOrganizeView(boolean organize) {
		organizeView = organize;
		javax.swing.JList<?> list = viewer.getThumbnailList();
		list.setLayoutOrientation(organize ? javax.swing.JList.HORIZONTAL_WRAP : javax.swing.JList.VERTICAL);
		list.setVisibleRowCount(organize ? -1 : 8);
		if (organize && sidePanel != null) {
			sidePanel.setPanelVisible(true);
			sidePanel.selectPane("Pages"); //$NON-NLS-1$
		}
		revalidate();
		repaint();
	}
}
