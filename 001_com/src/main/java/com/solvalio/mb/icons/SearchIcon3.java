/*
 * Paints a magnifying glass with an eye inside its lens, scaling path coordinates of about 2 to
 * 38.4 by 25.6, then restores the caller's transform. paintGlyph only calls drawMagnifier.
 * drawLoupe draws an outlined variant at scale 51.2, with the magnifier and eye colors swapped. In
 * both designs, an unselected icon draws every shape in disabledIconColor.
 */
package com.solvalio.mb.icons;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class SearchIcon3 extends BaseIcon {

	/*
	 * Search icon
	 */
	public SearchIcon3(int size) {
		this.size = size;
	}

	@Override
	protected void paintGlyph(Graphics2D g, boolean selected) {
		drawMagnifier(g, selected);
	}

	
	private void drawMagnifier(Graphics2D g, boolean selected) {
		// Holds the caller's transform so it can be put back after the scaled drawing; the stack
		// only ever holds this one entry.
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		transforms.push(g.getTransform());
		
		// Magnifier
		AffineTransform mt = new AffineTransform(25.6f, 0, 0, 25.6f, 0, 0);
		// The scale multiplies every coordinate below by 25.6, so the handle tip at about (38.4,
		// 38.3) lands near (983, 981) in the caller's space.
		g.transform(mt);
		GeneralPath mp = new GeneralPath();
		// This first subpath outlines the ring and handle together: the lens edge is a circle of
		// radius about 14.55 around (16.56, 16.56), and the handle runs diagonally from the lens's
		// lower right to a rounded tip.
		mp.moveTo(37.33, 38.33);
		mp.curveTo(37.070004, 38.33, 36.820004, 38.230003, 36.620003, 38.04);
		mp.lineTo(26.120003, 27.54);
		mp.curveTo(23.470003, 29.86, 20.110003, 31.12, 16.560001, 31.12);
		mp.curveTo(12.670001, 31.12, 9.020001, 29.61, 6.2700014, 26.86);
		mp.curveTo(3.5200014, 24.11, 2.0100012, 20.45, 2.0100012, 16.57);
		mp.curveTo(2.0100012, 12.689999, 3.5200012, 9.03, 6.2700014, 6.2799997);
		mp.curveTo(9.020001, 3.5299997, 12.680001, 2.0199995, 16.560001, 2.0199995);
		mp.curveTo(20.440002, 2.0199995, 24.100002, 3.5299995, 26.850002, 6.2799997);
		mp.curveTo(29.600002, 9.03, 31.110003, 12.69, 31.110003, 16.57);
		mp.curveTo(31.110003, 20.119999, 29.850002, 23.48, 27.530003, 26.130001);
		mp.lineTo(38.030003, 36.63);
		mp.curveTo(38.420002, 37.02, 38.420002, 37.65, 38.030003, 38.04);
		mp.curveTo(37.83, 38.24, 37.58, 38.33, 37.320004, 38.33);
		mp.closePath();
		// This inner circle, of radius about 12.56, winds opposite to the outer outline, so
		// GeneralPath's default non-zero rule cuts it out and leaves a lens rim about 2 units
		// wide.
		mp.moveTo(16.56, 4.0);
		mp.curveTo(13.209999, 4.0, 10.049999, 5.31, 7.6799994, 7.6800003);
		mp.curveTo(5.3099995, 10.050001, 3.9999993, 13.210001, 3.9999993, 16.560001);
		mp.curveTo(3.9999993, 19.910002, 5.3099995, 23.070002, 7.6799994, 25.440002);
		mp.curveTo(10.049999, 27.810003, 13.209999, 29.120003, 16.56, 29.120003);
		mp.curveTo(19.91, 29.120003, 23.07, 27.810003, 25.439999, 25.440002);
		mp.curveTo(27.809998, 23.070004, 29.119999, 19.920002, 29.119999, 16.560001);
		mp.curveTo(29.119999, 13.200001, 27.81, 10.050001, 25.439999, 7.6800013);
		mp.curveTo(23.07, 5.3100014, 19.909998, 4.000001, 16.559998, 4.000001);
		mp.closePath();

		g.setPaint(selected ? baseIconColor : disabledIconColor);
		g.fill(mp);
		
		
		// Eye
		GeneralPath ep = new GeneralPath();
		// The eye is an almond outline with an inner almond cut out the same way, plus a pupil
		// ring of outer radius about 3.57 around a hole of radius about 1.57, all centered on the
		// lens center so it sits inside the rim.
		ep.moveTo(16.56, 23.17);
		ep.curveTo(12.289999, 23.17, 8.219999, 18.86, 7.08, 17.54);
		ep.curveTo(6.59, 16.970001, 6.59, 16.150002, 7.08, 15.580001);
		ep.curveTo(8.23, 14.260001, 12.299999, 9.950001, 16.56, 9.950001);
		ep.curveTo(20.82, 9.950001, 24.9, 14.26, 26.039999, 15.580001);
		ep.lineTo(26.039999, 15.580001);
		ep.curveTo(26.529999, 16.150002, 26.529999, 16.970001, 26.039999, 17.54);
		ep.curveTo(24.89, 18.86, 20.829998, 23.170002, 16.56, 23.170002);
		ep.closePath();
		ep.moveTo(8.88, 16.56);
		ep.curveTo(10.95, 18.849998, 13.97, 21.17, 16.56, 21.17);
		ep.curveTo(19.72, 21.17, 23.08, 17.82, 24.24, 16.56);
		ep.curveTo(23.09, 15.299999, 19.73, 11.949999, 16.56, 11.949999);
		ep.curveTo(13.969999, 11.949999, 10.949999, 14.269999, 8.879999, 16.56);
		ep.closePath();
		ep.moveTo(24.53, 16.89);
		ep.lineTo(24.53, 16.89);
		ep.curveTo(24.53, 16.89, 24.53, 16.89, 24.53, 16.89);
		ep.closePath();
		ep.moveTo(16.56, 20.13);
		ep.curveTo(14.589999, 20.13, 12.99, 18.529999, 12.99, 16.56);
		ep.curveTo(12.99, 14.59, 14.59, 12.99, 16.56, 12.99);
		ep.curveTo(18.529999, 12.99, 20.13, 14.59, 20.13, 16.56);
		ep.curveTo(20.13, 18.529999, 18.529999, 20.13, 16.56, 20.13);
		ep.closePath();
		ep.moveTo(16.56, 14.99);
		ep.curveTo(15.69, 14.99, 14.99, 15.7, 14.99, 16.56);
		ep.curveTo(14.99, 17.419998, 15.7, 18.13, 16.56, 18.13);
		ep.curveTo(17.419998, 18.13, 18.13, 17.42, 18.13, 16.56);
		ep.curveTo(18.13, 15.699999, 17.42, 14.99, 16.56, 14.99);
		ep.closePath();
		
		// Only the eye takes the inherited color; the magnifier uses baseIconColor, so a custom
		// color tints just the eye.
		g.setPaint(selected ? color : disabledIconColor);
		g.fill(ep);
		
		
		g.setTransform(transforms.pop());
	}
	
	
	// Alternate loupe design
	private void drawLoupe(Graphics2D g, boolean selected) {
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		transforms.push(g.getTransform());
		
		// Magnifier
		AffineTransform mt = new AffineTransform(51.2f, 0, 0, 51.2f, 0, 0);
		g.transform(mt);
		GeneralPath mp = new GeneralPath();
		mp.moveTo(18.6782f, 18.6782f);
		mp.lineTo(12.8087f, 12.8087f);
		mp.moveTo(12.8034f, 2.73919f);
		mp.curveTo(15.5807f, 5.51646f, 15.5807f, 10.0262f, 12.8034f, 12.8035f);
		mp.curveTo(10.0262f, 15.5807f, 5.51643f, 15.5807f, 2.73919f, 12.8035f);
		mp.curveTo(-0.0380624f, 10.0262f, -0.0380624f, 5.52171f, 2.73919f, 2.73919f);
		mp.curveTo(5.51643f, -0.0380625f, 10.0262f, -0.0380625f, 12.8034f, 2.73919f);
		mp.closePath();

		g.setPaint(selected ? color : disabledIconColor);
		// Stroked rather than filled: a 1.3125-unit line with round caps outlines the lens and
		// handle, and the same stroke stays set for the eye path drawn below.
		g.setStroke(new BasicStroke(1.3125f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 10.0f));
		g.draw(mp);

		mp = new GeneralPath();
		// An almond eye with a round pupil of radius about 1.35, both centered near (7.77, 7.77),
		// the center of the lens circle.
		mp.moveTo(12.3572f, 7.60596f);
		mp.curveTo(12.4412f, 7.70571f, 12.4412f, 7.84746f, 12.3572f, 7.94721f);
		mp.curveTo(11.8164f, 8.57196f, 9.80043f, 10.7245f, 7.77393f, 10.7245f);
		mp.curveTo(5.74743f, 10.7245f, 3.73669f, 8.57721f, 3.19069f, 7.94721f);
		mp.curveTo(3.10669f, 7.84746f, 3.10669f, 7.70571f, 3.19069f, 7.60596f);
		mp.curveTo(3.73144f, 6.98121f, 5.74743f, 4.82871f, 7.77393f, 4.82871f);
		mp.curveTo(9.80043f, 4.82871f, 11.8112f, 6.97596f, 12.3572f, 7.60596f);
		mp.closePath();
		mp.moveTo(7.77393f, 6.42471f);
		mp.curveTo(7.02843f, 6.42471f, 6.42468f, 7.02846f, 6.42468f, 7.77396f);
		mp.curveTo(6.42468f, 8.51946f, 7.02843f, 9.12321f, 7.77393f, 9.12321f);
		mp.curveTo(8.51943f, 9.12321f, 9.12318f, 8.51946f, 9.12318f, 7.77396f);
		mp.curveTo(9.12318f, 7.02846f, 8.51943f, 6.42471f, 7.77393f, 6.42471f);
		mp.closePath();
		
		g.setPaint(selected ? baseIconColor : disabledIconColor);
		g.draw(mp);

		g.setTransform(transforms.pop());
	}

}
