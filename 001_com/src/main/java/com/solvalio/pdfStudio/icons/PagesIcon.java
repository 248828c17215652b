/*
 * Paints two bracket shapes facing each other, divided by a vertical bar, on a 40-unit glyph grid.
 * The brackets are filled as one path in baseIconColor. The bar is then filled in color over the
 * gap at the left bracket's open end. Disabled state uses disabledIconColor for both, and the
 * caller's transform is restored last.
 */
package com.solvalio.pdfStudio.icons;

import com.solvalio.mb.icons.BaseIcon;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;

public class PagesIcon extends BaseIcon {

	public PagesIcon(int size) {
		this.size = size;
	}

	@Override
	protected void paintGlyph(Graphics2D g, boolean enabled) {
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		transforms.push(g.getTransform());

		// Scales glyph units by 25.6 with no shift; glyph point (20, 20) lands at (512,
		// 512) in the caller's space.
		AffineTransform move = new AffineTransform(25.6f, 0, 0, 25.6f, 0f, 0f);
		g.transform(move);

		GeneralPath path = new GeneralPath();
		// The right bracket spans x 23 to 37 and y 3 to 37. Its corners have radius 3 outside and
		// 1 inside, drawn as a single closed C-shaped outline, so no winding rule is involved.
		path.moveTo(34.0, 3.0);
		path.lineTo(23.0, 3.0);
		path.lineTo(23.0, 5.0);
		path.lineTo(34.0, 5.0);
		path.curveTo(34.55, 5.0, 35.0, 5.45, 35.0, 6.0);
		path.lineTo(35.0, 34.0);
		path.curveTo(35.0, 34.55, 34.55, 35.0, 34.0, 35.0);
		path.lineTo(23.0, 35.0);
		path.lineTo(23.0, 37.0);
		path.lineTo(34.0, 37.0);
		path.curveTo(35.65, 37.0, 37.0, 35.65, 37.0, 34.0);
		path.lineTo(37.0, 6.0);
		path.curveTo(37.0, 4.35, 35.65, 3.0, 34.0, 3.0);
		path.closePath();
		// The left bracket mirrors the right one but ends at x 16.05, so its arms are about 4
		// units shorter than the right bracket's.
		path.moveTo(6.0, 5.0);
		path.lineTo(16.05, 5.0);
		path.lineTo(16.05, 3.0);
		path.lineTo(6.0, 3.0);
		path.curveTo(4.35, 3.0, 3.0, 4.35, 3.0, 6.0);
		path.lineTo(3.0, 34.0);
		path.curveTo(3.0, 35.65, 4.35, 37.0, 6.0, 37.0);
		path.lineTo(16.05, 37.0);
		path.lineTo(16.05, 35.0);
		path.lineTo(6.0, 35.0);
		path.curveTo(5.45, 35.0, 5.0, 34.55, 5.0, 34.0);
		path.lineTo(5.0, 6.0);
		path.curveTo(5.0, 5.45, 5.45, 5.0, 6.0, 5.0);
		path.closePath();

		g.setPaint(enabled ? baseIconColor : disabledIconColor);
		g.fill(path);

		g.setPaint(enabled ? color : disabledIconColor);
		// The bar is 2 units wide starting where the left bracket's arms end (about x 16.05). It
		// runs from y 1 to 39, so it sticks out 2 units above and below both brackets.
		g.fill(new Rectangle2D.Double(16.049999237060547, 1.0, 2.0, 38.0));

		g.setTransform(transforms.pop());
	}
}
