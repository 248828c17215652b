package com.solvalio.viewer.sidebar.panels;

/**
 * An entry of a file list (an attached file or a folder of a portfolio), as the file cell renderer
 * draws it.
 */
public interface FileNode {
	public String getName();

	public boolean isFolder();
}
