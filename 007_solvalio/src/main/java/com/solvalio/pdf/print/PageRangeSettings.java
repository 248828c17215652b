package com.solvalio.pdf.print;

import com.solvalio.pdf.PrintSettings;
import com.solvalio.preflight.engine.PageEntry;

import java.util.List;
import java.util.Vector;

/**
 * Print settings for a range of pages including subset and scaling options
 *
 */
public class PageRangeSettings extends PrintSettings {
	public static final String allPages = "AllPages"; //$NON-NLS-1$
	public static final String currentPage = "CurrentPage"; //$NON-NLS-1$
	public static final String currentView = "CurrentView"; //$NON-NLS-1$
	public static final String selectedPages = "SelectedPages"; //$NON-NLS-1$
	
	public static final String pageRangeOption = "PageRange"; //$NON-NLS-1$
	
	private String range = allPages;
	private double scale = 1;
	private boolean subset = false;
	private String layout = "Default"; //$NON-NLS-1$
	
	private List<PageEntry> pages;
	
	public PageRangeSettings() {
		// Start with an empty list so that getPages returns an empty list, not null, until
		// setPages is called.
		pages = new Vector<PageEntry>();
	}
	
	public PageRangeSettings(boolean size, boolean lines, boolean transformation, boolean form) {
		super(size, lines, transformation, form);
		// Both constructors create their own empty list; the superclass constructor does not set
		// it here.
		pages = new Vector<PageEntry>();
	}
	
	/**
	 * Set the page range, for example PageRangeSettings.allPages,
	 * PageRangeSettings.currentPage, PageRangeSettings.currentView
	 * or PageRangeSettings.selectedPages.
	 * 
	 * @param range - Print range for the current settings
	 */
	public void setRange(String range) {
		// Any string is accepted. Nothing checks that it is one of the four range constants.
		this.range = range;
	}
	
	/**
	 * Get the current page range
	 * 
	 * @return the current page range
	 */
	public String getRange() {
		return range;
	}
	
	/**
	 * Set the pages to print
	 * 
	 * @param pages list of pages
	 */
	public void setPages(List<PageEntry> pages) {
		// The caller's list is stored as given, not copied, so later changes to it show through
		// getPages. A null argument is also kept as is.
		this.pages = pages;
	}
	
	/**
	 * Get the list of pages to print
	 * 
	 * @return list of pages
	 */
	public List<PageEntry> getPages() {
		return pages;
	}
	
	/**
	 * Returns the scale to print at. Default is 1 for 100%
	 * @return print scale
	 */
	public double getScale() {
		return scale;
	}

	/**
	 * Set the print scale. Default is 1 which indicates 100%
	 * @param scale - print scale
	 */
	public void setScale(double scale) {
		// No range check is made. For example, 0.5 stands for 50%.
		this.scale = scale;
	}
	
	/**
	 * Set whether or not to use the pages sub set when printing
	 * @param subsetEnabled - true to use subset, false otherwise
	 */
	public void setSubset(boolean subsetEnabled) {
		this.subset = subsetEnabled;
	}
	
	/**
	 * Get whether or not to use the pages sub set when printing
	 * @return true if the page subset is enabled, false otherwise
	 */
	public boolean isSubset() {
		return subset;
	}
	
	/**
	 * Get the page layout when printing. Default is "Default"
	 * @return page layout
	 */
	public String getLayout() {
		return layout;
	}

	/**
	 * Set the pages layout when printing.
	 * 
	 * @param layout - the pages layout
	 */
	public void setLayout(String layout) {
		this.layout = layout;
	}
}
