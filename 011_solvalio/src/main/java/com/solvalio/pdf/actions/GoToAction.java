package com.solvalio.pdf.actions;

import com.solvalio.render.destinations.PageBase;

/**
 * A GoTo action: goes to a named destination, or to a page with a view. Fit types are
 * 1 Fit, 2 FitH, 3 FitV, 4 XYZ; a negative left or top and a zoom of zero or less are unspecified.
 */
public class GoToAction extends Action {
	private String namedDestination;
	private PageBase page;
	private int pageNumber;
	private int fitType;
	private int left = -1;
	private int top = -1;
	private double zoom;

	public GoToAction(String namedDestination) {
		this.namedDestination = namedDestination;
	}

	public GoToAction(PageBase page) {
		this.page = page;
	}

	/**
	 * Goes to a page given by its number, counting from 1, as bookmarks keep it.
	 */
	public GoToAction(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	@Override
	public String getSubtype() {
		return "GoTo"; //$NON-NLS-1$
	}

	public String getNamedDestination() {
		return namedDestination;
	}

	public PageBase getPage() {
		return page;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public int getFitType() {
		return fitType;
	}

	public void setFitType(int fitType) {
		this.fitType = fitType;
	}

	public int getLeft() {
		return left;
	}

	public void setLeft(int left) {
		this.left = left;
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public double getZoom() {
		return zoom;
	}

	public void setZoom(double zoom) {
		this.zoom = zoom;
	}
}
