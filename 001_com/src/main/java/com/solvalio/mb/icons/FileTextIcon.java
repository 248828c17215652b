/*
 * Strokes an outline with a diagonally cut top-right corner in baseIconColor, then fills marks
 * inside it in the inherited color; when disabled, both use disabledIconColor instead. The
 * caller's transform is saved, scaled by 51.2 for the artwork, and restored at the end.
 */
package com.solvalio.mb.icons;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class FileTextIcon extends BaseIcon {

	public FileTextIcon(int size) {
		this.size = size;
	}

	@Override
	protected void paintGlyph(Graphics2D g, boolean enabled) {

		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();
		stack.push(g.getTransform());

		// Artwork coordinates run from about 0.66 to 18.51, so after the 51.2 scale they cover
		// roughly 33.6 to 947.5.
		g.transform(new AffineTransform(51.2f, 0f, 0f, 51.2f, 0f, 0f));

		GeneralPath p = new GeneralPath();
		p.moveTo(14.3062f, 6.95625f);
		p.lineTo(14.3062f, 17.4563f);
		p.curveTo(14.3062f, 18.0338f, 13.8337f, 18.5063f, 13.2562f, 18.5063f);
		p.lineTo(1.70625f, 18.5063f);
		p.curveTo(1.12875f, 18.5063f, 0.65625f, 18.0338f, 0.65625f, 17.4563f);
		p.lineTo(0.65625f, 1.70625f);
		p.curveTo(0.65625f, 1.12875f, 1.12875f, 0.65625f, 1.70625f, 0.65625f);
		p.lineTo(8.00624f, 0.65625f);
		// Each moveTo back to (14.3062, 6.95625) starts a new open subpath: the outline, the
		// diagonal to (8.00624, 0.65625), and the inner corner edges. None is closed, so the round
		// caps finish their ends.
		p.moveTo(14.3062f, 6.95625f);
		p.lineTo(8.00624f, 0.65625f);
		p.moveTo(14.3062f, 6.95625f);
		p.lineTo(9.05624f, 6.95625f);
		p.curveTo(8.47874f, 6.95625f, 8.00624f, 6.48375f, 8.00624f, 5.90625f);
		p.lineTo(8.00624f, 0.65625f);

		g.setPaint(enabled ? baseIconColor : disabledIconColor);

		// The width of 1.3125 artwork units becomes 67.2 after scaling. With round joins, the
		// miter limit of 4 has no effect.
		g.setStroke(new BasicStroke(1.3125f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 4f));
		g.draw(p);

		p = new GeneralPath();
		p.moveTo(3.81151f, 11.5501f);
		p.curveTo(3.50701f, 11.9229f, 2.77726f, 11.9491f, 2.54626f, 11.9334f);
		p.lineTo(2.54626f, 10.9726f);
		p.curveTo(3.74326f, 10.9464f, 3.97426f, 9.9541f, 3.97426f, 9.9541f);
		p.lineTo(4.85627f, 9.9541f);
		p.lineTo(4.85627f, 15.8814f);
		p.lineTo(3.81151f, 15.8814f);
		p.lineTo(3.81151f, 11.5501f);
		p.closePath();

		// The same shape as the previous subpath, moved 7.35 units to the right (3.81151 to
		// 11.1615).
		p.moveTo(11.1615f, 11.5501f);
		p.curveTo(10.857f, 11.9229f, 10.1273f, 11.9491f, 9.89627f, 11.9334f);
		p.lineTo(9.89627f, 10.9726f);
		p.curveTo(11.0933f, 10.9464f, 11.3243f, 9.9541f, 11.3243f, 9.9541f);
		p.lineTo(12.2063f, 9.9541f);
		p.lineTo(12.2063f, 15.8814f);
		p.lineTo(11.1615f, 15.8814f);
		p.lineTo(11.1615f, 11.5501f);
		p.closePath();

		// Two 1.05-unit squares stacked at x 6.95626 to 8.00627, between the two shapes above. All
		// four subpaths sit in one path and are filled by a single call.
		p.moveTo(8.00627f, 11.1564f);
		p.lineTo(6.95626f, 11.1564f);
		p.lineTo(6.95626f, 12.2064f);
		p.lineTo(8.00627f, 12.2064f);
		p.lineTo(8.00627f, 11.1564f);
		p.closePath();

		p.moveTo(8.00627f, 13.7814f);
		p.lineTo(6.95626f, 13.7814f);
		p.lineTo(6.95626f, 14.8314f);
		p.lineTo(8.00627f, 14.8314f);
		p.lineTo(8.00627f, 13.7814f);
		p.closePath();

		g.setPaint(enabled ? color : disabledIconColor);
		g.fill(p);

		g.setTransform(stack.pop());
	}
}
