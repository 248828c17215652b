/*
 * Stand-in for the install4j native directory chooser, which no registry serves: the Swing
 * directory chooser.
 */
package com.install4j.runtime.filechooser;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;

public class DirectoryChooser {
	private Component parent;
	private File currentDirectory;
	private File selectedDirectory;

	public static DirectoryChooser create() {
		return new DirectoryChooser();
	}

	public DirectoryChooser parent(Component parent) {
		this.parent = parent;
		return this;
	}

	public DirectoryChooser currentDirectory(File directory) {
		this.currentDirectory = directory;
		return this;
	}

	/**
	 * Shows the chooser; returns false when the user cancels.
	 */
	public boolean select() {
		JFileChooser chooser = new JFileChooser(currentDirectory);
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) {
			return false;
		}
		selectedDirectory = chooser.getSelectedFile();
		return true;
	}

	public File getSelectedDirectory() {
		return selectedDirectory;
	}
}
