/*
 * Holds a page image with its page-space bounds and shows it through an ElementComponent that
 * paints the image instead of text. The superclass text is always null here.
 */
package com.solvalio.pdf.xfa.text;

import com.solvalio.pdf.xfa.components.ElementComponent;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

/**
 * An image of a page.
 */
public class ImageElement extends TextElement {

	private final Image image;

	public ImageElement(Rectangle2D bounds, Image image) {
		super(bounds, null);
		this.image = image;
	}

	public Image getImage() {
		return image;
	}

	/**
	 * The image drawn over the component.
	 */
	@Override
	public JComponent createComponent(Point2D location, Viewer viewer) {
		return new ElementComponent(this, location, viewer) {
			@Override
			protected void paintComponent(Graphics g) {
				if (image != null) {
					// Stretched to the component's current width and height, so the image fills
					// whatever size the component is laid out at.
					g.drawImage(image, 0, 0, getWidth(), getHeight(), this);
				}
			}
		};
	}
}
