package com.solvalio.document;

/**
 * An explicit destination: a page and a view. The view holds the type code at index 0
 * (Destinations.XYZ, FIT, FIT_H, ...) followed by its operands, -1 where missing, as read by
 * Destinations.parseDestinationView: {XYZ, left, top, zoom}, {FIT_H, top}, {FIT_R, left, top, -1}.
 */
public class Destination {
	private PdfPage page;
	private Integer pageIndex;
	private double[] view;

	public Destination(PdfPage page) {
		this(page, new double[] {Destinations.XYZ, -1, -1, -1});
	}

	public Destination(PdfPage page, double[] view) {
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

	public PdfPage getPage() {
		return page;
	}

	/**
	 * The zero-based index of the page; without a page, the index the destination was made with,
	 * or null.
	 */
	public Integer getPageIndex() {
		return page != null ? Integer.valueOf(page.getPageIndex()) : pageIndex;
	}

	public double[] getViewParams() {
		return view;
	}

	public double getType() {
		return view[0];
	}

	/**
	 * Left is kept by XYZ and FitR only; other types give -1.
	 */
	public int getLeft() {
		int type = (int) view[0];
		if (type == Destinations.XYZ || type == Destinations.FIT_R) {
			return (int) operand(1);
		}
		return -1;
	}

	/**
	 * Top is the second operand of XYZ and FitR and the only one of FitH, FitV, FitBH and FitBV.
	 */
	public int getTop() {
		int type = (int) view[0];
		if (type == Destinations.XYZ || type == Destinations.FIT_R) {
			return (int) operand(2);
		}
		return (int) operand(1);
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
