/*
 * Holds four print layout flags, each read through an is-getter and changed through a setter:
 * auto-rotate, shrink to margins, expand to margins and center in page.
 */
package com.solvalio.word;

public class PrintOptions {
	private boolean autoRotate = false;
	private boolean shrinkToMargins = false;
	private boolean expandToMargins = false;
	private boolean centerInPage = false;
	
	/**
	 * Turns on auto-rotate, shrink-to-margins and centering. Expand-to-margins keeps the false
	 * value from its field initializer.
	 */
	public PrintOptions() {
		this.autoRotate = true;
		this.shrinkToMargins = true;
		this.centerInPage = true;
	}
	
	/**
	 * Sets all four flags exactly as passed, with no check of how they relate to one another.
	 */
	public PrintOptions(boolean autoRotate, boolean shrinkToMargins, boolean expandToMargins, boolean centerInPage) {
		this.autoRotate = autoRotate;
		this.shrinkToMargins = shrinkToMargins;
		this.expandToMargins = expandToMargins;
		this.centerInPage = centerInPage;
	}

	public boolean isAutoRotate() {
		return autoRotate;
	}

	public void setAutoRotate(boolean autoRotate) {
		this.autoRotate = autoRotate;
	}

	public boolean isShrinkToMargins() {
		return shrinkToMargins;
	}

	public void setShrinkToMargins(boolean shrinkToMargins) {
		this.shrinkToMargins = shrinkToMargins;
	}

	public boolean isExpandToMargins() {
		return expandToMargins;
	}

	public void setExpandToMargins(boolean expandToMargins) {
		this.expandToMargins = expandToMargins;
	}

	public boolean isCenterInPage() {
		return centerInPage;
	}

	public void setCenterInPage(boolean centerInPage) {
		this.centerInPage = centerInPage;
	}
	
}
