package com.solvalio.pdf.util;

/**
 * File name helpers.
 */
public class PathUtils {

	/**
	 * "report.pdf" with "_opt" gives "report_opt.pdf"; a name without an extension gets the suffix
	 * at its end.
	 */
	public static String addSuffix(String fileName, String suffix) {
		int dot = fileName.lastIndexOf('.');
		if (dot <= 0) {
			return fileName + suffix;
		}
		return fileName.substring(0, dot) + suffix + fileName.substring(dot);
	}
}
