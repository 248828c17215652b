/*
 * Paints a cylinder-like figure in layers, each covering what was painted before it. The layers
 * are a filled top ellipse, a stroked base ellipse, a stroked outline of the lower body, a filled
 * band under the top, and finally a filled inner ellipse on the top. When hovered, the top is a
 * fixed grey, the outlines and inner ellipse take accentColor, and the band takes secondaryColor.
 * When not hovered, every part uses baseColor. As in the other icons, g is scaled by 0.1 while
 * painting and its transform restored at the end.
 */
package com.solvalio.icons;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class DatabaseIcon extends BaseIcon{
	public DatabaseIcon(int size) {
		this.size = size;
	}
	
	@Override
	protected void paint(Graphics2D g, boolean hovered) {
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		transforms.push(g.getTransform());
		// apply a scale to resize our coordinate system to default coordinate system;
		AffineTransform resizeTransform = new AffineTransform(0.1f,0,0,0.1f,0,0);
		g.transform(resizeTransform);

		//paint top ellipse
		GeneralPath generalPath = new GeneralPath();
		generalPath.moveTo(5234.67, 640);
		generalPath.curveTo(6702.78, 640, 7884.69, 1109.76, 7884.69, 1693.27);
		generalPath.lineTo(7884.69, 1725.8804);
		generalPath.curveTo(7884.69, 2309.3933, 6702.78, 2779.1204, 5234.67, 2779.1204);
		generalPath.curveTo(3766.56, 2779.1204, 2584.69, 2309.3884, 2584.69, 1725.8804);
		generalPath.lineTo(2584.69, 1693.27);
		generalPath.curveTo(2584.69, 1109.758, 3766.5698, 640, 5234.67, 640);
		generalPath.closePath();

		// A fixed grey, 0x9E9E9E, is used on hover instead of a theme field, so it does not follow
		// accentColor or secondaryColor.
		g.setPaint(hovered ? new Color(0x9E9E9E) : baseColor);
		g.fill(generalPath);	

		//paint background ellipse
		generalPath = new GeneralPath();
		generalPath.moveTo(9208.89,7628.68);
		generalPath.curveTo(9208.89, 8494.19, 7386.78, 9277.46, 5139.1094, 9277.46);
		generalPath.curveTo(2891.439, 9277.46, 1069.3293, 8494.189, 1069.3293, 7628.6797);
		generalPath.curveTo(1069.3293, 6763.1655, 2891.4395, 6061.53, 5139.1094, 6061.53);
		generalPath.curveTo(7386.7793, 6061.53, 9208.89, 6763.1616, 9208.89, 7628.6797);
		generalPath.closePath();

		g.setPaint(hovered ? accentColor : baseColor);
		// A width of 483.537 path units becomes about 48 units after the 0.1 scale.
		g.setStroke(new BasicStroke(483.537f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 4f));
		g.draw(generalPath);	


		//paint left and bottom ellipse stroke
		generalPath = new GeneralPath();
		generalPath.moveTo(7768.02, 3506.08);
		generalPath.curveTo(7570.24,4093.9702,6581.66,4428.2803,5126.34,4485.3);
		generalPath.curveTo(4205.5,4445.11,2866.0298,4273.1597,2508.2498,3540.64);
		generalPath.curveTo(1617.3698,4460.6396,973.61975,5972.45,963.36975,7250.09);
		generalPath.lineTo(962.3612,7374.4946);
		generalPath.curveTo(962.3612,8494.285,2833.7913,9277.635,5126.4414,9277.635);
		generalPath.curveTo(7419.092,9277.635,9277.642,8369.871,9277.642,7250.0747);
		generalPath.lineTo(9277.642,7238.5557);
		generalPath.curveTo(9277.306,7196.1235,9267.22,7154.0586,9265.841,7111.8364);
		generalPath.curveTo(9221.699,5743.7363,8670.775,4490.1562,7768.121,3506.0564);
		generalPath.closePath();

		// A wider stroke, about 64 units after scaling. No setPaint comes before this draw, so it
		// reuses the accent-or-base paint set for the base ellipse.
		g.setStroke(new BasicStroke(644.716f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 4f));
		g.draw(generalPath);	

		//paint vertical segment
		generalPath = new GeneralPath();
		// The band runs down from the top ellipse's sides at x 2584.68 and 7884.68 to a lower arc
		// reaching about y 4306. It closes back along the top ellipse's lower edge near y 2750, so
		// it covers only the body below the top.
		generalPath.moveTo(2584.68, 1702.54);
		generalPath.lineTo(2584.68, 3246.2002);
		generalPath.curveTo(2584.68, 3829.7131, 3766.56, 4306.0503, 5234.66, 4306.0503);
		generalPath.curveTo(6702.77, 4306.0503, 7884.68, 3829.7102, 7884.68, 3246.1904);
		generalPath.lineTo(7884.68, 1702.5304);
		generalPath.curveTo(7884.68, 2286.0435, 6702.77, 2750.8403, 5234.66, 2750.8403);
		generalPath.curveTo(3766.5503, 2750.8403, 2584.6802, 2286.0403, 2584.6802, 1702.5303);
		generalPath.closePath();
		g.setPaint(hovered ? secondaryColor : baseColor);
		g.fill(generalPath);

		//paint ellipse on vertical segment
		generalPath = new GeneralPath();
		// This ellipse lies inside the top ellipse's bounds, at x about 3316 to 7111 and y about
		// 944 to 2409. It is filled after it, so it shows over it.
		generalPath.moveTo(5216.86,944.261);
		generalPath.curveTo(6373.04,944.261,7110.78,1325.193,7110.78,1695.84);
		generalPath.curveTo(7120.2236,2076.518,6346.425,2408.5278,5190.25,2408.5278);
		generalPath.curveTo(4034.0752,2408.5278,3327.5898,2083.7278,3316.29,1676.3938);
		generalPath.curveTo(3304.992,1307.9558,4060.6802,944.2608,5216.86,944.2608);
		generalPath.closePath();
		g.setPaint(hovered ? accentColor : baseColor);
		g.fill(generalPath);
		
		g.setTransform(transforms.pop());
	}
}
