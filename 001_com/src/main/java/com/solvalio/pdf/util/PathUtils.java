package com.solvalio.pdf.util;

/**
 * File name helpers.
 */
public class PathUtils {

	/**
	 * "report.pdf" with "_opt" gives "report_opt.pdf", "/docs/report.pdf" gives
	 * "/docs/report_opt.pdf"; a name without an extension gets the suffix at its end.
	 */
	public static String addSuffix(String fileName, String suffix) {
		int dot = fileName.lastIndexOf('.');
		int separator = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
		if (dot <= separator + 1) {
			return fileName + suffix;
		}
		return fileName.substring(0, dot) + suffix + fileName.substring(dot);
	}
}
