/*
 * Holds the page layout used for text output: page size and margins in points, orientation, title,
 * font, page break character and a background image choice. Every value is read and written
 * through plain accessors, and no setter checks that the margins fit within the page.
 */
package com.solvalio.pdf;

import java.awt.Font;

public class PageSettings {

	private double pageWidth = 612;  // 8.5 inches * 72 dpi
	private double pageHeight = 792; // 11 inches  * 72 dpi
	private double marginLeft = 72;  // 1 inch left and right
	private double marginTop = 72;   // 1 inch above and below
	private double marginRight = 72;
	private double marginBottom = 72;
	/**
	 * Stored apart from the width and height; setting it does not swap those two values here.
	 */
	private boolean landscape = false;
	private String title = null;
	/**
	 * A new 11-point default font is created for each PageSettings instance.
	 */
	private Font font = com.solvalio.document.fonts.standard.DefaultFonts.create(11f);
	private Character pageBreakCharacter = new Character((char) 12); // Form feed
	/**
	 * An image file drawn under the text of each page, scaled to the page size.
	 */
	private boolean useBackground = false;
	private String backgroundFile = null;
	
	
	public double getPageWidth() {
		return pageWidth;
	}
	
	
	public void setPageWidth(double pageWidth) {
		this.pageWidth = pageWidth;
	}
	
	
	public double getPageHeight() {
		return pageHeight;
	}
	
	
	public void setPageHeight(double pageHeight) {
		this.pageHeight = pageHeight;
	}
	
	
	public double getMarginLeft() {
		return marginLeft;
	}
	
	
	public void setMarginLeft(double marginLeft) {
		this.marginLeft = marginLeft;
	}
	
	
	public double getMarginTop() {
		return marginTop;
	}
	
	
	public void setMarginTop(double marginTop) {
		this.marginTop = marginTop;
	}
	
	
	public double getMarginRight() {
		return marginRight;
	}
	
	
	public void setMarginRight(double marginRight) {
		this.marginRight = marginRight;
	}
	
	
	public double getMarginBottom() {
		return marginBottom;
	}
	
	
	public void setMarginBottom(double marginBottom) {
		this.marginBottom = marginBottom;
	}
	
	
	public boolean getLandscape() {
		return landscape;
	}
	
	
	public void setLandscape(boolean landscape) {
		this.landscape = landscape;
	}

	
	public String getTitle() {
		return title;
	}

	
	public void setTitle(String title) {
		this.title = title;
	}


	public Font getFont() {
		return font;
	}


	/**
	 * Stored as given; a null font is not rejected here.
	 */
	public void setFont(Font font) {
		this.font = font;
	}


	public Character getPageBreakCharacter() {
		return pageBreakCharacter;
	}


	/**
	 * Stored as given, so null is accepted.
	 */
	public void setPageBreakCharacter(Character pageBreakCharacter) {
		this.pageBreakCharacter = pageBreakCharacter;
	}


	/**
	 * Named useBackground rather than getUseBackground; it reports the flag paired with
	 * getBackgroundFile.
	 */
	public boolean useBackground() {
		return useBackground;
	}


	public String getBackgroundFile() {
		return backgroundFile;
	}
	
}
