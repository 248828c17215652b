package com.solvalio.pdfStudio.icons;

import com.solvalio.mb.icons.BaseIcon;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * A heading tag: a bold "H" in color with the heading level (1 to 6) beside it in baseIconColor;
 * level 0 is a plain heading and shows the H alone, two text lines under it.
 */
public class HeadingIcon extends BaseIcon {

	private final int level;

	public HeadingIcon(int size, int level) {
		this.size = size;
		this.level = level;
	}

	@Override
	public String getCacheKey() {
		return super.getCacheKey() + "L" + level; //$NON-NLS-1$
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		AffineTransform saved = g2d.getTransform();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// The glyphs are laid out on a 1024 canvas: the H takes the left 640, the level the rest.
		FontRenderContext frc = g2d.getFontRenderContext();
		Font font = new Font(Font.SANS_SERIF, Font.BOLD, 100);
		GlyphVector h = font.createGlyphVector(frc, "H"); //$NON-NLS-1$
		Rectangle2D hb = h.getVisualBounds();
		double hScale = 640 / Math.max(hb.getWidth(), hb.getHeight());
		AffineTransform at = new AffineTransform();
		at.translate(level == 0 ? 192 : 64, 832);
		at.scale(hScale, hScale);
		at.translate(-hb.getX(), -hb.getMaxY());
		g2d.setPaint(color);
		g2d.fill(at.createTransformedShape(h.getOutline()));

		if (level > 0) {
			GlyphVector digit = font.createGlyphVector(frc, Integer.toString(level));
			Rectangle2D db = digit.getVisualBounds();
			double dScale = 384 / Math.max(db.getWidth(), db.getHeight());
			at = new AffineTransform();
			at.translate(704, 832);
			at.scale(dScale, dScale);
			at.translate(-db.getX(), -db.getMaxY());
			g2d.setPaint(baseIconColor);
			g2d.fill(at.createTransformedShape(digit.getOutline()));
		} else {
			GeneralPath lines = new GeneralPath();
			lines.append(new Rectangle2D.Double(192, 896, 640, 48), false);
			g2d.setPaint(baseIconColor);
			g2d.fill(lines);
		}

		g2d.setTransform(saved);
	}
}
