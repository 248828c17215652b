/*
 * Paints a glyph of a bar above a framed box into the given Graphics2D. Coordinates are in the
 * thousands and are scaled by 0.1 during the call. The bar uses the inherited color field and the
 * box uses a fixed Color; neither depends on enabled. The caller's transform is saved and restored
 * around the fills.
 */
package com.solvalio.pdfStudio.icons;

import com.solvalio.mb.icons.BaseIcon;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class DrawerIcon extends BaseIcon {
	/**
	 * Create new instance of DrawerIcon
	 * @param size Size of icon
	 */
	public DrawerIcon(int size){
		this.size = size;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		transforms.push(g2d.getTransform());
		
		// Scale the glyph coordinates to the icon's drawing space.
		AffineTransform at = new AffineTransform(.1f, 0, 0, .1f, 0, 0);
		
		// Scaled by 0.1 onto the current transform, so x 7680 maps to 768 and the bar spans 256 to
		// 768.
		g2d.transform(at);
		
		GeneralPath shape = new GeneralPath();
		
		// Bar with rounded ends from y 7040 to 8320, below the box.
		shape.moveTo(2880.0,7040.0);
		shape.lineTo(7360.0,7040.0);
		shape.curveTo(7685.293,7040.0,7680.0,7184.0,7680.0,7360.0);
		
		shape.lineTo(7680.0,8000.0);
		shape.curveTo(7680.0,8178.7666,7680.481,8320.0,7360.0,8320.0);
		
		shape.lineTo(2880.0,8320.0);
		shape.curveTo(2553.1028,8320.0,2560.0,8176.0,2560.0,8000.0);
		
		shape.lineTo(2560.0,7360.0);
		shape.curveTo(2560.0,7184.0,2557.9148,7040.0,2880.0,7040.0);
		
		shape.closePath();
		g2d.setPaint(color);
		g2d.fill(shape);
		
		// Box outline. The inner rectangle is wound opposite to the outer, so the non-zero rule
		// leaves a border 320 units wide, which is 32 after scaling.
		shape = new GeneralPath();
		shape.moveTo(2560.0,1920.0);
		shape.lineTo(7680.0,1920.0);
		shape.lineTo(7680.0,6400.0);
		shape.lineTo(2560.0,6400.0);
		shape.closePath();
		shape.moveTo(2880.0,2240.0);
		shape.lineTo(2880.0,6080.0);
		shape.lineTo(7360.0,6080.0);
		shape.lineTo(7360.0,2240.0);
		shape.closePath();
		// new Color(int) builds an opaque colour from packed RGB bits.
		g2d.setPaint(new Color(11776947));
		g2d.fill(shape);
		
		// Reset the transform
		g2d.setTransform(transforms.pop());
	}
}
