/*
 * Paints two identical filled shapes side by side, each a rounded block with a curved tail hanging
 * below it. paintGlyph saves the caller's transform, scales the design coordinates by 0.1, fills
 * both paths and then restores the transform.
 */
package com.solvalio.pdfStudio.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;

public class DualPageIcon extends BaseIcon {
	
	public DualPageIcon(int size) {
		this.size = size;
	}
	
	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {

		LinkedList<AffineTransform> t = new LinkedList<AffineTransform>();

		t.push(g2d.getTransform());
		// Coordinates are written at ten times their drawn size, so x from 1280 to 8960 lands at
		// 128 to 896 after scaling.
		g2d.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));

		GeneralPath p1 = new GeneralPath();
		p1.moveTo(8320, 1920);
		p1.lineTo(6400, 1920);
		p1.curveTo(6047, 1920, 5760, 2207, 5760, 2560);
		p1.lineTo(5760, 4480);
		p1.curveTo(5760, 4833, 6047, 5120, 6400, 5120);
		p1.lineTo(7360, 5120);
		p1.curveTo(7360, 5619, 7360, 6584, 6050, 6707);
		p1.curveTo(5885, 6722, 5760, 6860, 5760, 7026);
		p1.lineTo(5760, 7992);
		p1.curveTo(5760, 8083, 5794, 8161, 5860, 8224);
		p1.curveTo(5926, 8287, 6005, 8316, 6096, 8312);
		p1.curveTo(8960, 8166, 8960, 6148, 8960, 5120);
		p1.lineTo(8960, 2560);
		p1.curveTo(8960, 2207, 8673, 1920, 8320, 1920);
		p1.closePath();
		g2d.setPaint(baseIconColor);
		g2d.fill(p1);

		// Same outline as p1 shifted left by 4480 units: 5760 becomes 1280 and 8960 becomes 4480.
		GeneralPath p2 = new GeneralPath();
		p2.moveTo(3840, 1920);
		p2.lineTo(1920, 1920);
		p2.curveTo(1567, 1920, 1280, 2207, 1280, 2560);
		p2.lineTo(1280, 4480);
		p2.curveTo(1280, 4833, 1567, 5120, 1920, 5120);
		p2.lineTo(2880, 5120);
		p2.curveTo(2880, 5619, 2880, 6584, 1570, 6707);
		p2.curveTo(1405, 6722, 1280, 6860, 1280, 7026);
		p2.lineTo(1280, 7992);
		p2.curveTo(1280, 8083, 1314, 8161, 1380, 8224);
		p2.curveTo(1446, 8287, 1525, 8316, 1616, 8312);
		p2.curveTo(4480, 8166, 4480, 6148, 4480, 5120);
		p2.lineTo(4480, 2560);
		p2.curveTo(4480, 2207, 4193, 1920, 3840, 1920);
		p2.closePath();
		// There is no setPaint before this fill, so this path reuses the base color set for p1.
		g2d.fill(p2);

		g2d.setTransform(t.pop());
	}
	
}
