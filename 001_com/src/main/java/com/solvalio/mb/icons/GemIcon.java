/*
 * Paints a faceted glyph from six filled polygons, each one painted over those before it. Only
 * isMonochrome() picks the colors: theme colors (base, accent and dark) when true, otherwise a
 * fixed palette that includes two radial gradients. The enabled flag is never read. Two stacked
 * transforms size the drawing, and the caller's transform is restored at the end.
 */
package com.solvalio.mb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.MultipleGradientPaint;
import java.awt.RadialGradientPaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.LinkedList;

public class GemIcon extends BaseIcon {

	public GemIcon(int size) {
		super();
		this.size = size;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		LinkedList<AffineTransform> stack = new LinkedList<>();
		AffineTransform origxform = g2d.getTransform();
		stack.push(origxform);
		
		// The second transform is concatenated inside the first, so a path point (x, y) maps to
		// about (7.367x, 7.367y + 88.47). The widest x used, 139, lands near 1024.
		AffineTransform mat = new AffineTransform(7.194245e-3f, 0f, 0f, 
											7.194245e-3f, 0f, 6.6906475e-02f);
		g2d.transform(mat);
		mat = new AffineTransform(1024.0f, 0f, 0f, 1024f, 0f, 12288f);
		g2d.transform(mat);
		
		GeneralPath topLeft = new GeneralPath();
		topLeft.moveTo(24.2, 120.4);
		topLeft.lineTo(0.0, 78.5);
		topLeft.lineTo(45.3, 0.0);
		topLeft.lineTo(69.5, 41.9);
		topLeft.closePath();
		
		g2d.setPaint(isMonochrome() ? baseIconColor : new Color(895328));
		g2d.fill(topLeft);
		
		//topRight shape
		GeneralPath topRight = new GeneralPath();
		topRight.moveTo(24.2, 120.4);
		topRight.lineTo(48.4, 78.5);
		topRight.lineTo(139.0, 78.5);
		topRight.lineTo(114.8, 120.4);
		topRight.closePath();
		
		// The gradient's center, radius and focus are given in their own space and mapped into
		// path space by the last AffineTransform argument. RadialGradientPaint requires the
		// fractions to rise strictly within 0 to 1 and to match the colors one for one; here there
		// are four of each.
		g2d.setPaint(isMonochrome() ? color : new RadialGradientPaint(new Point2D.Double(-254.81979370117188,705.8358764648438), 82.9784F, new Point2D.Double(-254.81979370117188,705.8358764648438), new float[]{0.0f,0.65f,0.9099f, 1.0f}, 
				new Color[]{
						new Color(4425725), 
						new Color(3176688), 
						new Color(2847466), 
						new Color(2649830)}, MultipleGradientPaint.CycleMethod.NO_CYCLE, MultipleGradientPaint.ColorSpaceType.SRGB, new AffineTransform(2.827F, 1.6322F, -1.6322F, 2.827F, 2092.1199F, -1494.5786F)));
		g2d.fill(topRight);
		
		GeneralPath bottomTop = new GeneralPath();
		//bottomTop shape
		bottomTop.moveTo(139.0, 78.5);
		bottomTop.lineTo(90.6, 78.5);
		bottomTop.lineTo(45.3, 0.0);
		bottomTop.lineTo(93.7, 0.0);
		bottomTop.closePath();
		
		g2d.setPaint(isMonochrome() ? getDarkIconColor() : new RadialGradientPaint(new Point2D.Double(-254.81739807128906, 705.8369140625), 82.9730F, new Point2D.Double(-254.81739807128906, 705.8369140625), new float[]{0.0f,1.0f}, new Color[]{new Color(16765517), new Color(16171832)}, 
				MultipleGradientPaint.CycleMethod.NO_CYCLE, 
				MultipleGradientPaint.ColorSpaceType.SRGB, new AffineTransform(2.827F, 1.6322F, -1.6322F, 2.827F, 2092.1199F, -1494.5786F)));
		g2d.fill(bottomTop);

		//left shape
		GeneralPath left = new GeneralPath();
		left.moveTo(69.5, 78.5);
		left.lineTo(48.4, 78.5);
		left.lineTo(58.9, 60.2);
		left.lineTo(24.2, 120.4);
		left.closePath();
		
		g2d.setPaint(isMonochrome() ? color : new Color(2977757));
		g2d.fill(left);

		//right angle shape
		GeneralPath rightAngle = new GeneralPath();
		rightAngle.moveTo(90.6, 78.5);
		rightAngle.lineTo(139.0, 78.5);
		rightAngle.lineTo(80.1, 60.2);
		rightAngle.closePath();
		
		g2d.setPaint(isMonochrome() ? getDarkIconColor() : new Color(15055164));
		g2d.fill(rightAngle);
		
		//bottomLeft shape
		GeneralPath bottomLeft = new GeneralPath();
		// This triangle lies inside topLeft: (69.5, 41.9) and (45.3, 0.0) are corners of topLeft,
		// and (58.9, 60.2) sits on its edge. The triangle shows only because it is filled later.
		bottomLeft.moveTo(58.9, 60.2);
		bottomLeft.lineTo(69.5, 41.9);
		bottomLeft.lineTo(45.3, 0.0);
		bottomLeft.closePath();
		
		
		g2d.setPaint(isMonochrome() ? baseIconColor : new Color(826199));
		g2d.fill(bottomLeft);
		
		g2d.setTransform(stack.pop());

	}

}
