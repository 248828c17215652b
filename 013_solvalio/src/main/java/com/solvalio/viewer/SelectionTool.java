/*
 * Contract for a tool that can be switched on and off and holds a current selection and a pending
 * one as PdfImage values. It builds a PdfImage from two points or from a rectangle.
 */
package com.solvalio.viewer;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PdfImage;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public interface SelectionTool {
	public void setSelection (PdfImage selection);
	public PdfImage getSelection();
	public PdfImage getPending();
	public void setActive(boolean b);
	public boolean isActive();
	public PdfImage createFromPoints(Point2D pt1, Point2D pt2) throws PDFException;
	public PdfImage createFromRect(Rectangle2D rect) throws PDFException;
}
