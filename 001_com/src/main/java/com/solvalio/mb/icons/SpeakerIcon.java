/*
 * Paints a loudspeaker with two sound waves, scaling path coordinates by 25.6 and restoring the
 * caller's transform afterwards. The speaker body is filled with baseIconColor and the waves with
 * the inherited color, which the second constructor sets. When the icon is not selected, both use
 * disabledIconColor.
 */
package com.solvalio.mb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class SpeakerIcon extends BaseIcon {
	public SpeakerIcon(int size) {
		this.size = size;
	}
	
	
	public SpeakerIcon(int size, Color color) {
		this.size = size;
		this.color = color;
	}
	
	
	@Override
	protected void paintGlyph(Graphics2D g, boolean selected) {
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		// Pushed so that the pop at the end undoes the scale before control returns to the caller.
		transforms.push(g.getTransform());

		// Speaker
		AffineTransform mt = new AffineTransform(25.6f, 0, 0, 25.6f, 0, 0);
		g.transform(mt);
		GeneralPath mp = new GeneralPath();
		// The outer outline covers a rounded box from x 2 to about 10.65 and a cone reaching x 25,
		// spanning y from about 5.3 to 34.6.
		mp.moveTo(21.83, 34.6);
		mp.curveTo(21.34, 34.6, 20.85, 34.48, 20.39, 34.25);
		mp.lineTo(20.23, 34.15);
		mp.lineTo(10.65, 26.61);
		mp.lineTo(4.9999995, 26.61);
		mp.curveTo(3.3499994, 26.61, 1.9999995, 25.26, 1.9999995, 23.61);
		mp.lineTo(1.9999995, 16.41);
		mp.curveTo(1.9999995, 14.76, 3.3499994, 13.41, 4.9999995, 13.41);
		mp.lineTo(10.65, 13.41);
		mp.lineTo(20.39, 5.77);
		mp.curveTo(21.359999, 5.26, 22.5, 5.3, 23.439999, 5.87);
		mp.curveTo(24.419998, 6.46, 24.999998, 7.52, 24.999998, 8.68);
		mp.lineTo(24.999998, 31.34);
		mp.curveTo(24.999998, 32.51, 24.419998, 33.56, 23.439999, 34.15);
		mp.curveTo(22.939999, 34.45, 22.39, 34.600002, 21.829998, 34.600002);
		mp.closePath();
		// This cone interior and the box interior below wind opposite to the outer outline, so the
		// non-zero fill cuts them out; the strip between x 10 and 12 stays filled and separates
		// the box from the cone.
		mp.moveTo(21.38, 32.5);
		mp.curveTo(21.71, 32.64, 22.08, 32.62, 22.4, 32.43);
		mp.curveTo(22.779999, 32.2, 23.0, 31.79, 23.0, 31.33);
		mp.lineTo(23.0, 8.67);
		mp.curveTo(23.0, 8.21, 22.78, 7.79, 22.4, 7.57);
		mp.curveTo(22.08, 7.38, 21.72, 7.3500004, 21.38, 7.5);
		mp.lineTo(11.999999, 14.889999);
		mp.lineTo(11.999999, 25.119999);
		mp.lineTo(21.38, 32.51);
		mp.closePath();
		mp.moveTo(5.0, 15.4);
		mp.curveTo(4.45, 15.4, 4.0, 15.849999, 4.0, 16.4);
		mp.lineTo(4.0, 23.599998);
		mp.curveTo(4.0, 24.149998, 4.45, 24.599998, 5.0, 24.599998);
		mp.lineTo(10.0, 24.599998);
		mp.lineTo(10.0, 15.399999);
		mp.lineTo(5.0, 15.399999);
		mp.closePath();

		g.setPaint(selected ? baseIconColor : disabledIconColor);
		g.fill(mp);
		
		
		// Waves
		mp = new GeneralPath();
		// Two arcs, each 2 units thick and centered on y 20, bow to the right, away from the cone:
		// the outer one reaches x 38 and the inner one x 31.78.
		mp.moveTo(33.26, 31.29);
		mp.curveTo(33.03, 31.29, 32.809998, 31.210001, 32.62, 31.060001);
		mp.curveTo(32.2, 30.710001, 32.14, 30.070002, 32.5, 29.650002);
		mp.curveTo(34.76, 26.95, 36.01, 23.530003, 36.01, 20.000002);
		mp.curveTo(36.01, 16.470001, 34.76, 13.050002, 32.5, 10.350002);
		mp.curveTo(32.15, 9.930002, 32.2, 9.300002, 32.62, 8.940002);
		mp.curveTo(33.039997, 8.590002, 33.67, 8.640002, 34.03, 9.060002);
		mp.curveTo(36.59, 12.120003, 38.0, 16.000002, 38.0, 19.990002);
		mp.curveTo(38.0, 23.980001, 36.59, 27.870003, 34.03, 30.920002);
		mp.curveTo(33.829998, 31.160002, 33.55, 31.280003, 33.26, 31.280003);
		mp.closePath();
		mp.moveTo(28.64, 27.41);
		mp.curveTo(28.43, 27.41, 28.22, 27.35, 28.039999, 27.21);
		mp.curveTo(27.599998, 26.88, 27.509998, 26.25, 27.839998, 25.81);
		mp.curveTo(29.109999, 24.109999, 29.779999, 22.099998, 29.779999, 20.0);
		mp.curveTo(29.779999, 17.900002, 29.109999, 15.88, 27.839998, 14.190001);
		mp.curveTo(27.509998, 13.750001, 27.599998, 13.120001, 28.039999, 12.790001);
		mp.curveTo(28.48, 12.460001, 29.109999, 12.550001, 29.439999, 12.990001);
		mp.curveTo(30.97, 15.030001, 31.779999, 17.460001, 31.779999, 20.0);
		mp.curveTo(31.779999, 22.539999, 30.97, 24.96, 29.439999, 27.01);
		mp.curveTo(29.239998, 27.27, 28.939999, 27.41, 28.64, 27.41);
		mp.closePath();

		// Each arc is a closed outline of its full thickness, so filling it draws the arc without
		// needing a stroke.
		g.setPaint(selected ? color : disabledIconColor);
		g.fill(mp);
		
		g.setTransform(transforms.pop());
	}
}
