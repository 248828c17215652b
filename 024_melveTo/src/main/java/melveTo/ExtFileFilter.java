/*
 * Lets a Swing file chooser show directories plus files whose lowercased name ends with the given
 * extension, and strips the last dot-suffix from names.
 */
package melveTo;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class ExtFileFilter extends FileFilter {

	private String fileExt;

	public ExtFileFilter(String ext) {
		fileExt = ext;
	}

	@Override
	public boolean accept(File file) {
		if (file.isDirectory()) {
			return true;
		}
		if (file != null && file.getName().toLowerCase().endsWith(fileExt)) {
			return true;
		}

		return false;
	}

	@Override
	public String getDescription() {
		return "*" + fileExt;
	}

	/**
	 * Get the file name without its extension, or null if the name has no extension.
	 */
	public static String getFileNameWithoutExt(String name) {
		String path = null;
		int dotIndex;
		dotIndex = name.lastIndexOf('.');
		// A dot that is first or last gives null: ".rc" and "a." both fail, while "x.tar.gz" gives
		// "x.tar".
		if (dotIndex > 0 && dotIndex < name.length() - 1) {
			path = name.substring(0, dotIndex);
		}
		return path;
	}

}
