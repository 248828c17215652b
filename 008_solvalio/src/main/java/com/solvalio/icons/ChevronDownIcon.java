/*
 * Paints a filled, rounded chevron that points down. It uses accentColor when hovered and
 * baseColor otherwise. The path is given in units ten times finer than the painted result: g is
 * scaled by 0.1 first and its transform is put back at the end.
 */
package com.solvalio.icons;

import com.solvalio.pdf.util.SizeUtil;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class ChevronDownIcon extends ThemedIcon {
	
	public ChevronDownIcon(int size) {
		this.size = SizeUtil.adjustSize(size);
	}
	
	@Override
	protected void paint(Graphics2D g, boolean hovered) {
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		// Saving the incoming transform lets the final setTransform undo the 0.1 scale, so later
		// painting on g does not stay shrunk.
		transforms.push(g.getTransform());
		// apply a scale to resize our coordinate system to our default coordinate system;
		AffineTransform resizeTransform = new AffineTransform(0.1f,0,0,0.1f,0,0);
		g.transform(resizeTransform);

		GeneralPath p1 = new GeneralPath();
		// Java2D y grows downward, so the tip near y 7700 sits below the arms near y 2600. The
		// point (5120, 5120) is the inner notch that gives the chevron its thickness.
		p1.moveTo(1273.0, 3989.0);
		p1.lineTo(4894.0, 7609.0);
		p1.curveTo(5018.0, 7734.0, 5222.0, 7734.0, 5346.0, 7609.0);
		p1.lineTo(8967.0, 3989.0);
		p1.curveTo(9091.0, 3864.0, 9091.0, 3661.0, 8967.0, 3536.0);
		p1.lineTo(8062.0, 2631.0);
		p1.curveTo(7937.0, 2506.0, 7734.0, 2506.0, 7609.0, 2631.0);
		p1.lineTo(5120.0, 5120.0);
		p1.lineTo(2631.0, 2631.0);
		p1.curveTo(2506.0, 2506.0, 2303.0, 2506.0, 2178.0, 2631.0);
		p1.lineTo(1273.0, 3536.0);
		p1.curveTo(1149.0, 3661.0, 1149.0, 3864.0, 1273.0, 3989.0);
		p1.closePath();

		g.setPaint(hovered ? accentColor : baseColor);
		g.fill(p1);	

		g.setTransform(transforms.pop());
	}
}
