package com.solvalio.pdf.dom;

import com.solvalio.pdf.PDFException;

import java.awt.geom.Rectangle2D;
import java.util.Vector;

/**
 * A page of an IPDFDocument. The display box is the page's crop box, in points.
 */
public interface IPDFPage {

	/**
	 * The 0-based index of the page in its document.
	 */
	public int getPageIndex();

	public double getDisplayWidth();

	public double getDisplayHeight();

	/**
	 * The left edge of the crop box.
	 */
	public double getDisplayX();

	/**
	 * The top edge of the crop box.
	 */
	public double getDisplayY();

	/**
	 * The page rotation in degrees.
	 */
	public int getPageRotation();

	public Rectangle2D getMediaBox();

	/**
	 * The annotations on the page.
	 */
	public Vector getAnnotations() throws PDFException;
}
