/*
 * Paints a sheet outline with four equal rounded page cells in a two by two grid, in the enabled
 * or disabled icon colour.
 */
package com.solvalio.pdfStudio.icons;

import com.solvalio.mb.icons.BaseIcon;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.RoundRectangle2D;

/**
 * Imposition: four pages laid out on one sheet.
 */
public class ImpositionIcon extends BaseIcon {

	public ImpositionIcon(int iSize) {
		size = iSize;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		AffineTransform saved = g2d.getTransform();
		// The glyph is laid out on a 40-unit grid: 40 x 25.6 = 1024.
		g2d.transform(new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f));
		g2d.setPaint(enabled ? baseIconColor : disabledIconColor);
		g2d.setStroke(new BasicStroke(2.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));

		g2d.draw(new RoundRectangle2D.Double(3, 3, 34, 34, 2, 2));
		// Cells are 11 units square, spaced so the sheet's 34-unit width splits as 4 + 11 + 4 + 11
		// + 4: cells run 7 to 18 and 22 to 33 inside the sheet's 3 to 37.
		g2d.draw(new RoundRectangle2D.Double(7, 7, 11, 11, 1, 1));
		g2d.draw(new RoundRectangle2D.Double(22, 7, 11, 11, 1, 1));
		g2d.draw(new RoundRectangle2D.Double(7, 22, 11, 11, 1, 1));
		g2d.draw(new RoundRectangle2D.Double(22, 22, 11, 11, 1, 1));
		g2d.setTransform(saved);
	}
}
