/*
 * Fills two shapes in a coordinate space scaled by 0.1, so path values from 640 to 9600 land
 * between 64 and 960. The first shape uses baseIconColor and the second uses the instance colour,
 * and each is replaced by disabledIconColor when the icon is disabled. The caller's transform is
 * saved first and restored after both fills.
 */
package com.solvalio.icons;

import com.solvalio.mb.icons.BaseIcon;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class PaintIcon extends BaseIcon {

	public PaintIcon(int size){
		this.size = size;
	}
	
	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		transforms.push(g2d.getTransform());

		g2d.transform(new AffineTransform(.10f, 0, 0, .10f, 0, 0));

		GeneralPath shape = new GeneralPath();
		shape.moveTo(640,7040);
		shape.lineTo(2899,640);
		shape.lineTo(4262,640);
		shape.lineTo(6097,5262);
		shape.lineTo(5196,6446);
		shape.lineTo(4923,5760);
		shape.lineTo(2447,5760);
		shape.lineTo(1995,7040);
		shape.lineTo(640,7040);
		shape.closePath();
		// This triangle winds opposite to the outer polygon, so the non-zero rule cuts it out of
		// the first shape as a hole.
		shape.moveTo(4415,4480);
		shape.lineTo(3612,2458);
		shape.lineTo(2898,4480);
		shape.lineTo(4415,4480);
		shape.closePath();
		
		g2d.setPaint(enabled ? baseIconColor : disabledIconColor);
		g2d.fill(shape);
        
		// The second shape holds two contours. One is a triangle with corners at (5948,7040),
		// (7680,7040) and (7680,4767); the other is a larger outline reaching down to y 9600.
		shape = new GeneralPath();
		shape.moveTo(5948,7040);
		shape.lineTo(7680,7040);
		shape.lineTo(7680,4767);
		shape.lineTo(5948,7040);
		shape.closePath();
		shape.moveTo(7360,8960);
		// This is a zero-length segment, so it adds nothing to the filled area.
		shape.lineTo(7360,8960);
		shape.curveTo(7536,8960,7680,8816,7680,8640);
		shape.lineTo(7680,7680);
		shape.lineTo(5460,7680);
		shape.lineTo(4827,8511);
		shape.curveTo(4767,8590,4747,8682,4770,8779);
		shape.curveTo(4793,8875,4852,8949,4940,8993);
		shape.curveTo(5047,9045,5120,9154,5120,9280);
		shape.lineTo(5120,9600);
		shape.lineTo(2880,9600);
		shape.lineTo(2880,9280);
		shape.curveTo(2880,9104,3024,8960,3200,8960);
		shape.lineTo(3524,8960);
		shape.curveTo(3627,8960,3716,8916,3778,8834);
		shape.lineTo(7975,3326);
		shape.curveTo(8038,3244,8126,3200,8230,3200);
		shape.lineTo(8640,3200);
		shape.curveTo(8816,3200,8960,3344,8960,3520);
		shape.lineTo(8960,8640);
		shape.curveTo(8960,8816,9104,8960,9280,8960);
		shape.lineTo(9280,8960);
		shape.curveTo(9456,8960,9600,9104,9600,9280);
		shape.lineTo(9600,9600);
		shape.lineTo(7040,9600);
		shape.lineTo(7040,9280);
		shape.curveTo(7040,9104,7184,8960,7360,8960);
		shape.closePath();
		
		g2d.setPaint(enabled ? color : disabledIconColor);
		g2d.fill(shape);

		
		g2d.setTransform(transforms.pop());
	}

}
