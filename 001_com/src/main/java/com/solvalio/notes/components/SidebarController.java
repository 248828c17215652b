package com.solvalio.notes.components;

import com.solvalio.notes.NotesViewer;
import com.solvalio.pdf.ui.SidePanel;

import javax.swing.JList;

/**
 * Gives a viewer's side bar and the page thumbnails listed in it.
 */
public class SidebarController {

	private final NotesViewer viewer;

	public SidebarController(NotesViewer viewer) {
		this.viewer = viewer;
	}

	/**
	 * The viewer's side panel, which holds the panes.
	 */
	public SidePanel getSidebar() {
		return viewer.getSidePanel();
	}

	/**
	 * The list of the page thumbnails: item i is page i + 1.
	 */
	public JList<Integer> getThumbnails() {
		return viewer.getThumbnailList();
	}
}
