/*
 * Fills three full-width horizontal bands from x 4 to 36. The top one (y 4 to 9) is in color and
 * the two below (y 13 to 21 and 25 to 36) are in baseIconColor, with both falling back to
 * disabledIconColor when not highlighted. The size is stored unchanged.
 */
package com.solvalio.icons;

import com.solvalio.mb.icons.BaseIcon;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;

public class StackIcon extends BaseIcon {
	
	public StackIcon(int size) {
		this.size = size;
	}

	@Override
	protected void paintGlyph(Graphics2D g2, boolean highlighted) {
		// Antialiasing is switched off before drawing and is not restored; only the transform is
		// put back at the end.
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		
		LinkedList<AffineTransform> transforms = new LinkedList<>();
		transforms.push(g2.getTransform());
		
		g2.transform(new AffineTransform(25.6f, 0, 0, 25.6f, 0, 0));
		
		g2.setPaint(highlighted ? color : disabledIconColor);
		g2.fill(new Rectangle2D.Double(4, 4.000, 32, 5));
		
		GeneralPath path1 = new GeneralPath();
		path1.moveTo(36f, 21f);
		path1.lineTo(4f, 21f);
		path1.lineTo(4f, 13f);
		path1.lineTo(36f, 13f);
		path1.lineTo(36f, 21f);
		path1.closePath();
		path1.moveTo(36f, 25f);
		path1.lineTo(4f, 25f);
		path1.lineTo(4f, 36f);
		path1.lineTo(36f, 36f);
		path1.lineTo(36f, 25f);
		path1.closePath();
		g2.setPaint(highlighted ? baseIconColor : disabledIconColor);
		g2.fill(path1);
		
		g2.setTransform(transforms.pop());
	}
}
