package com.solvalio.pdf.ui;

import java.awt.geom.AffineTransform;

import javax.swing.JComponent;

/**
 * A component laid out on a page at the viewer's scale. The transform maps page space (points,
 * origin at the bottom left of the page) to the component's pixels.
 */
public class PageComponent extends JComponent {

	/**
	 * 1 shows one page point as one pixel; the viewer's zoom of 150% gives 1.5.
	 */
	private double scale = 1;

	public double getScale() {
		return scale;
	}

	public void setScale(double scale) {
		this.scale = scale;
		revalidate();
		repaint();
	}

	/**
	 * Page space to component pixels; a component with no page has the plain scale.
	 */
	public AffineTransform getTransform() {
		return AffineTransform.getScaleInstance(scale, scale);
	}

	/**
	 * Lays the component out and paints it again.
	 */
	public void refresh() {
		revalidate();
		repaint();
	}
}
