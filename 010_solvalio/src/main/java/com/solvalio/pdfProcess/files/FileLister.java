package com.solvalio.pdfProcess.files;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Expands the file arguments of a command line into the PDF files to process.
 */
public class FileLister {

	/**
	 * Expands each path: a file is taken as it is, a directory gives the PDF files in it, and a
	 * name with the wildcards * or ? gives the matching files of its directory. Paths that match
	 * nothing are skipped.
	 * 
	 * @param paths
	 *            the paths from the command line
	 * @return the paths of the files found, in the order of the arguments
	 */
	public static Vector<String> findPDFFiles(Vector<String> paths) {
		Vector<String> files = new Vector<String>();
		for (int i = 0; i < paths.size(); i++) {
			String path = paths.get(i);
			File file = new File(path);
			if (file.isFile()) {
				files.add(path);
			} else if (file.isDirectory()) {
				addMatches(files, file, null);
			} else if (path.indexOf('*') >= 0 || path.indexOf('?') >= 0) {
				File dir = file.getParentFile();
				if (dir == null) {
					dir = new File(System.getProperty("user.dir")); //$NON-NLS-1$
				}
				addMatches(files, dir, toPattern(file.getName()));
			}
		}
		return files;
	}

	/**
	 * Adds the files of the directory whose names match the pattern, or, without a pattern, the
	 * files whose names end with .pdf.
	 */
	private static void addMatches(Vector<String> files, File dir, Pattern pattern) {
		File[] list = dir.listFiles();
		if (list == null) {
			return;
		}
		Arrays.sort(list);
		for (int i = 0; i < list.length; i++) {
			String name = list[i].getName();
			if (list[i].isFile() && (pattern != null ? pattern.matcher(name).matches() : name.toLowerCase().endsWith(".pdf"))) { //$NON-NLS-1$
				files.add(list[i].getPath());
			}
		}
	}

	private static Pattern toPattern(String wildcard) {
		StringBuffer regex = new StringBuffer();
		for (int i = 0; i < wildcard.length(); i++) {
			char c = wildcard.charAt(i);
			if (c == '*') {
				regex.append(".*"); //$NON-NLS-1$
			} else if (c == '?') {
				regex.append('.');
			} else {
				regex.append(Pattern.quote(String.valueOf(c)));
			}
		}
		return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE);
	}
}
