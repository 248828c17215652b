/*
 * Draws an envelope with a pointed top and the seams of its folds, as one path filled in a single
 * colour. paintGlyph saves the caller's transform, scales a 40-unit grid, fills the path and
 * restores the transform. The paint is disabledIconColor when isEnabled is false; otherwise it is
 * accentForegroundColor if highlighted and baseIconColor if not.
 */
package com.solvalio.pdfStudio.icons;

import com.solvalio.mb.icons.BaseIcon;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class MailIcon extends BaseIcon {

	public MailIcon(int size) {
		super();
		this.size = size;
	}

	@Override
	protected void paintGlyph(Graphics2D ig, boolean isEnabled) {
		LinkedList<AffineTransform> s = new LinkedList<AffineTransform>();
		s.push(ig.getTransform());

		AffineTransform transform = new AffineTransform();
		// Coordinates run from about 3 to 37, so 25.6 maps the 40-unit grid to 1024 units.
		transform.scale(25.6f, 25.6f);

		ig.transform(transform);

		// This first subpath is the whole outer shape, from the peak near (20, 3.2) down to the
		// bottom at y ≈ 36.79. Every subpath after it is wound the opposite way, so each becomes a
		// hole. The 2-unit strips left between the holes form the edges and the seams.
		GeneralPath shape = new GeneralPath();
		shape.moveTo(34.0, 36.79);
		shape.lineTo(6.0, 36.79);
		shape.curveTo(4.35f, 36.79f, 3.0f, 35.44000244140625f, 3.0f, 33.790000915527344f);
		shape.lineTo(3.0f, 15.84f);
		shape.curveTo(3.0f, 14.850000381469727f, 3.490000009536743f, 13.930000305175781f, 4.300000190734863f, 13.369999885559082f);
		shape.lineTo(18.3f, 3.740000009536743f);
		shape.curveTo(19.32f, 3.04f, 20.68f, 3.04f, 21.699999f, 3.740000009536743f);
		shape.lineTo(35.699997f, 13.360000133514404f);
		shape.curveTo(36.51f, 13.920000076293945f, 36.999996f, 14.84000015258789f, 36.999996f, 15.829999923706055f);
		shape.lineTo(36.999996f, 33.77999973297119f);
		shape.curveTo(36.999996f, 35.42999839782715f, 35.649998f, 36.77999801635742f, 33.999996f, 36.77999801635742f);
		shape.closePath();
		// This hole is the bottom panel. Its upper edges rise to y = 25 and dip to about (20,
		// 26.4) at the centre.
		shape.moveTo(5.0f, 33.31f);
		shape.lineTo(5.0f, 33.780002f);
		shape.curveTo(5.0f, 34.33000183105469f, 5.449999809265137f, 34.780002f, 6.0f, 34.780002f);
		shape.lineTo(34.0f, 34.780002f);
		shape.curveTo(34.55f, 34.780002f, 35.0f, 34.33000183105469f, 35.0f, 33.780002f);
		shape.lineTo(35.0f, 33.31f);
		shape.lineTo(22.92f, 25.0f);
		shape.lineTo(21.71f, 25.83f);
		shape.curveTo(20.689999f, 26.55f, 19.31f, 26.55f, 18.289999f, 25.83f);
		shape.lineTo(17.089998f, 25.0f);
		shape.lineTo(5.0099983f, 33.31f);
		shape.closePath();
		// This hole and the next are the right and left side triangles, between the bottom panel
		// and the flap.
		shape.moveTo(24.68f, 23.78f);
		shape.lineTo(35.0f, 30.880000591278076f);
		shape.lineTo(35.0f, 16.670001983642578f);
		shape.lineTo(24.68f, 23.780002593994141f);
		shape.closePath();
		shape.moveTo(5.0f, 16.68f);
		shape.lineTo(5.0f, 30.889999389648438f);
		shape.lineTo(15.32f, 23.789999f);
		shape.lineTo(5.0f, 16.679998397827148f);
		shape.closePath();
		// This is the largest hole, the flap area under the peak. It reaches down to y ≈ 24.4 at
		// the centre.
		shape.moveTo(17.67f, 22.97f);
		shape.lineTo(19.43f, 24.18f);
		shape.curveTo(19.77f, 24.420000076293945f, 20.23f, 24.420000076293945f, 20.57f, 24.18f);
		shape.lineTo(22.34f, 22.970001220703125f);
		shape.curveTo(22.34f, 22.970001220703125f, 22.37f, 22.950000762939453f, 22.380001f, 22.940000534057617f);
		shape.lineTo(34.24f, 14.770000457763672f);
		shape.lineTo(20.580002f, 5.380000114440918f);
		shape.curveTo(20.240002f, 5.150000095367432f, 19.79f, 5.150000095367432f, 19.450003f, 5.380000114440918f);
		shape.lineTo(5.77f, 14.78f);
		shape.lineTo(17.63f, 22.950000762939453f);
		shape.curveTo(17.63f, 22.950000762939453f, 17.65f, 22.970001220703125f, 17.67f, 22.980001068115234f);
		shape.closePath();
		// highlighted only matters when isEnabled is true; a disabled icon is always
		// disabledIconColor.
		ig.setPaint(isEnabled ? highlighted ? accentForegroundColor : baseIconColor : disabledIconColor);
		ig.fill(shape);

		ig.setTransform(s.pop());

	}

}
