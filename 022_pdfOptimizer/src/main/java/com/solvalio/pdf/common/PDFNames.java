package com.solvalio.pdf.common;

/**
 * Names shown for colour spaces and compressions in reports.
 */
public class PDFNames {
	public static final String GRAY_NAME = "Gray";

	public static final String BW_NAME = "Black and White";

	public static final String BILEVEL_COMPRESSION_NAME = "CCITT Group 4";
}
