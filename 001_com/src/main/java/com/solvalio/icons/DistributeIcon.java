/*
 * Paints four rounded bars, a tall pair and a short pair, split in half by a horizontal centre
 * line on a 40-unit grid scaled by 25.6. The bars are filled in baseIconColor, then the line in
 * color, or both in disabledIconColor when disabled. The caller's transform is restored
 * afterwards.
 */
package com.solvalio.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;

public class DistributeIcon extends BaseIcon {

	/**
	 * Class constructor
	 * @param iconSize specifies the icon's height/width.
	 */
	public DistributeIcon(int iconSize) {
		this.size = iconSize;
	}
	
	@Override
	protected void paintGlyph(Graphics2D g, boolean enabled) {
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		transforms.push(g.getTransform());
		
		g.transform(new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f));
		
		GeneralPath p0 = new GeneralPath();

		// Each bar is cut into an upper and a lower half that stop at y 19 and restart at y 21,
		// leaving exactly the 2-unit band the centre line fills. The x 24 to 29 bar spans y 6.5 to
		// 33.5, 13.5 units each side of y 20. The x 11 to 16 bar spans y 12 to 28, 8 units each
		// side.
		p0.moveTo(29.0, 7.5);
		p0.lineTo(29.0, 19.0);
		p0.lineTo(24.0, 19.0);
		p0.lineTo(24.0, 7.5);
		p0.curveTo(24.0, 6.95, 24.45, 6.5, 25.0, 6.5);
		p0.lineTo(28.0, 6.5);
		p0.curveTo(28.550, 6.5, 29.0, 6.95, 29.0, 7.5);
		p0.closePath();
		p0.moveTo(24.0, 32.5);
		p0.curveTo(24.0, 33.05, 24.45, 33.5, 25.0, 33.5);
		p0.lineTo(28.0, 33.5);
		p0.curveTo(28.550, 33.5, 29.0, 33.05, 29.0, 32.5);
		p0.lineTo(29.0, 21.0);
		p0.lineTo(24.0, 21.0);
		p0.lineTo(24.0, 32.5);
		p0.closePath();
		p0.moveTo(15.0, 12.0);
		p0.lineTo(12.0, 12.0);
		p0.curveTo(11.45, 12.0, 11.0, 12.45, 11.0, 13.0);
		p0.lineTo(11.0, 19.0);
		p0.lineTo(16.0, 19.0);
		p0.lineTo(16.0, 13.0);
		p0.curveTo(16.0, 12.45, 15.55, 12.0, 15.0, 12.0);
		p0.closePath();
		p0.moveTo(11.0, 27.0);
		p0.curveTo(11.0, 27.550, 11.45, 28.0, 12.0, 28.0);
		p0.lineTo(15.0, 28.0);
		p0.curveTo(15.55, 28.0, 16.0, 27.55, 16.0, 27.0);
		p0.lineTo(16.0, 21.0);
		p0.lineTo(11.0, 21.0);
		p0.lineTo(11.0, 27.0);
		p0.closePath();
		
		g.setPaint(enabled ? baseIconColor : disabledIconColor);
		g.fill(p0);
		
		GeneralPath p1 = new GeneralPath();

		// The centre line runs from x 2 to 38 over y 19 to 21 and is drawn after the bars.
		p1.moveTo(38.0, 20.0);
		p1.curveTo(38.0, 20.550, 37.55, 21.0, 37.0, 21.0);
		p1.lineTo(3.0, 21.0);
		p1.curveTo(2.45, 21.0, 2.0, 20.550, 2.0, 20.0);
		p1.curveTo(2.0, 19.45, 2.45, 19.0, 3.0, 19.0);
		p1.lineTo(37.0, 19.0);
		p1.curveTo(37.550, 19.0, 38.0, 19.450, 38.0, 20.0);
		p1.closePath();
		
		g.setPaint(enabled ? color : disabledIconColor);
		g.fill(p1);
		
		// Restores the caller's transform so later painting is not scaled by 25.6.
		g.setTransform(transforms.pop());
	}

}
