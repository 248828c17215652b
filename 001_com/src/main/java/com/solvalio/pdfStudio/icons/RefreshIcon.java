/*
 * Draws two curved arrows circling a shared centre, plus two small outlined shapes, one at the
 * upper left and one at the lower right. Everything is scaled up by 25.6 from small path units.
 * While enabled, the small shapes are filled with color and the arrows with baseIconColor; when
 * disabled, both use disabledIconColor. The entry transform is saved first and put back at the
 * end, so the scaling does not outlast the call.
 */
package com.solvalio.pdfStudio.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;

public class RefreshIcon extends BaseIcon {

	public RefreshIcon(int iSize) {
		this.size = iSize;
	}
	
	@Override
	protected void paintGlyph(Graphics2D g2d, boolean bEnabled) {
		// Stack holding the entry transform. It is popped once both fills are done.
		LinkedList<AffineTransform> lststates = new LinkedList<AffineTransform>();
		
		lststates.push(g2d.getTransform());
		
		// 25.6 per path unit: the lower shape's bottom edge at y 37.45 lands near 958.7.
		float fPixelsToUserspace = 25.6f;
		float xzoom = fPixelsToUserspace, yzoom = fPixelsToUserspace;
		g2d.transform(new AffineTransform(xzoom, 0, 0, yzoom, 0, 0));

		GeneralPath path = new GeneralPath();
		// Each small shape is two subpaths: an outer outline, then a smaller one traced in the
		// opposite direction. Under GeneralPath's default non-zero winding rule, the opposite
		// direction cancels the fill inside, leaving a hollow outline instead of a solid shape.
		path.moveTo(32.98,37.45);
		path.curveTo(30.34,37.45,28.199999,35.31,28.199999,32.670002);
		path.curveTo(28.199999,30.270002,31.609999,26.920002,32.29,26.280003);
		path.curveTo(32.670002,25.910002,33.280003,25.910002,33.670002,26.280003);
		path.curveTo(34.350002,26.930002,37.760002,30.280003,37.760002,32.670002);
		path.curveTo(37.760002,35.31,35.620003,37.45,32.980003,37.45);
		path.closePath();
		path.moveTo(32.98,28.42);
		path.curveTo(31.66,29.81,30.199999,31.71,30.199999,32.67);
		path.curveTo(30.199999,34.199997,31.449999,35.449997,32.98,35.449997);
		path.curveTo(34.510002,35.449997,35.76,34.199997,35.76,32.67);
		path.curveTo(35.76,31.699999,34.3,29.8,32.98,28.419998);
		path.closePath();
		// Same two-subpath construction as the lower shape, placed at the upper left around x
		// 7.02.
		path.moveTo(7.02,14.0);
		path.curveTo(4.38,14.0,2.2399998,11.86,2.2399998,9.219999);
		path.curveTo(2.2399998,6.819999,5.6499996,3.4699993,6.33,2.8199992);
		path.curveTo(6.71,2.4499993,7.3199997,2.4499993,7.71,2.8199992);
		path.curveTo(8.39,3.4699993,11.8,6.819999,11.8,9.219999);
		path.curveTo(11.8,11.86,9.66,14.0,7.02,14.0);
		path.closePath();
		path.moveTo(7.02,4.97);
		path.curveTo(5.7,6.3599997,4.24,8.26,4.24,9.219999);
		path.curveTo(4.24,10.749999,5.49,11.999999,7.0199995,11.999999);
		path.curveTo(8.549999,11.999999,9.799999,10.749999,9.799999,9.219999);
		path.curveTo(9.799999,8.249999,8.339999,6.3499994,7.0199995,4.9699993);
		path.closePath();
		// Both small shapes sit in one path, so this single fill paints them together.
		g2d.setPaint(bEnabled? color : disabledIconColor);
		g2d.fill(path);
		
		path = new GeneralPath();
		// Upper arrow: an arc around roughly (19.6, 20.4) running from the right side up over the
		// top. It ends in an arrowhead near (15, 6) pointing left.
		path.moveTo(34.91,22.11);
		path.lineTo(32.92,21.890001);
		path.curveTo(32.969997,21.400002,33.0,20.900002,33.0,20.410002);
		path.curveTo(33.0,13.020002,26.98,7.000002,19.59,7.000002);
		path.curveTo(19.11,7.000002,18.630001,7.030002,18.15,7.080002);
		path.lineTo(20.9,9.180002);
		path.lineTo(19.689999,10.770002);
		path.lineTo(15.199999,7.3300023);
		path.curveTo(14.759999,6.990002,14.679998,6.3700023,15.009999,5.930002);
		path.lineTo(18.449999,1.4400024);
		path.lineTo(20.039999,2.6600025);
		path.lineTo(18.189999,5.0700026);
		path.curveTo(18.659998,5.0300026,19.13,5.0100026,19.599998,5.0100026);
		path.curveTo(28.099998,5.0100026,35.01,11.920002,35.01,20.420002);
		path.curveTo(35.01,20.980001,34.98,21.560001,34.92,22.120003);
		path.closePath();
		// Lower arrow: the same arc turned half a turn, running from the left side down under the
		// bottom, with its arrowhead near (25, 34).
		path.moveTo(21.56,38.56);
		path.lineTo(19.97,37.350002);
		path.lineTo(21.82,34.940002);
		path.curveTo(21.35,34.980003,20.88,35.000004,20.41,35.000004);
		path.curveTo(11.91,35.000004,5.0,28.090004,5.0,19.590004);
		path.curveTo(5.0,19.020004,5.03,18.450005,5.09,17.890003);
		path.lineTo(7.08,18.110003);
		path.curveTo(7.0299997,18.600002,7.0,19.090002,7.0,19.590002);
		path.curveTo(7.0,26.980001,13.02,33.0,20.41,33.0);
		path.curveTo(20.89,33.0,21.369999,32.97,21.85,32.92);
		path.lineTo(19.1,30.819998);
		path.lineTo(20.310001,29.229998);
		path.lineTo(24.800001,32.67);
		path.curveTo(25.240002,33.01,25.320002,33.629997,24.990002,34.07);
		path.lineTo(21.550001,38.559998);
		path.closePath();
		// Both arrows are subpaths of one path, so they always share this paint.
		g2d.setPaint(bEnabled? baseIconColor : disabledIconColor);
		g2d.fill(path);
		
		// Puts back the entry transform saved at the start.
		g2d.setTransform(lststates.pop());
	}
}
