/*
 * Paints a glyph of an outlined box with a small framed window inside and four thin arms that run
 * from the window's inner edges out past the box. The two frames are filled first in
 * baseIconColor, or disabledIconColor when inactive. The arms and a second copy of the window
 * frame are then filled in the glyph color over them, and the caller's transform is restored at
 * the end.
 */
package com.solvalio.mb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class SaveIcon extends BaseIcon {

	public SaveIcon(int iconSize) {
		size = iconSize;
	}

	@Override
	protected void paintGlyph(Graphics2D g, boolean activeDocument) {
		LinkedList<AffineTransform> tStack = new LinkedList<AffineTransform>();
		tStack.push(g.getTransform());

		// The scale is twice the 25.6 used by the 40-unit glyphs, so 20 design units here also
		// become 1024.
		g.transform(new AffineTransform(51.2f, 0, 0, 51.2f, 0, 0));
		GeneralPath p0, p1;
		p0 = new GeneralPath();
		// The outer frame runs from about 1.05 to 15.75 across and the inner one from 2.1 to 14.7,
		// each wound opposite to the other. Under the non-zero rule the inner contour becomes a
		// hole and leaves a 1.05-wide border, and the window frame is built the same way.
		p0.moveTo(14.1751, 19.9502);
		p0.lineTo(2.62505, 19.9502);
		p0.curveTo(1.7588, 19.9502, 1.05005, 19.2414, 1.05005, 18.3752);
		p0.lineTo(1.05005, 2.62518);
		p0.curveTo(1.05005, 1.75893, 1.7588, 1.05018, 2.62505, 1.05018);
		p0.lineTo(14.1751, 1.05018);
		p0.curveTo(15.0413, 1.05018, 15.7501, 1.75893, 15.7501, 2.62518);
		p0.lineTo(15.7501, 18.3752);
		p0.curveTo(15.7501, 19.2414, 15.0413, 19.9502, 14.1751, 19.9502);
		p0.closePath();
		p0.moveTo(2.62505, 2.10018);
		p0.curveTo(2.3363, 2.10018, 2.10005, 2.33643, 2.10005, 2.62518);
		p0.lineTo(2.10005, 18.3752);
		p0.curveTo(2.10005, 18.6639, 2.3363, 18.9002, 2.62505, 18.9002);
		p0.lineTo(14.1751, 18.9002);
		p0.curveTo(14.4638, 18.9002, 14.7001, 18.6639, 14.7001, 18.3752);
		p0.lineTo(14.7001, 2.62518);
		p0.curveTo(14.7001, 2.33643, 14.4638, 2.10018, 14.1751, 2.10018);
		p0.lineTo(2.62505, 2.10018);
		p0.closePath();
		p0.moveTo(12.0751, 11.0252);
		p0.lineTo(6.82507, 11.0252);
		p0.curveTo(6.24757, 11.0252, 5.77507, 10.5527, 5.77507, 9.97518);
		p0.lineTo(5.77507, 6.82518);
		p0.curveTo(5.77507, 6.24768, 6.24757, 5.77518, 6.82507, 5.77518);
		p0.lineTo(12.0751, 5.77518);
		p0.curveTo(12.6526, 5.77518, 13.1251, 6.24768, 13.1251, 6.82518);
		p0.lineTo(13.1251, 9.97518);
		p0.curveTo(13.1251, 10.5527, 12.6526, 11.0252, 12.0751, 11.0252);
		p0.closePath();
		p0.moveTo(6.82507, 6.82518);
		p0.lineTo(6.82507, 9.97518);
		p0.lineTo(12.0751, 9.97518);
		p0.lineTo(12.0751, 6.82518);
		p0.lineTo(6.82507, 6.82518);
		p0.closePath();
		
		g.setPaint(activeDocument ? baseIconColor : disabledIconColor);
		g.fill(p0);

		p1 = new GeneralPath();
		// Lower arm from the window's inner bottom edge at y 9.975 down to 21, past the box bottom
		// at 19.95.
		p1.moveTo(9.45005, 20.9999);
		p1.curveTo(9.1613, 20.9999, 8.92505, 20.7637, 8.92505, 20.4749);
		p1.lineTo(8.92505, 10.4999);
		p1.curveTo(8.92505, 10.2112, 9.1613, 9.97491, 9.45005, 9.97491);
		p1.curveTo(9.7388, 9.97491, 9.97505, 10.2112, 9.97505, 10.4999);
		p1.lineTo(9.97505, 20.4749);
		p1.curveTo(9.97505, 20.7637, 9.7388, 20.9999, 9.45005, 20.9999);
		p1.closePath();
		
		g.setPaint(activeDocument ? color : disabledIconColor);
		g.fill(p1);

		// Upper arm from y 0 to the window's inner top edge at 6.825; it and every later piece
		// reuse the paint set above.
		p1 = new GeneralPath();
		p1.moveTo(9.45005, 6.825);
		p1.curveTo(9.1613, 6.825, 8.92505, 6.58875, 8.92505, 6.3);
		p1.lineTo(8.92505, 0.525);
		p1.curveTo(8.92505, 0.23625, 9.1613, 0.0, 9.45005, 0.0);
		p1.curveTo(9.7388, 0.0, 9.97505, 0.23625, 9.97505, 0.525);
		p1.lineTo(9.97505, 6.3);
		p1.curveTo(9.97505, 6.58875, 9.7388, 6.825, 9.45005, 6.825);
		p1.closePath();
		g.fill(p1);

		// Repeats the window frame from p0, shifted by about 0.0002 units, so the frame shows in
		// the glyph color instead of baseIconColor.
		p1 = new GeneralPath();
		p1.moveTo(12.0749, 11.0251);
		p1.lineTo(6.8249, 11.0251);
		p1.curveTo(6.2474, 11.0251, 5.7749, 10.5526, 5.7749, 9.97509);
		p1.lineTo(5.7749, 6.82509);
		p1.curveTo(5.7749, 6.24759, 6.2474, 5.77509, 6.8249, 5.77509);
		p1.lineTo(12.0749, 5.77509);
		p1.curveTo(12.6524, 5.77509, 13.1249, 6.24759, 13.1249, 6.82509);
		p1.lineTo(13.1249, 9.97509);
		p1.curveTo(13.1249, 10.5526, 12.6524, 11.0251, 12.0749, 11.0251);
		p1.closePath();
		p1.moveTo(6.8249, 6.82509);
		p1.lineTo(6.8249, 9.97509);
		p1.lineTo(12.0749, 9.97509);
		p1.lineTo(12.0749, 6.82509);
		p1.lineTo(6.8249, 6.82509);
		p1.closePath();
		g.fill(p1);

		p1 = new GeneralPath();
		// Right arm from the window's inner right edge at 12.075 to 16.8; the piece after it
		// mirrors it on the left, from 0 to 6.825.
		p1.moveTo(16.275, 8.925);
		p1.lineTo(12.5999, 8.925);
		p1.curveTo(12.3112, 8.925, 12.075, 8.68875, 12.075, 8.4);
		p1.curveTo(12.075, 8.11125, 12.3112, 7.875, 12.5999, 7.875);
		p1.lineTo(16.275, 7.875);
		p1.curveTo(16.5637, 7.875, 16.8, 8.11125, 16.8, 8.4);
		p1.curveTo(16.8, 8.68875, 16.5637, 8.925, 16.275, 8.925);
		p1.closePath();
		g.fill(p1);

		p1 = new GeneralPath();
		p1.moveTo(6.29998, 8.925);
		p1.lineTo(0.525, 8.925);
		p1.curveTo(0.23625, 8.925, 0.0, 8.68875, 0.0, 8.4);
		p1.curveTo(0.0, 8.11125, 0.23625, 7.875, 0.525, 7.875);
		p1.lineTo(6.29998, 7.875);
		p1.curveTo(6.58873, 7.875, 6.82498, 8.11125, 6.82498, 8.4);
		p1.curveTo(6.82498, 8.68875, 6.58873, 8.925, 6.29998, 8.925);
		p1.closePath();
		g.fill(p1);

		g.setTransform(tStack.pop());
	}
}
