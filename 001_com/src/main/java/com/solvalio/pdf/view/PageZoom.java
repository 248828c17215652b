package com.solvalio.pdf.view;

import com.solvalio.pdf.dom.IPDFPage;

/**
 * A zoom worked out from a page: no change, the page fitted into the view (whole page, width or
 * height), or actual size.
 */
public class PageZoom extends Zoom {

	public static final int NO_CHANGE = 0;
	public static final int FIT_PAGE = 1;
	public static final int FIT_WIDTH = 2;
	public static final int FIT_HEIGHT = 3;
	public static final int ACTUAL_SIZE = 4;

	private final IPDFPage page;
	private final int type;

	public PageZoom(IPDFPage page, int type) {
		super(1.0);
		this.page = page;
		this.type = type;
	}

	public IPDFPage getPage() {
		return page;
	}

	public int getType() {
		return type;
	}

	/**
	 * The scale that shows the page in a view of the given size, in points at 100%: the fitted
	 * scale for the fit types, the set scale otherwise.
	 */
	public double getScale(double viewWidth, double viewHeight) {
		if (page == null || page.getDisplayWidth() <= 0 || page.getDisplayHeight() <= 0) {
			return getScale();
		}
		double byWidth = viewWidth / page.getDisplayWidth();
		double byHeight = viewHeight / page.getDisplayHeight();
		switch (type) {
		case FIT_PAGE:
			return Math.min(byWidth, byHeight);
		case FIT_WIDTH:
			return byWidth;
		case FIT_HEIGHT:
			return byHeight;
		default:
			return getScale();
		}
	}
}
