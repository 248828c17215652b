/*
 * Draws two filled layers on a grid scaled by 25.6: first, four short rounded bars and a small
 * ring, filled with color. Second, an outline shape with two holes, filled with baseIconColor. The
 * caller's transform is saved first and restored last, and with the flag false both layers use
 * disabledIconColor.
 */
package com.solvalio.pdfStudio.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;

public class ListFolderIcon extends BaseIcon {

	public ListFolderIcon(int size) {
		super();
		this.size = size;
	}

	@Override
	protected void paintGlyph(Graphics2D icong2d, boolean enabled) {
		LinkedList<AffineTransform> gstack = new LinkedList<AffineTransform>();
		gstack.push(icong2d.getTransform());
		AffineTransform scaleTF = new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f);
		icong2d.transform(scaleTF);

		// The paint is set before the path is built; the first fill uses it.
		icong2d.setPaint(enabled ? color : disabledIconColor);

		GeneralPath path = new GeneralPath();

		// Four bars at y 6, 11, 16 and 21, each 2 units tall with a rounded right end of radius 1;
		// the first and third reach x 10, the second and fourth only 8.23.
		path.moveTo(9.0, 6.0);
		path.lineTo(4.0, 6.0);
		path.lineTo(4.0, 8.0);
		path.lineTo(9.0, 8.0);
		path.curveTo(9.55, 8.0, 10.0, 7.55, 10.0, 7.0);
		path.curveTo(10.0, 6.45, 9.55, 6.0, 9.0, 6.0);
		path.closePath();
		path.moveTo(7.23, 11.0);
		path.lineTo(4.0, 11.0);
		path.lineTo(4.0, 13.0);
		path.lineTo(7.23, 13.0);
		path.curveTo(7.79, 13.0, 8.23, 12.55, 8.23, 12.0);
		path.curveTo(8.23, 11.45, 7.7899995, 11.0, 7.2299995, 11.0);
		path.closePath();
		path.moveTo(9.0, 16.0);
		path.lineTo(4.0, 16.0);
		path.lineTo(4.0, 18.0);
		path.lineTo(9.0, 18.0);
		path.curveTo(9.55, 18.0, 10.0, 17.55, 10.0, 17.0);
		path.curveTo(10.0, 16.45, 9.55, 16.0, 9.0, 16.0);
		path.closePath();
		path.moveTo(7.23, 21.0);
		path.lineTo(4.0, 21.0);
		path.lineTo(4.0, 23.0);
		path.lineTo(7.23, 23.0);
		path.curveTo(7.79, 23.0, 8.23, 22.55, 8.23, 22.0);
		path.curveTo(8.23, 21.45, 7.7899995, 21.0, 7.2299995, 21.0);
		path.closePath();
		// A circle of radius 3.5 around (30.5, 31.5) is followed by one of radius 1.5 wound the
		// other way, so the non-zero rule leaves a ring 2 units thick.
		path.moveTo(30.5, 28.0);
		path.curveTo(28.57, 28.0, 27.0, 29.57, 27.0, 31.5);
		path.curveTo(27.0, 33.43, 28.57, 35.0, 30.5, 35.0);
		path.curveTo(32.43, 35.0, 34.0, 33.43, 34.0, 31.5);
		path.curveTo(34.0, 29.57, 32.43, 28.0, 30.5, 28.0);
		path.closePath();
		path.moveTo(30.5, 33.0);
		path.curveTo(29.67, 33.0, 29.0, 32.33, 29.0, 31.5);
		path.curveTo(29.0, 30.669998, 29.67, 30.0, 30.5, 30.0);
		path.curveTo(31.33, 30.0, 32.0, 30.67, 32.0, 31.5);
		path.curveTo(32.0, 32.33, 31.33, 33.0, 30.5, 33.0);
		path.closePath();
		icong2d.fill(path);

		path = new GeneralPath();

		icong2d.setPaint(enabled ? baseIconColor : disabledIconColor);

		// Outer outline: a column from x 2 to 15 and y 2 to 25, joined to a base spanning x 2 to
		// 38 and y 25 to 38, with rounded corners.
		path.moveTo(35.0, 25.0);
		path.lineTo(15.0, 25.0);
		path.lineTo(15.0, 5.0);
		path.curveTo(15.0, 3.35, 13.65, 2.0, 12.0, 2.0);
		path.lineTo(5.0, 2.0);
		path.curveTo(3.35, 2.0, 2.0, 3.35, 2.0, 5.0);
		path.lineTo(2.0, 35.0);
		path.curveTo(2.0, 36.65, 3.35, 38.0, 5.0, 38.0);
		path.lineTo(35.0, 38.0);
		path.curveTo(36.65, 38.0, 38.0, 36.65, 38.0, 35.0);
		path.lineTo(38.0, 28.0);
		path.curveTo(38.0, 26.35, 36.65, 25.0, 35.0, 25.0);
		path.closePath();
		// Both following subpaths wind opposite to the outer one and so become holes, one inside
		// the column and one inside the base, leaving walls 2 units thick.
		path.moveTo(4.0, 5.0);
		path.curveTo(4.0, 4.45, 4.45, 4.0, 5.0, 4.0);
		path.lineTo(12.0, 4.0);
		path.curveTo(12.55, 4.0, 13.0, 4.45, 13.0, 5.0);
		path.lineTo(13.0, 25.0);
		path.lineTo(4.0, 25.0);
		path.lineTo(4.0, 5.0);
		path.closePath();
		path.moveTo(36.0, 35.0);
		path.curveTo(36.0, 35.55, 35.55, 36.0, 35.0, 36.0);
		path.lineTo(5.0, 36.0);
		path.curveTo(4.45, 36.0, 4.0, 35.55, 4.0, 35.0);
		path.lineTo(4.0, 27.0);
		path.lineTo(35.0, 27.0);
		path.curveTo(35.55, 27.0, 36.0, 27.45, 36.0, 28.0);
		path.lineTo(36.0, 35.0);
		path.closePath();

		icong2d.fill(path);

		// Undoes the 25.6 scale so the caller gets its Graphics2D back unchanged.
		icong2d.setTransform(gstack.pop());
	}
}
