package com.solvalio.pdf.forms;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.Annotation;

import java.awt.geom.Rectangle2D;
import java.util.Comparator;

/**
 * Orders the widgets of a page for the page's tab order (/Tabs): R by rows, top to bottom and
 * then left to right; C by columns, left to right and then top to bottom. A negative direction
 * reverses the order.
 */
public class WidgetComparator implements Comparator<Object> {
	public static final String ROW_ORDER = "R"; //$NON-NLS-1$
	public static final String COLUMN_ORDER = "C"; //$NON-NLS-1$

	private final boolean byColumns;
	private final int direction;

	public WidgetComparator(String key, int direction) {
		this.byColumns = COLUMN_ORDER.equals(key);
		this.direction = direction < 0 ? -1 : 1;
	}

	/**
	 * True for the tab orders that follow from the widget positions alone.
	 */
	public static boolean isSortKey(String key) {
		return ROW_ORDER.equals(key) || COLUMN_ORDER.equals(key);
	}

	@Override
	public int compare(Object o1, Object o2) {
		Rectangle2D r1 = rectOf(o1);
		Rectangle2D r2 = rectOf(o2);
		if (r1 == null || r2 == null) {
			return 0;
		}
		// PDF space: a larger y is higher on the page
		int byTop = Double.compare(r2.getMaxY(), r1.getMaxY());
		int byLeft = Double.compare(r1.getMinX(), r2.getMinX());
		int c = byColumns ? (byLeft != 0 ? byLeft : byTop) : (byTop != 0 ? byTop : byLeft);
		return c * direction;
	}

	private static Rectangle2D rectOf(Object widget) {
		try {
			return ((Annotation) widget).getRect();
		} catch (PDFException e) {
			return null;
		}
	}
}
