/*
 * Fills a rounded square in color, or in disabledIconColor when scaleImage is false, inside a
 * space scaled down tenfold. The caller's transform is saved before scaling and restored last.
 */
package com.solvalio.mb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class RoundedSquareIcon extends BaseIcon {
	public RoundedSquareIcon (int imageDim) {
		size = imageDim;
	}
	
	@Override
	protected void paintGlyph(Graphics2D g2d, boolean scaleImage) {
		LinkedList<AffineTransform> transformQ = new LinkedList<>();
		transformQ.push(g2d.getTransform());
		// The sides run from 1280 to 8960 with corner curves 640 long. After the 0.1 scale, the
		// square covers 128 to 896 units and its corners are rounded by about 64.
		g2d.transform(new AffineTransform(0.1f, 0.0f, 0.0f, 0.1f, 0.0f, 0.0f));
		GeneralPath shape = new GeneralPath();
		shape.moveTo(8320.0f, 1280.0f);
		shape.curveTo(8673.0f, 1280.0f, 8960.0f, 1567.0f, 8960.0f, 1920.0f);
		shape.lineTo(8960.0f, 8320.0f);
		shape.curveTo(8960.0f, 8673.0f, 8673.0f, 8960.0f, 8320.0f, 8960.0f);
		shape.lineTo(1920.0f, 8960.0f);
		shape.curveTo(1567.0f, 8960.0f, 1280.0f, 8673.0f, 1280.0f, 8320.0f);
		shape.lineTo(1280.0f, 1920.0f);
		shape.curveTo(1280.0f, 1567.0f, 1567.0f, 1280.0f, 1920.0f, 1280.0f);
		shape.closePath();
		g2d.setPaint(scaleImage ? color : disabledIconColor);
		g2d.fill(shape);
		g2d.setTransform(transformQ.pop());
	}
}
