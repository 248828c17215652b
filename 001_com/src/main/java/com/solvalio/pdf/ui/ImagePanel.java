package com.solvalio.pdf.ui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;

import javax.swing.JPanel;

/**
 * A panel with an image in it.
 *
 */
public class ImagePanel extends JPanel {
	private Image image;
	private Dimension imageSize;
	private double scale;
	/**
	 * Kept on every side, in unscaled pixels.
	 */
	private int margin = 5;

	/**
	 * Sets the image to display, scaled at the provided scale factor.
	 * @param image
	 * @param scale
	 */
	public void setImage(Image image, double scale) {
		this.image = image;
		this.scale = scale;

		if (this.image != null) {
			// dimension required to fit the scaled image and margins
			double scaledWidth = this.image.getWidth(null) * this.scale;
			double scaledHeight = this.image.getHeight(null) * this.scale;
			// Rounding up keeps a fractional scaled size from being cut off. For example, 101 px
			// at 0.5 gives 50.5, rounded to 51, plus 10 for the margins = 61.
			imageSize = new Dimension((int) Math.ceil(scaledWidth) + margin * 2, (int) Math.ceil(scaledHeight) + margin * 2);
		} else {
			imageSize = null;
		}

		// revalidate makes the layout pick up the new preferred size.
		revalidate();
		repaint();
	}

	/**
	 * Paints this component.
	 */
	@Override
	public void paint(Graphics graphics) {
		super.paint(graphics);

		if (image != null) {
			Graphics2D g2 = (Graphics2D) graphics;

			// offset to center the image and scale its size
			double scaledWidth = image.getWidth(null) * scale;
			double scaledHeight = image.getHeight(null) * scale;

			int originX = (int) ((getWidth() - scaledWidth) / 2);
			int originY = (int) ((getHeight() - scaledHeight) / 2);

			// keep the offsets at least as large as the margin
			originX = originX < margin ? margin : originX;
			originY = originY < margin ? margin : originY;

			// Shift to the starting point of the image and apply the scale factor
			g2.translate(originX, originY);
			g2.scale(scale, scale);
			
			graphics.drawImage(image, 0, 0, null);
		}
	}

	/**
	 * Returns the preferred size.
	 */
	@Override
	public Dimension getPreferredSize() {
		// the minimum dimension required to display the scaled image
		if (imageSize != null) {
			return imageSize;
		}

		return super.getPreferredSize();
	}

	/**
	 * Returns the width excluding the margins.
	 * @return
	 */
	public int getInnerWidth() {
		// Negative when the panel is narrower than both margins together.
		return getWidth() - margin * 2;
	}

	/**
	 * Returns the height excluding the margins.
	 * @return
	 */
	public int getInnerHeight() {
		return getHeight() - margin * 2;
	}
}
