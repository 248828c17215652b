package com.solvalio.icons;

import com.solvalio.mb.icons.BaseIcon;
import com.solvalio.mb.icons.SizedIcon;
import com.solvalio.pdf.dialogs.CursorIcons;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;

/**
 * A text style button's glyph: the letter of the style (I for italic, U for underline, S for
 * strikeout), drawn in that style.
 */
public class TextStyleIcon extends SizedIcon {

	public static final int ITALIC = 0;
	public static final int UNDERLINE = 1;
	public static final int STRIKEOUT = 2;

	private final int style;

	public TextStyleIcon(int size, int style) {
		// Padded like BoldIcon, so the style buttons match the bold button.
		this.size = CursorIcons.getIconPadding(size);
		this.style = style;
	}

	@Override
	public BaseIcon withSize(int size) {
		this.size = size;
		cachedImage = null;
		return this;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		String letter = style == ITALIC ? "I" : style == UNDERLINE ? "U" : "S"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		Font font = new Font(Font.SERIF, style == ITALIC ? Font.ITALIC : Font.PLAIN, 560);
		FontRenderContext frc = g2d.getFontRenderContext();
		Shape glyph = font.createGlyphVector(frc, letter).getOutline();
		Rectangle2D b = glyph.getBounds2D();
		// Centred on the 1024-unit canvas, a little above the middle to leave room for the line.
		double x = (1024 - b.getWidth()) / 2 - b.getX();
		double y = (1024 - b.getHeight()) / 2 - b.getY() - 40;
		g2d.translate(x, y);
		g2d.setPaint(enabled ? baseIconColor : disabledIconColor);
		g2d.fill(glyph);
		if (style == UNDERLINE) {
			g2d.fill(new Rectangle2D.Double(b.getX(), b.getMaxY() + 50, b.getWidth(), 50));
		} else if (style == STRIKEOUT) {
			g2d.fill(new Rectangle2D.Double(b.getX() - 40, b.getCenterY() - 25, b.getWidth() + 80, 50));
		}
		g2d.translate(-x, -y);
	}
}
