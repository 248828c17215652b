package com.solvalio.notes.components;

import com.solvalio.notes.NotesViewer;
import com.solvalio.notes.Sidebar;
import com.solvalio.notes.ThumbnailPanel;

/**
 * Makes a viewer's format panels on first use: the appearance panels (the sidebar) and the text
 * panels.
 */
public class SidebarController {

	private final NotesViewer viewer;
	private Sidebar sidebar;
	private ThumbnailPanel thumbnails;

	public SidebarController(NotesViewer viewer) {
		this.viewer = viewer;
	}

	public Sidebar getSidebar() {
		if (sidebar == null) {
			sidebar = new Sidebar(viewer);
		}
		return sidebar;
	}

	public ThumbnailPanel getThumbnails() {
		if (thumbnails == null) {
			thumbnails = new ThumbnailPanel(viewer);
		}
		return thumbnails;
	}
}
