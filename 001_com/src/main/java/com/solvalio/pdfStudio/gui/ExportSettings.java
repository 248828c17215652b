/*
 * Holds export options with defaults: resolution 300, 4 pages per sheet, page range "PageAll", an
 * empty filename suffix and quality 0.8. The setters store any value as given, without range
 * checks.
 */
package com.solvalio.pdfStudio.gui;

public class ExportSettings {
	private int resolution = 300;
	private int pagesPerSheet = 4;
	private String pageRange = "PageAll"; //$NON-NLS-1$
	private String filenameSuffix = ""; //$NON-NLS-1$
	private float quality = 0.8f;
	
	public int getResolution() {
		return resolution;
	}
	public void setResolution(int resolution) {
		this.resolution = resolution;
	}
	public int getPagesPerSheet() {
		return pagesPerSheet;
	}
	public void setPagesPerSheet(int pagesPerSheet) {
		this.pagesPerSheet = pagesPerSheet;
	}
	public String getPageRange() {
		return pageRange;
	}
	public void setPageRange(String pageRange) {
		this.pageRange = pageRange;
	}
	public String getFilenameSuffix() {
		return filenameSuffix;
	}
	public void setFilenameSuffix(String filenameSuffix) {
		this.filenameSuffix = filenameSuffix;
	}
	public float getQuality() {
		return quality;
	}
	public void setQuality(float quality) {
		this.quality = quality;
	}

	
}
