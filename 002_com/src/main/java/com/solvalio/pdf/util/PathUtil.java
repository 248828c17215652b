package com.solvalio.pdf.util;

import com.solvalio.pdf.source.DataSource;
import com.solvalio.pdf.source.FileSource;

import java.io.File;
import java.nio.file.Path;
import java.util.Objects;

/**
 * File paths as written into exported files that point back at their document.
 */
public class PathUtil {

	private PathUtil() {
	}

	/**
	 * The path of a file source relative to the folder of the exported file, with '/' between
	 * its parts: a document /a/b/doc.pdf seen from /a/c/notes.fdf gives "../b/doc.pdf". A source
	 * that is not a file, or one on another root, gives null or its absolute path respectively.
	 */
	public static String relativePath(File exported, DataSource source) {
		if (!(source instanceof FileSource)) {
			return null;
		}
		Path target = new File(source.getPath()).toPath().toAbsolutePath().normalize();
		File dir = exported.getAbsoluteFile().getParentFile();
		if (dir == null) {
			return target.toString();
		}
		Path base = dir.toPath().normalize();
		if (!Objects.equals(base.getRoot(), target.getRoot())) {
			return target.toString();
		}
		return base.relativize(target).toString().replace(File.separatorChar, '/');
	}
}
