package com.solvalio.pdf.dom;

import com.solvalio.pdf.PDFException;

import java.awt.geom.Rectangle2D;
import java.util.Vector;

/**
 * A page of an IPDFDocument. The display box is the page's crop box, in points; its place is
 * given in the page's display space, which runs down from the top of the media box.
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
	 * The top edge of the crop box, down from the top of the media box.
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
