package com.solvalio.pdf.printing;

import com.solvalio.pdf.PrintSettings;
import com.solvalio.preflight.engine.PageEntry;

import java.util.List;
import java.util.Vector;

public class PageRangeSettings extends PrintSettings {
	/**
	 * Range type for the current page
	 */
	public static final String CURRENT_PAGE = "CurrentPage"; //$NON-NLS-1$
	/**
	 * Range type for the current view
	 */
	public static final String CURRENT_VIEW = "CurrentView"; //$NON-NLS-1$
	/**
	 * Range type for the selected pages
	 */
	public static final String SELECTED_PAGES = "SelectedPages"; //$NON-NLS-1$
	/**
	 * Range type for a page range
	 */
	public static final String PAGE_RANGE = "PageRange"; //$NON-NLS-1$
	/**
	 * Range type for all pages
	 */
	public static final String ALL_PAGES = "AllPages"; //$NON-NLS-1$

	private String rangeType = ALL_PAGES;
	/**
	 * Starts as an empty list rather than null until setPages replaces it.
	 */
	private List<PageEntry> pages = new Vector<PageEntry>();
	private double zoom = 1;
	private boolean reverse = false;
	private String layout = "Default";

	/**
	 * Creates a new instance of {@linkplain PageRangeSettings}.
	 */
	public PageRangeSettings() {
		super();
	}

	/**
	 * Creates a new instance of {@linkplain PageRangeSettings}.
	 */
	public PageRangeSettings(boolean annnots, boolean formdata, boolean ignoreAA, boolean exportFilteredPages) {
		super(annnots, formdata, ignoreAA, exportFilteredPages);
	}

	/**
	 * Any string is accepted, including null or a value other than the range type constants.
	 */
	public void setRangeType(String rangeType) {
		this.rangeType = rangeType;
	}

	/**
	 * Returns the range type string which may be one of {@linkplain PageRangeSettings#CURRENT_PAGE},
	 * {@linkplain PageRangeSettings#CURRENT_VIEW}, {@linkplain PageRangeSettings#SELECTED_PAGES},
	 * {@linkplain PageRangeSettings#PAGE_RANGE} or {@linkplain PageRangeSettings#ALL_PAGES}.
	 * @return page range type string
	 */
	public String getRangeType() {
		return rangeType;
	}

	/**
	 * Stores the caller's list itself, not a copy, so later changes to that list show through
	 * here; null is accepted unchanged.
	 */
	public void setPages(List<PageEntry> pages) {
		this.pages = pages;
	}

	/**
	 * Returns the stored list itself, so callers that modify it change these settings.
	 */
	public List<PageEntry> getPages() {
		return pages;
	}

	/**
	 * Returns the zoom factor for printing
	 * @return zoom factor for printing
	 */
	public double getZoom() {
		return zoom;
	}

	/**
	 * No range check is made, so zero or negative factors are stored as given.
	 */
	public void setZoom(double zoom) {
		this.zoom = zoom;
	}

	public void setReverse(boolean reverse) {
		this.reverse = reverse;
	}

	public boolean isReverse() {
		return reverse;
	}

	public String getLayout() {
		return layout;
	}

	public void setLayout(String layout) {
		this.layout = layout;
	}
}
