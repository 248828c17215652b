package com.solvalio.viewer.sidebar.panels;

import com.solvalio.pdf.EmbeddedFile;

/**
 * An attached file as a row of the attachments table.
 */
public class FileEntry implements FileNode, Comparable<FileEntry> {
	private final EmbeddedFile file;

	public FileEntry(EmbeddedFile file) {
		this.file = file;
	}

	public EmbeddedFile getEmbeddedFile() {
		return file;
	}

	@Override
	public String getName() {
		return file.getFileName();
	}

	@Override
	public boolean isFolder() {
		return false;
	}

	/**
	 * Rows sort by file name, ignoring case.
	 */
	@Override
	public int compareTo(FileEntry o) {
		return String.valueOf(getName()).compareToIgnoreCase(String.valueOf(o.getName()));
	}

	@Override
	public String toString() {
		return getName();
	}
}
