package com.solvalio.pdfStudio.options;

import com.solvalio.pdfWeb.SVGOptions;

import java.io.File;
import java.util.Vector;

/**
 * What an SVG or HTML export writes and where: the SVG options, the pages, the output folder and
 * the name the files are made from.
 */
public class ConversionOptions extends SVGOptions {
	private Boolean singleFile;
	private Vector<?> pages;
	private File outputFolder;
	private String filePattern;

	/**
	 * @param singleFile TRUE writes all pages into one SVG file, FALSE one SVG file per page, null
	 *            one HTML page holding the pages as SVG.
	 * @param pages the page numbers (1 for the first page) to write; null for all pages.
	 */
	public ConversionOptions(Boolean singleFile, Vector<?> pages, File outputFolder, String filePattern) {
		this.singleFile = singleFile;
		this.pages = pages;
		this.outputFolder = outputFolder;
		this.filePattern = filePattern;
	}

	public Boolean getSingleFile() {
		return singleFile;
	}

	public Vector<?> getPages() {
		return pages;
	}

	public File getOutputFolder() {
		return outputFolder;
	}

	public String getFilePattern() {
		return filePattern;
	}
}
