package com.solvalio.pdf.support;

import java.io.File;

/**
 * A File that always reports itself as a directory.
 */
@SuppressWarnings("serial")
public class DirectoryFile extends File {
	/**
	 * Instantiate using a parent abstract path and an empty <i>child string</i>.<br/>
	 * see {@link java.io.File#File(File, String)}
	 * 
	 * @param parent
	 *            the parent abstract path.
	 */
	public DirectoryFile(File parent) {
		// With an empty child, the path resolves to the parent's own path, so this names the
		// parent itself.
		super(parent, "");
	}

	/**
	 * Instantiate using a path string.<br/>
	 * see {@link java.io.File#File(String)}
	 */
	public DirectoryFile(String pathname) {
		super(pathname);
	}

	/**
	 * 
	 * see {@link java.io.File#File(String, String)}
	 * 
	 * @param parent
	 *            the parent abstract path.
	 * @param child
	 *            the child string path.
	 */
	public DirectoryFile(String parent, String child) {
		super(parent, child);
	}

	/**
	 * Tests whether the file denoted by this abstract pathname is a directory.
	 * This method will always return true.
	 * 
	 * @return always returns true.
	 */
	@Override
	public boolean isDirectory() {
		// Returned without touching the file system. Other File queries such as exists() and
		// isFile() still check the disk.
		return true;
	}
}
