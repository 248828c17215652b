package com.solvalio.pdf.model;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PrintSettings;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.util.Vector;

/**
 * One page of a loaded document: its bounds, text, annotations and printing.
 */
public interface PageModel {

	public String getText() throws PDFException;

	public Vector getAnnotations() throws PDFException;

	public Rectangle2D getBounds();

	public void print(Graphics2D g2, PageFormat pageFormat, PrintSettings settings) throws PrinterException;
}
