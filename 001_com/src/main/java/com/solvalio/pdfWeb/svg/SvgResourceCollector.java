package com.solvalio.pdfWeb.svg;

import com.solvalio.document.PdfPage;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.util.RotatedBounds;

/**
 * Collects from a page what its SVG output shares with the other pages.
 */
public class SvgResourceCollector {

	private SvgResourceCollector() {
	}

	/**
	 * Records the displayed size of the page: the crop box turned by the page rotation, truncated
	 * to whole points.
	 */
	public static void collect(PdfPage page, SvgResources resources) throws PDFException {
		RotatedBounds tr = ColorUtil.computeTransform(Math.toRadians(page.getRotation()), page.getCropWidth(), page.getCropHeight());
		resources.addPageSize(page.getPageIndex(), (int) Math.abs(tr.size.getX()), (int) Math.abs(tr.size.getY()));
	}
}
