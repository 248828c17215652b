package com.solvalio.document;

import com.solvalio.pdf.model.PageModel;
import com.solvalio.render.destinations.PageBase;

/**
 * An explicit destination: a page and a view. The view holds the type code at index 0
 * (Destinations.XYZ, FIT, FIT_H, ...) followed by its operands, -1 where missing, as read by
 * Destinations.parseDestinationView: {XYZ, left, top, zoom}, {FIT_H, top}, {FIT_V, left},
 * {FIT_R, left, top, -1}.
 */
public class Destination {
	private PageModel page;
	private Integer pageIndex;
	private double[] view;

	public Destination(PageModel page) {
		this(page, new double[] {Destinations.XYZ, -1, -1, -1});
	}

	public Destination(PageModel page, double[] view) {
		this.page = page;
		this.view = view;
	}

	/**
	 * A destination known only by the index of its page, as NamedDestinations resolves it from the
	 * page tree (counting from 1).
	 */
	public Destination(Integer pageIndex, double[] view) {
		this.pageIndex = pageIndex;
		this.view = view;
	}

	public PageBase getPage() {
		return (PageBase) page;
	}

	/**
	 * The number of the page counting from 1, as GoToAction(int) takes it; without a page, the
	 * number the destination was made with, or null.
	 */
	public Integer getPageIndex() {
		return page != null ? Integer.valueOf(getPage().getPageIndex() + 1) : pageIndex;
	}

	public double[] getViewParams() {
		return view;
	}

	public double getType() {
		return view[0];
	}

	/**
	 * Left is the first operand of XYZ and FitR and the only one of FitV and FitBV; other types
	 * give -1.
	 */
	public int getLeft() {
		int type = (int) view[0];
		if (type == Destinations.XYZ || type == Destinations.FIT_R || type == Destinations.FIT_V || type == Destinations.FIT_BV) {
			return (int) operand(1);
		}
		return -1;
	}

	/**
	 * Top is the second operand of XYZ and FitR and the only one of FitH and FitBH; other types
	 * give -1.
	 */
	public int getTop() {
		int type = (int) view[0];
		if (type == Destinations.XYZ || type == Destinations.FIT_R) {
			return (int) operand(2);
		}
		if (type == Destinations.FIT_H || type == Destinations.FIT_BH) {
			return (int) operand(1);
		}
		return -1;
	}

	/**
	 * Zoom is kept by XYZ only; -1 keeps the current zoom.
	 */
	public double getZoom() {
		return (int) view[0] == Destinations.XYZ ? operand(3) : -1;
	}

	private double operand(int index) {
		return index < view.length ? view[index] : -1;
	}
}
