/*
 * Paints icons onto transparent images and counts the colours of their opaque pixels. The tests
 * check that a colour set after an earlier paint is the one used next, and that PauseIcon paints
 * only in the colour it was given.
 */
package com.solvalio.mb.icons;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/**
 * An icon given a new colour paints in it the next time, though it was painted before.
 */
public class IconColorTest {

	@Test
	public void paintsInTheColourSetAfterAnEarlierPaint() {
		RotateIcon icon = new RotateIcon(24, false);
		icon.setColor(Color.red);
		// This first paint in red is thrown away. It exists only so the blue paint below follows
		// an earlier paint.
		paint(icon);
		icon.setColor(Color.blue);
		BufferedImage image = paint(icon);

		int blue = 0, red = 0;
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				Color c = new Color(image.getRGB(x, y), true);
				// Only pixels more than half opaque count, so faint antialiased edges do not
				// decide the result.
				if (c.getAlpha() > 128) {
					if (c.getBlue() > c.getRed()) {
						blue++;
					} else {
						red++;
					}
				}
			}
		}
		// A single red-leaning pixel fails the test, since the whole icon must be in the colour
		// set last.
		assertTrue(blue > 0 && red == 0, "blue " + blue + ", red " + red);
	}

	@Test
	public void pauseIconPaintsInItsColour() {
		com.solvalio.icons.PauseIcon icon = new com.solvalio.icons.PauseIcon(24);
		icon.setColor(Color.red);
		BufferedImage image = paint(icon);

		int red = 0, other = 0;
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				Color c = new Color(image.getRGB(x, y), true);
				if (c.getAlpha() > 128) {
					// Pure red is 255, 0, 0; these bounds allow antialiased shading, and anything
					// else opaque counts as a wrong colour.
					if (c.getRed() > 200 && c.getGreen() < 50) {
						red++;
					} else {
						other++;
					}
				}
			}
		}
		assertTrue(red > 0 && other == 0, "red " + red + ", other " + other);
	}

	/**
	 * Paints at the origin of a 24 x 24 ARGB image that starts fully transparent, with no
	 * component passed, so untouched pixels keep alpha 0 and are not counted.
	 */
	private static BufferedImage paint(BaseIcon icon) {
		BufferedImage image = new BufferedImage(24, 24, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		icon.paintIcon(null, g, 0, 0);
		g.dispose();
		return image;
	}
}
