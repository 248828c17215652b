package com.solvalio.pdfStudio.scan;

import com.solvalio.pdfStudio.ocr.OcrSettings;

/**
 * The choices of the scan options dialog: where the scanned pages go, how big they are, how their
 * images are stored, and whether they are recognised.
 */
public class ScanOptions {

	/**
	 * The key of where the pages go: "End of document", "Current Page", "Beginning of document",
	 * "New Document", "Interleave", "Reverse Interleave" or "Multiple Documents".
	 */
	public String location = "End of document"; //$NON-NLS-1$

	/**
	 * The index the first page is inserted at.
	 */
	public int insertIndex;

	/**
	 * The 1-based page the scanned pages are interleaved after first.
	 */
	public int interleaveStart = 1;

	/**
	 * The pages of each file, for "Multiple Documents".
	 */
	public int pagesPerFile = 1;

	public String outputFolder;

	public String filePrefix = "Scan"; //$NON-NLS-1$

	/**
	 * "Size to Image" or "Same As Document".
	 */
	public String pageSize = "Size to Image"; //$NON-NLS-1$

	/**
	 * "JPEG", "FLATE" or "JBIG2 (B/W)".
	 */
	public String compression = "JPEG"; //$NON-NLS-1$

	/**
	 * The JPEG quality, 0.05 to 1.
	 */
	public float quality = 0.8f;

	public boolean optionChecked;

	public boolean ocrEnabled;

	public String ocrLanguage;

	public OcrSettings.Options ocrOption;

	/**
	 * Where the pages go, as the scan setup names it; the same keys as location.
	 */
	public String destination = "End of document"; //$NON-NLS-1$

	/**
	 * The page count of the document the pages are interleaved with.
	 */
	public int pageTotal;

	/**
	 * Whether another page is scanned after each one: "AutomaticallyAfter" (after a countdown),
	 * "AskUser" or none.
	 */
	public String continueMode;

	/**
	 * The button the countdown of "AutomaticallyAfter" presses.
	 */
	public int defaultChoice;

	/**
	 * Whether scanned images are turned to grey.
	 */
	public boolean grayscale;

	/**
	 * How the scanned pages are optimized; 2 and 4 run the optimizer's image filter.
	 */
	public int optimizeMode;

	/**
	 * The pages of each file of a multiple-documents scan.
	 */
	public int splitCount = 1;

	/**
	 * The path the files of a multiple-documents scan are named after, "_n.pdf" added.
	 */
	public String outputBase;
}
