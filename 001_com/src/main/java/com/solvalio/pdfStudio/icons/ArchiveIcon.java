/*
 * Paints a fixed vector glyph into the Graphics2D passed to paintGlyph. It temporarily scales the
 * drawing by 25.6 and fills two paths. The first is a rounded square with cut-outs plus a bent
 * arrow, filled with color; the second is a dog-eared page outline, filled with baseIconColor;
 * both use disabledIconColor when enabled is false. The caller's transform is put back at the end.
 */
package com.solvalio.pdfStudio.icons;

import com.solvalio.mb.icons.BaseIcon;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class ArchiveIcon extends BaseIcon {
	/**
	 * Create new instance of ArchiveIcon
	 * @param size Size of icon
	 */
	public ArchiveIcon(int size){
		// Only stores the value in the inherited size field; paintGlyph never reads it, since all
		// glyph coordinates are fixed.
		this.size = size;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		// One-element stack holding the caller's transform, so the scale applied below can be
		// undone after the last fill.
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		transforms.push(g2d.getTransform());
		
		// Scale the glyph coordinates to the icon's drawing space.
		AffineTransform at = new AffineTransform(25.6f, 0, 0, 25.6f, 0, 0);
		// transform concatenates onto the current transform instead of replacing it, so any caller
		// offset still applies; glyph x = 38 becomes 38 × 25.6 = 972.8.
		g2d.transform(at);
		
		// Rounded square spanning about 17 to 38 on both axes. GeneralPath uses the non-zero
		// winding rule by default, so the direction of each later subpath decides whether it adds
		// fill or cuts a hole.
		GeneralPath shape = new GeneralPath();
		shape.moveTo(35.0,38.0);
		shape.lineTo(19.189999,38.0);
		shape.curveTo(17.98,38.0,16.999998,37.02,16.999998,35.81);
		shape.lineTo(16.999998,19.180002);
		shape.curveTo(16.999998,17.970001,17.979998,16.990002,19.189999,16.990002);
		shape.lineTo(26.919998,16.990002);
		shape.lineTo(35.839996,17.050001);
		shape.curveTo(37.029995,17.050001,38.009995,18.03,38.009995,19.240002);
		shape.lineTo(38.009995,34.99);
		shape.curveTo(38.009995,36.640003,36.659996,37.99,35.009995,37.99);
		shape.closePath();
		// This region and the next are wound opposite to the square, so both are cut out, leaving
		// only the border and the thin ridge line between them.
		shape.moveTo(22.21,36.0);
		shape.lineTo(35.0,36.0);
		shape.curveTo(35.33,36.0,35.61,35.84,35.8,35.6);
		shape.lineTo(29.039999,28.439999);
		shape.curveTo(29.039999,28.439999,28.999998,28.439999,28.97,28.439999);
		shape.curveTo(28.97,28.439999,28.96,28.439999,28.949999,28.439999);
		shape.curveTo(28.909998,28.439999,28.859999,28.449999,28.82,28.499998);
		shape.lineTo(22.22,35.989998);
		shape.closePath();
		shape.moveTo(26.91,19.0);
		shape.lineTo(19.19,19.0);
		shape.curveTo(19.09,19.0,19.0,19.09,19.0,19.19);
		shape.lineTo(19.0,35.82);
		shape.curveTo(19.0,35.92,19.09,36.01,19.19,36.01);
		shape.lineTo(19.550001,36.01);
		shape.lineTo(27.310001,27.199997);
		shape.curveTo(27.7,26.749996,28.240002,26.489998,28.840002,26.459997);
		shape.curveTo(29.430002,26.419996,30.000002,26.629997,30.440002,27.029997);
		shape.lineTo(36.000004,32.909996);
		shape.lineTo(36.000004,19.249996);
		shape.curveTo(36.000004,19.149996,35.920002,19.059996,35.820004,19.059996);
		shape.lineTo(26.900003,18.999996);
		shape.closePath();
		// The circle is wound like the square, so it fills again inside the cut-out. The inner
		// circle that follows reverses direction, so a ring remains: outer radius about 3.07 minus
		// inner radius about 1.07 gives a width of 2.
		shape.moveTo(23.06,26.13);
		shape.curveTo(21.369999,26.13,19.99,24.75,19.99,23.06);
		shape.curveTo(19.99,21.369999,21.369999,19.99,23.06,19.99);
		shape.curveTo(24.75,19.99,26.13,21.369999,26.13,23.06);
		shape.curveTo(26.13,24.75,24.75,26.13,23.06,26.13);
		shape.closePath();
		shape.moveTo(23.06,21.99);
		shape.curveTo(22.47,21.99,21.99,22.47,21.99,23.06);
		shape.curveTo(21.99,23.65,22.47,24.13,23.06,24.13);
		shape.curveTo(23.65,24.13,24.13,23.65,24.13,23.06);
		shape.curveTo(24.13,22.47,23.65,21.99,23.06,21.99);
		shape.closePath();
		shape.moveTo(14.71,34.71);
		shape.curveTo(15.1,34.32,15.1,33.69,14.71,33.3);
		shape.lineTo(10.71,29.3);
		shape.lineTo(9.3,30.71);
		shape.lineTo(11.59,33.0);
		shape.lineTo(6.0,33.0);
		shape.curveTo(5.45,33.0,5.0,32.55,5.0,32.0);
		shape.lineTo(5.0,29.0);
		shape.lineTo(3.0,29.0);
		shape.lineTo(3.0,32.0);
		shape.curveTo(3.0,33.65,4.35,35.0,6.0,35.0);
		shape.lineTo(11.59,35.0);
		shape.lineTo(9.3,37.29);
		shape.lineTo(10.71,38.7);
		shape.lineTo(14.71,34.7);
		shape.closePath();

		g2d.setPaint(enabled ? color : disabledIconColor);
		g2d.fill(shape);

		// One closed band tracing the page. Its right edge stops at y 15 and its bottom edge at x
		// 15, so it does not overlap the square painted above.
		shape = new GeneralPath();
		shape.moveTo(15.0,27.0);
		shape.lineTo(4.35,27.0);
		shape.curveTo(3.05,27.0,2.0,25.95,2.0,24.65);
		shape.lineTo(2.0,4.35);
		shape.curveTo(2.0,3.05,3.05,2.0,4.35,2.0);
		shape.lineTo(12.459999,2.0);
		shape.curveTo(12.719999,1.98,12.98,2.1,13.169999,2.29);
		shape.lineTo(21.289999,10.41);
		shape.curveTo(21.289999,10.41,21.349998,10.47,21.369999,10.5);
		shape.curveTo(21.509998,10.68,21.579998,10.89,21.579998,11.12);
		shape.lineTo(21.579998,15.0);
		shape.lineTo(19.579998,15.0);
		shape.lineTo(19.579998,12.12);
		shape.lineTo(13.809998,12.12);
		shape.curveTo(12.509997,12.12,11.459997,11.059999,11.459997,9.77);
		shape.lineTo(11.459997,4.01);
		shape.lineTo(4.3399973,4.01);
		shape.curveTo(4.149997,4.01,3.9899974,4.17,3.9899974,4.36);
		shape.lineTo(3.9899974,24.66);
		shape.curveTo(3.9899974,24.85,4.149997,25.01,4.3399973,25.01);
		shape.lineTo(14.989997,25.01);
		shape.lineTo(14.989997,27.01);
		shape.closePath();
		// Triangle wound opposite to the band, so it is cut out of the fold corner.
		shape.moveTo(13.47,5.42);
		shape.lineTo(13.47,9.77);
		shape.curveTo(13.47,9.96,13.63,10.120001,13.820001,10.120001);
		shape.lineTo(18.17,10.120001);
		shape.lineTo(13.47,5.420001);
		shape.closePath();

		g2d.setPaint(enabled ? baseIconColor : disabledIconColor);
		g2d.fill(shape);

		// Reset the transform
		g2d.setTransform(transforms.pop());
	}
}
