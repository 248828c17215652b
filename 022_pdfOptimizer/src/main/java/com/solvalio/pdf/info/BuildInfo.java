package com.solvalio.pdf.info;

/**
 * The version of this build of the library.
 */
public class BuildInfo {
	public static final String VERSION = "v4.60.03";
}
