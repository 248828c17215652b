package com.solvalio.pdf.support;

import java.io.File;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.filechooser.FileSystemView;

/**
 * The file system view FileDialogs gives its choosers where it does not take Swing's own: hands
 * every call to the platform's view.
 */
public class CompatFileSystemView extends FileSystemView {

	private final FileSystemView system = FileSystemView.getFileSystemView();

	@Override
	public File createNewFolder(File containingDir) throws IOException {
		return system.createNewFolder(containingDir);
	}

	@Override
	public File[] getRoots() {
		return system.getRoots();
	}

	@Override
	public File getHomeDirectory() {
		return system.getHomeDirectory();
	}

	@Override
	public File getDefaultDirectory() {
		return system.getDefaultDirectory();
	}

	@Override
	public boolean isRoot(File f) {
		return system.isRoot(f);
	}

	@Override
	public Boolean isTraversable(File f) {
		return system.isTraversable(f);
	}

	@Override
	public boolean isHiddenFile(File f) {
		return system.isHiddenFile(f);
	}

	@Override
	public File[] getFiles(File dir, boolean useFileHiding) {
		return system.getFiles(dir, useFileHiding);
	}

	@Override
	public File getParentDirectory(File dir) {
		return system.getParentDirectory(dir);
	}

	@Override
	public String getSystemDisplayName(File f) {
		return system.getSystemDisplayName(f);
	}

	@Override
	public Icon getSystemIcon(File f) {
		return system.getSystemIcon(f);
	}
}
