/*
 * Fills two shapes scaled by 25.6. First comes a thin vertical bar in the instance colour, then
 * two rounded horizontal bars in baseIconColor. Each falls back to disabledIconColor when the icon
 * is disabled, and the incoming transform is restored after both fills.
 */
package com.solvalio.icons;

import com.solvalio.mb.icons.BaseIcon;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class PageLinesIcon extends BaseIcon{
	public PageLinesIcon(int size){
		this.size= size;
	}
	
	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		transforms.push(g2d.getTransform());

		g2d.transform(new AffineTransform(25.6f, 0, 0, 25.6f, 0, 0));
		
		GeneralPath shape = new GeneralPath();
		// The bar spans x 3 to 5 and y 2 to 38, with rounded ends.
		shape.moveTo(4,38);
		shape.curveTo(3.45,38,3,37.55,3,37.0);
		shape.lineTo(3,3);
		shape.curveTo(3,2.45,3.45,2,4,2);
		shape.curveTo(4.55,2,5,2.45,5,3);
		shape.lineTo(5,37.0);
		shape.curveTo(5,37.55,4.55,38,4,38);
		shape.closePath();
		g2d.setPaint(enabled ? color : disabledIconColor);
		g2d.fill(shape);
		
		shape = new GeneralPath();
		// Holds two separate contours: a bar from x 9 to 36 at y 11 to 16, and a shorter one from
		// x 9 to 25 at y 24 to 29.
		shape.moveTo(35,16);
		shape.lineTo(10,16);
		shape.curveTo(9.45,16,9,15.55,9,15.0);
		shape.lineTo(9,12);
		shape.curveTo(9,11.45,9.45,11,10,11);
		shape.lineTo(35,11);
		shape.curveTo(35.55,11,36,11.45,36,12);
		shape.lineTo(36,15.0);
		shape.curveTo(36,15.55,35.55,16,35,16);
		shape.closePath();
		shape.moveTo(25,28);
		shape.lineTo(25,25);
		shape.curveTo(25,24.45,24.55,24,24,24);
		shape.lineTo(10,24);
		shape.curveTo(9.45,24,9,24.45,9,25);
		shape.lineTo(9,28);
		shape.curveTo(9,28.55,9.45,29,10,29);
		shape.lineTo(24,29);
		shape.curveTo(24.55,29,25,28.55,25,28);
		shape.closePath();
		g2d.setPaint(enabled ? baseIconColor : disabledIconColor);
		g2d.fill(shape);
			
		g2d.setTransform(transforms.pop());
	}
}
