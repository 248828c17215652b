/*
 * Paints a two-column list glyph: a top band and a bottom band in baseIconColor, and three bars
 * per column in color, the last bar of each column shorter. The design coordinates reach 8960 and
 * are scaled by 0.1 under a saved transform that is restored at the end. The two-argument
 * constructor can make color equal to baseIconColor, so that every shape shares one paint.
 */
package com.solvalio.pdfStudio.icons;

import com.solvalio.mb.icons.BaseIcon;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class ListIcon2 extends BaseIcon {

	public ListIcon2(int size) {
		this.size = size;
	}

	/**
	 * An entry of a list (a TOC item) draws its lines in the base color, with no accent.
	 */
	public ListIcon2(int size, boolean entry) {
		this(size);
		// Replaces the accent with baseIconColor only when entry is true; false leaves color as
		// this(size) left it.
		if (entry)
			color = baseIconColor;
	}

	@Override
	protected void paintGlyph(Graphics2D g, boolean requiresRollover) {
		LinkedList<AffineTransform> trs = new LinkedList<AffineTransform>();
		trs.push(g.getTransform());

		g.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));

		GeneralPath path = new GeneralPath();
		// The right column has three bars, each 640 units tall and spaced 1280 apart, from x 5760
		// to 8960, with the last bar ending at 8045.8. After the 0.1 scale, each bar is 64 units
		// tall.
		path.moveTo(5760, 3200);
		path.lineTo(8960, 3200);
		path.lineTo(8960, 3840);
		path.lineTo(5760, 3840);
		path.closePath();
		path.moveTo(5760, 4480);
		path.lineTo(8960, 4480);
		path.lineTo(8960, 5120);
		path.lineTo(5760, 5120);
		path.closePath();
		path.moveTo(5760, 5761);
		path.lineTo(8045.8f, 5761);
		path.lineTo(8045.8f, 6401);
		path.lineTo(5760, 6401);
		path.closePath();
		g.setPaint(color);
		g.fill(path);
		
		path = new GeneralPath();
		// The bottom and top bands are each 1280 units tall and span the full width from x 1280 to
		// 8960.
		path.moveTo(1280, 7040);
		path.lineTo(8960, 7040);
		path.lineTo(8960, 8320);
		path.lineTo(1280, 8320);
		path.lineTo(1280, 7040);
		path.closePath();
		path.moveTo(1280, 1280);
		path.lineTo(8960, 1280);
		path.lineTo(8960, 2560);
		path.lineTo(1280, 2560);
		path.lineTo(1280, 1280);
		path.closePath();
		g.setPaint(baseIconColor);
		g.fill(path);
		
		path = new GeneralPath();
		path.moveTo(1280, 3200);
		path.lineTo(4480, 3200);
		path.lineTo(4480, 3840);
		path.lineTo(1280, 3840);
		path.closePath();
		path.moveTo(1280, 4480);
		path.lineTo(4480, 4480);
		path.lineTo(4480, 5120);
		path.lineTo(1280, 5120);
		path.closePath();
		path.moveTo(1280, 5761);
		path.lineTo(3565.8333f, 5761);
		path.lineTo(3565.8333f, 6401);
		path.lineTo(1280, 6401);
		path.closePath();

		// The paint must be set again because the bands switched it to baseIconColor.
		g.setPaint(color);
		g.fill(path);
		g.setTransform(trs.pop());
		
	}

}
