package com.solvalio.pdf.image;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Transparency;
import java.awt.image.BufferedImage;

/**
 * Turns a rendered page image into the layout the screen draws fastest.
 */
public class ImageConverter {

	/**
	 * Returns the image in the translucent layout of the default screen, keeping every pixel and
	 * its alpha. Without a display, or when the layouts already agree, the image itself is
	 * returned.
	 */
	public static BufferedImage convert(BufferedImage image) {
		if (image == null || GraphicsEnvironment.isHeadless()) {
			return image;
		}
		GraphicsConfiguration gc = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
				.getDefaultConfiguration();
		if (gc.getColorModel(Transparency.TRANSLUCENT).equals(image.getColorModel())) {
			return image;
		}
		BufferedImage compatible = gc.createCompatibleImage(image.getWidth(), image.getHeight(), Transparency.TRANSLUCENT);
		Graphics2D g = compatible.createGraphics();
		g.setComposite(AlphaComposite.Src);
		g.drawImage(image, 0, 0, null);
		g.dispose();
		return compatible;
	}
}
