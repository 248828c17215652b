package com.solvalio.pdfStudio.icons;

import com.solvalio.mb.icons.BaseIcon;

import java.awt.Graphics2D;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;

/**
 * A table cell: a two by two grid outline in baseIconColor with its top left cell filled in color.
 */
public class TableCellIcon extends BaseIcon {

	public TableCellIcon(int size) {
		this.size = size;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		Area grid = new Area(new Rectangle2D.Double(128, 128, 768, 768));
		grid.subtract(new Area(new Rectangle2D.Double(192, 192, 288, 288)));
		grid.subtract(new Area(new Rectangle2D.Double(544, 192, 288, 288)));
		grid.subtract(new Area(new Rectangle2D.Double(192, 544, 288, 288)));
		grid.subtract(new Area(new Rectangle2D.Double(544, 544, 288, 288)));
		g2d.setPaint(baseIconColor);
		g2d.fill(grid);

		g2d.setPaint(color);
		g2d.fill(new Rectangle2D.Double(192, 192, 288, 288));
	}
}
