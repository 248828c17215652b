package com.solvalio.pdfEditor.icons;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import com.solvalio.mb.icons.BaseIcon;

/**
 * The redaction tool's icon: a line of text with its middle covered by a black box.
 */
public class RedactionIcon extends BaseIcon {
	public RedactionIcon(int iSize) {
		size = iSize;
	}

	@Override
	protected void paintGlyph(Graphics2D g2, boolean bEnabled) {
		// The glyph is laid out on a 24-unit grid over the 1024-unit canvas.
		float s = 1024f / 24f;
		g2.setPaint(bEnabled ? baseIconColor : disabledIconColor);
		g2.setStroke(new BasicStroke(1.5f * s));
		for (int i = 0; i < 3; i++) {
			float y = (6 + i * 6) * s;
			g2.draw(new Rectangle2D.Float(3 * s, y, 18 * s, 0));
		}
		g2.fill(new Rectangle2D.Float(7 * s, 10 * s, 10 * s, 5 * s));
	}
}
