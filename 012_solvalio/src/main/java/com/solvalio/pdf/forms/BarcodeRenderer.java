package com.solvalio.pdf.forms;

import java.awt.Graphics2D;

/**
 * Draws the value of a barcode field.
 */
public interface BarcodeRenderer {

	/**
	 * Paints the value as a barcode into the box (0, 0, w, h) of the graphics.
	 */
	public void paint(Graphics2D g2, double w, double h, String value);

	/**
	 * True when the barcode type is known and can be drawn.
	 */
	public boolean isAvailable();
}
