/*
 * Paints a window icon whose content area is split by a divider, horizontal or vertical as chosen
 * at construction. getCacheKey gives the horizontal variant its own key. paintGlyph fills the
 * divider in color and then the frame in baseIconColor, switching both to disabledIconColor when
 * bEnabled is false, under a scale of 25.6 that is undone at the end.
 */
package com.solvalio.mb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;

public class SplitIcon extends BaseIcon {
	private boolean	bHoriz = false;
	
	public SplitIcon(int iSize, boolean bHoriz) {
		this.size = iSize;
		this.bHoriz = bHoriz;
	}

	@Override
	public String getCacheKey() {
		// String.replace swaps every "Vert" in the inherited key for "Horiz". If that key holds no
		// "Vert", both orientations share one key.
		return bHoriz ? super.getCacheKey().replace("Vert", "Horiz") : super.getCacheKey();
	}
	
	@Override
	protected void paintGlyph(Graphics2D g2d, boolean bEnabled) {
		LinkedList<AffineTransform> llTr = new LinkedList<AffineTransform>();
		llTr.push(g2d.getTransform());

		g2d.transform(new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f));
		
		g2d.setPaint(bEnabled ? color : disabledIconColor);
		// The horizontal bar spans x 4 to 36 at y 22.5 to 24.5, and the vertical bar spans x 19 to
		// 21 from y 12 to 35. Both lie inside the frame's content opening, so the frame fill below
		// does not cover them.
		g2d.fill(bHoriz ? new Rectangle2D.Double(4.0f, 22.5f, 32.0f, 2.0f) : new Rectangle2D.Double(19.0f, 12.0f, 2.0f, 23.0f));	
		
		GeneralPath gp = new GeneralPath();
		// Outer rounded rectangle from (2, 3) to (38, 37). The next two subpaths, the content area
		// 4 to 36 by 12 to 35 and the title strip 4 to 36 by 5 to 10, run the opposite way. The
		// default non-zero winding fill therefore leaves them open and paints a 2-unit border plus
		// a bar between y 10 and 12.
		gp.moveTo(35.0, 3.0);
		gp.lineTo(5.0, 3.0);
		gp.curveTo(3.35, 3.0, 2.0, 4.35, 2.0, 6.0);
		gp.lineTo(2.0, 34.0);
		gp.curveTo(2.0, 35.65, 3.35, 37.0, 5.0, 37.0);
		gp.lineTo(35.0, 37.0);
		gp.curveTo(36.65, 37.0, 38.0, 35.65, 38.0, 34.0);
		gp.lineTo(38.0, 6.0);
		gp.curveTo(38.0, 4.35, 36.65, 3.0, 35.0, 3.0);
		gp.closePath();
		gp.moveTo(36.0, 34.0);
		gp.curveTo(36.0, 34.55, 35.55, 35.0, 35.0, 35.0);
		gp.lineTo(5.0, 35.0);
		gp.curveTo(4.45, 35.0, 4.0, 34.55, 4.0, 34.0);
		gp.lineTo(4.0, 12.0);
		gp.lineTo(36.0, 12.0);
		gp.lineTo(36.0, 34.0);
		gp.closePath();
		gp.moveTo(36.0, 10.0);
		gp.lineTo(4.0, 10.0);
		gp.lineTo(4.0, 6.0);
		gp.curveTo(4.0, 5.45, 4.45, 5.0, 5.0, 5.0);
		gp.lineTo(35.0, 5.0);
		gp.curveTo(35.55, 5.0, 36.0, 5.45, 36.0, 6.0);
		gp.lineTo(36.0, 10.0);
		gp.closePath();
		
		g2d.setPaint(bEnabled ? baseIconColor : disabledIconColor);
		g2d.fill(gp);
		
		g2d.setTransform(llTr.pop());
	}
}
