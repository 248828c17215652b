/*
 * Paints a square frame around eight horizontal bars of differing lengths. paintGlyph saves the
 * caller's transform and scales by 0.1. It fills the bars in color, then the frame in
 * baseIconColor, and restores the saved transform. The constructor only stores size in the
 * inherited field.
 */
package com.solvalio.pdfStudio.icons;

import com.solvalio.mb.icons.BaseIcon;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class GridIcon2 extends BaseIcon{
	
	public GridIcon2(int size) {
		this.size = size;
	}

	@Override
	protected void paintGlyph(Graphics2D g, boolean enabled) {
		// At 0.1 the glyph coordinates shrink tenfold, so the frame's far corner (8960, 9600)
		// lands at (896, 960) in the caller's space.
		AffineTransform move = new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0);

		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		// Restoring this saved transform at the end keeps the 0.1 scale from leaking into whatever
		// the caller paints next.
		transforms.push(g.getTransform());
		g.transform(move);

		// Each bar is a closed rectangle 640 units tall. All of them lie inside the frame's hole,
		// so bars and frame never overlap.
		GeneralPath shape = new GeneralPath();
		shape.moveTo(2560.0, 7680.0);
		shape.lineTo(4480.0, 7680.0);
		shape.lineTo(4480.0, 8320.0);
		shape.lineTo(2560.0, 8320.0);
		shape.lineTo(2560.0, 7680.0);
		shape.closePath();
		shape.moveTo(2560.0, 1920.0);
		shape.lineTo(4480.0, 1920.0);
		shape.lineTo(4480.0, 2560.0);
		shape.lineTo(2560.0, 2560.0);
		shape.lineTo(2560.0, 1920.0);
		shape.closePath();
		shape.moveTo(3840.0, 2880.0);
		shape.lineTo(6400.0, 2880.0);
		shape.lineTo(6400.0, 3520.0);
		shape.lineTo(3840.0, 3520.0);
		shape.lineTo(3840.0, 2880.0);
		shape.closePath();
		shape.moveTo(5120.0, 3840.0);
		shape.lineTo(7680.0, 3840.0);
		shape.lineTo(7680.0, 4480.0);
		shape.lineTo(5120.0, 4480.0);
		shape.lineTo(5120.0, 3840.0);
		shape.closePath();
		shape.moveTo(5120.0, 4800.0);
		shape.lineTo(7040.0, 4800.0);
		shape.lineTo(7040.0, 5440.0);
		shape.lineTo(5120.0, 5440.0);
		shape.lineTo(5120.0, 4800.0);
		shape.closePath();
		shape.moveTo(3840.0, 5760.0);
		shape.lineTo(5760.0, 5760.0);
		shape.lineTo(5760.0, 6400.0);
		shape.lineTo(3840.0, 6400.0);
		shape.lineTo(3840.0, 5760.0);
		shape.closePath();
		shape.moveTo(3840.0, 6720.0);
		shape.lineTo(6400.0, 6720.0);
		shape.lineTo(6400.0, 7360.0);
		shape.lineTo(3840.0, 7360.0);
		shape.lineTo(3840.0, 6720.0);
		shape.closePath();
		shape.moveTo(6720.0, 6720.0);
		shape.lineTo(7680.0, 6720.0);
		shape.lineTo(7680.0, 7360.0);
		shape.lineTo(6720.0, 7360.0);
		shape.lineTo(6720.0, 6720.0);
		shape.closePath();
		
		g.setPaint(color);
		g.fill(shape);
		
		GeneralPath shape1 = new GeneralPath();

		// The outer rectangle runs one way round and the inner one the other way. Under
		// GeneralPath's default non-zero winding rule the inner area is therefore a hole, which
		// leaves a border 640 units wide on every side.
		shape1.moveTo(8960.0, 640.0);
		shape1.lineTo(1280.0, 640.0);
		shape1.lineTo(1280.0, 9600.0);
		shape1.lineTo(8960.0, 9600.0);
		shape1.lineTo(8960.0, 640.0);
		shape1.closePath();
		shape1.moveTo(8320.0, 1280.0);
		shape1.lineTo(8320.0, 8960.0);
		shape1.lineTo(1920.0, 8960.0);
		shape1.lineTo(1920.0, 1280.0);
		shape1.lineTo(8320.0, 1280.0);
		shape1.closePath();
		

		g.setPaint(baseIconColor);
		g.fill(shape1);
		
		g.setTransform(transforms.pop());
	}
}
