package com.solvalio.pdf.dialogs;

import java.awt.Component;
import java.awt.Point;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.SwingUtilities;

import com.solvalio.document.OcrDocument;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.ui.PageComponent;

/**
 * Conversions between the viewer's pixels and page space (points).
 */
public class GeometryUtils {

	/**
	 * A point on the glass pane of the page's window to page space: points from the top left of the
	 * page as it is shown. The caller turns it for the page's rotation.
	 */
	public static Point2D toPageSpace(OcrDocument page, PageComponent pagePanel, Point loc) {
		Point2D p = loc;
		if (pagePanel.getRootPane() != null) {
			Component glassPane = pagePanel.getRootPane().getGlassPane();
			p = SwingUtilities.convertPoint(glassPane, loc, pagePanel);
		}
		try {
			return pagePanel.getTransform().inverseTransform(p, null);
		} catch (NoninvertibleTransformException e) {
			return new Point2D.Double(p.getX(), p.getY());
		}
	}

	/**
	 * A rectangle measured down from the top of the page box to a PDF Rect array
	 * [llx lly urx ury], measured up from the bottom.
	 */
	public static PdfArray toPdfRect(Rectangle2D bounds, Rectangle2D pageBox) {
		PdfArray rect = new PdfArray();
		rect.add(new PdfNumber(bounds.getMinX()));
		rect.add(new PdfNumber(pageBox.getMaxY() - bounds.getMaxY()));
		rect.add(new PdfNumber(bounds.getMaxX()));
		rect.add(new PdfNumber(pageBox.getMaxY() - bounds.getMinY()));
		return rect;
	}
}
