/*
 * Holds a set of pages together with a rotation in degrees and the option and text that describe
 * the selection. It saves and restores the degrees, option and text as ActionSettings under the
 * PagesInfo tag, while the page set is neither written by toXml nor read back by readFromXml.
 */
package com.solvalio.pdfStudio.util;

import com.solvalio.settings.ActionSettings;

import java.util.Set;

public class PageSelection {
	private static final String PAGES_INFO_TAG = "PagesInfo";
	private static final String DEGREES_KEY = "Degrees";
	private static final String PAGES_OPTION_KEY = "PagesOption";
	private static final String PAGES_TEXT_KEY = "PagesText";

	private int degrees;
	private Set<Integer> pages;
	private String pagesOption;
	private String pagesText;
	
	public PageSelection (Set<Integer> pages, int degrees, String pagesOption, String pagesText) {
		this.pages = pages;
		this.degrees = degrees;
		this.pagesOption = pagesOption;
		this.pagesText = pagesText;
	}
	
	public int getDegrees() {
		return degrees;
	}
	
	public Set<Integer> getPages() {
		return pages;
	}
	
	public String getPagesOption() {
		return pagesOption;
	}
	
	public String getPagesText() {
		return pagesText;
	}
	
	public void readFromXml(ActionSettings as) {
		degrees = as.getInt(DEGREES_KEY);
		
		// The option and text keep their current values when the settings lack their keys, unlike
		// degrees, which is read with no fallback.
		pagesOption = as.getString(PAGES_OPTION_KEY, pagesOption);
		pagesText = as.getString(PAGES_TEXT_KEY, pagesText);
	}
	
	public ActionSettings toXml() {
		ActionSettings as = new ActionSettings(PAGES_INFO_TAG);
		as.putInt(DEGREES_KEY, degrees);
		as.put(PAGES_OPTION_KEY, pagesOption);
		as.put(PAGES_TEXT_KEY, pagesText);
		
		return as;
	}

}
