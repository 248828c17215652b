/*
 * Draws a two-part vector glyph. An X-shaped outline centred near (7680, 5920) is filled with
 * color, then a longer angled shape is filled with baseIconColor. Both are drawn at a tenth of
 * their path coordinates, and the entry transform is put back afterwards.
 */
package com.solvalio.pdfStudio.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;

public class CrossIcon extends BaseIcon {

	public CrossIcon(int iSize) {
		this.size = iSize;
	}
	
	@Override
	protected void paintGlyph(Graphics2D g2d, boolean bEnabled) {
		// Stack for the entry transform. The pop at the end restores it, so the 0.1 scaling does
		// not stay on g2d for later painting.
		LinkedList<AffineTransform> lststates = new LinkedList<AffineTransform>();
		
		lststates.push(g2d.getTransform());
		// Scales each path coordinate to a tenth, so 9600 lands at 960 user units.
		g2d.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));
		
		GeneralPath path = new GeneralPath();
		path.moveTo(9600, 4160);
		path.lineTo(8320, 4160);
		path.lineTo(7680, 5040);
		path.lineTo(7040, 4160);
		path.lineTo(5760, 4160);
		path.lineTo(7040, 5920);
		path.lineTo(5760, 7680);
		path.lineTo(7040, 7680);
		path.lineTo(7680, 6800);
		path.lineTo(8320, 7680);
		path.lineTo(9600, 7680);
		path.lineTo(8320, 5920);
		path.closePath();
		
		g2d.setPaint(color);
		g2d.fill(path);
		
		// Reassigned to a new path so the X outline is not filled a second time in the other
		// colour.
		path = new GeneralPath();
		path.moveTo(640, 6400);
		path.lineTo(640, 5120);
		path.lineTo(1920, 5120);
		path.curveTo(2192, 5120, 2424, 5290, 2517, 5529);
		path.lineTo(3050, 6595);
		path.lineTo(4508, 1737);
		path.curveTo(4590, 1460, 4845, 1281, 5120, 1281);
		path.lineTo(9600, 1280);
		path.lineTo(9600, 2560);
		path.lineTo(5595, 2560);
		path.lineTo(3812, 8503);
		path.lineTo(3811, 8502);
		path.curveTo(3762, 8665, 3649, 8808, 3485, 8890);
		path.curveTo(3170, 9047, 2787, 8920, 2630, 8605);
		path.lineTo(1527, 6400);
		path.lineTo(640, 6400);
		path.closePath();
		g2d.setPaint(baseIconColor);
		g2d.fill(path);
		
		g2d.setTransform(lststates.pop());
		
	}
}
