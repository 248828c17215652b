package com.solvalio.pdf.fonts.standard;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.Map;

/**
 * One of the standard fonts every PDF reader has, by its base font name (such as Helvetica-Bold),
 * measured through the system font of the same family.
 */
public class PdfFont {

	private final String baseFont;
	private final Font font;

	PdfFont(String baseFont, Font font) {
		this.baseFont = baseFont;
		this.font = font;
	}

	/**
	 * @return the base font name, such as Helvetica-Bold
	 */
	public String getBaseFont() {
		return baseFont;
	}

	/**
	 * The metrics of the font at the size, in points, under the transform.
	 *
	 * @param hints rendering hints for the measuring, or null for none
	 */
	public FontMetrics getFontMetrics(float size, AffineTransform transform, Map<?, ?> hints) {
		Font sized = font.deriveFont(size);
		if (transform != null && !transform.isIdentity()) {
			sized = sized.deriveFont(transform);
		}
		Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
		try {
			if (hints != null) {
				g.addRenderingHints(hints);
			} else {
				g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
			}
			return g.getFontMetrics(sized);
		} finally {
			g.dispose();
		}
	}
}
