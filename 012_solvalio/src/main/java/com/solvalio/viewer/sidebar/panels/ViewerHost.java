package com.solvalio.viewer.sidebar.panels;

/**
 * The window that holds a viewer, as its side panels see it.
 */
public interface ViewerHost {
	public EmbeddedFileActions getEmbeddedFileActions();
}
