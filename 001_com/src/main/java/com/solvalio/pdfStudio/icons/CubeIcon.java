/*
 * Paints a fixed cube glyph with two curved arrows into the given Graphics2D, scaled by 25.6 in
 * glyph units. The arrows are filled first with baseIconColor and the cube second with color; both
 * switch to disabledIconColor when enabled is false. The caller's transform is saved before the
 * scale and restored after the last fill, so later painting on the same graphics is unaffected.
 */
package com.solvalio.pdfStudio.icons;

import com.solvalio.mb.icons.BaseIcon;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class CubeIcon extends BaseIcon {
	/**
	 * Create new instance of CubeIcon
	 * @param size Size of icon
	 */
	public CubeIcon(int size){
		this.size = size;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		// Saves the incoming transform so the 25.6 scale can be reverted at the end.
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		transforms.push(g2d.getTransform());

		// Scale the glyph coordinates to the icon's drawing space.
		AffineTransform at = new AffineTransform(25.6f, 0, 0, 25.6f, 0, 0);
		
		// Concatenates onto the existing transform, so glyph y = 38 lands at 38 × 25.6 = 972.8
		// relative to the caller's origin.
		g2d.transform(at);
		
		// Two arcs with arrowheads, one from x 2 to about 14.6 and one from about 27.7 to 38,
		// running around the cube's lower half.
		GeneralPath shape = new GeneralPath();
		shape.moveTo(14.4,35.16);
		shape.lineTo(12.099999,29.99);
		shape.lineTo(10.28,30.8);
		shape.lineTo(11.679999,33.97);
		shape.curveTo(7.2399993,32.36,3.9999995,29.500002,3.9999995,27.000002);
		shape.curveTo(3.9999995,25.320002,5.0899997,23.700003,7.0999994,22.340002);
		shape.lineTo(7.0999994,19.980001);
		shape.curveTo(3.7999995,21.830002,1.9999995,24.310001,1.9999995,27.000002);
		shape.curveTo(1.9999995,30.710003,6.0399995,33.95,10.66,35.72);
		shape.lineTo(7.8999996,36.940002);
		shape.lineTo(8.71,38.770004);
		shape.lineTo(13.889999,36.480003);
		shape.curveTo(14.389999,36.260002,14.619999,35.670002,14.4,35.160004);
		shape.closePath();
		shape.moveTo(32.9,19.98);
		shape.lineTo(32.9,22.34);
		shape.curveTo(34.91,23.7,36.0,25.32,36.0,27.0);
		shape.curveTo(36.0,29.82,32.75,32.56,27.73,33.989998);
		shape.lineTo(28.27,35.909996);
		shape.curveTo(34.27,34.209995,38.0,30.789997,38.0,26.999996);
		shape.curveTo(38.0,24.309996,36.2,21.829996,32.9,19.979996);
		shape.closePath();

		g2d.setPaint(enabled ? baseIconColor : disabledIconColor);
		g2d.fill(shape);
		
		// Outer hexagonal outline of the cube. Each of the three face subpaths after it runs
		// opposite to this outline, so under the default non-zero rule each face is cut out. Only
		// the edges between faces stay filled.
		shape = new GeneralPath();
		shape.moveTo(32.66,9.31);
		shape.curveTo(32.66,9.31,32.59,9.2300005,32.55,9.200001);
		shape.curveTo(32.5,9.160001,32.44,9.120001,32.39,9.090001);
		shape.lineTo(20.4,2.130001);
		shape.curveTo(20.08,1.950001,19.699999,1.9600011,19.39,2.140001);
		shape.lineTo(7.6099997,9.090001);
		shape.curveTo(7.45,9.180001,7.3199997,9.300001,7.2299995,9.470001);
		shape.curveTo(7.1399994,9.620001,7.0999994,9.790001,7.0999994,9.960001);
		shape.lineTo(7.0999994,23.61);
		shape.curveTo(7.0999994,23.970001,7.299999,24.310001,7.6199994,24.480001);
		shape.lineTo(19.4,30.87);
		shape.curveTo(19.55,30.95,19.71,31.0,19.89,31.0);
		shape.curveTo(20.08,31.0,20.25,30.95,20.4,30.86);
		shape.lineTo(32.4,24.050001);
		shape.curveTo(32.710003,23.87,32.9,23.54,32.9,23.18);
		shape.lineTo(32.9,9.96);
		shape.curveTo(32.9,9.71,32.81,9.4800005,32.66,9.31);
		shape.closePath();
		// Left face; the top face and the right face follow, wound the same way as this one.
		shape.moveTo(18.89,28.32);
		shape.lineTo(9.099999,23.01);
		shape.lineTo(9.099999,11.690001);
		shape.lineTo(18.89,17.29);
		shape.lineTo(18.89,28.32);
		shape.closePath();
		shape.moveTo(19.9,15.56);
		shape.lineTo(10.089999,9.950001);
		shape.lineTo(19.9,4.160001);
		shape.lineTo(29.88,9.950001);
		shape.lineTo(19.9,15.560001);
		shape.closePath();
		shape.moveTo(30.9,22.6);
		shape.lineTo(20.89,28.28);
		shape.lineTo(20.89,17.300001);
		shape.lineTo(30.9,11.670001);
		shape.lineTo(30.9,22.600002);
		shape.closePath();

		g2d.setPaint(enabled ? color : disabledIconColor);
		g2d.fill(shape);

		// Reset the transform
		g2d.setTransform(transforms.pop());
	}
}
