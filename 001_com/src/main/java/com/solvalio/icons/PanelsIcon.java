/*
 * Paints a framed label on a 20-unit grid, scaled by 51.2 so the grid spans 1024 units. paintGlyph
 * fills four corner brackets, each 1 unit thick with a rounded outer corner, in color. It then
 * switches to baseIconColor for the letter shapes T, X and T, placed inside the frame between y
 * 7.89 and 12.11. The transform saved before scaling is restored at the end.
 */
package com.solvalio.icons;

import com.solvalio.mb.icons.BaseIcon;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class PanelsIcon extends BaseIcon {

	public PanelsIcon(int size){
		this.size = size;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();

		//*** Scale transform
		stack.push(g2d.getTransform());
		g2d.transform(new AffineTransform(51.2f, 0, 0, 51.2f, 0, 0));

		//*** Border
		GeneralPath pathBorder = new GeneralPath();
		// The bottom-right, top-right and bottom-left brackets share one path. Each arm runs 6
		// units along an edge; for example, the first runs along the bottom from x 12 to 18.
		pathBorder.moveTo(17, 17);
		pathBorder.lineTo(12, 17);
		pathBorder.lineTo(12, 18);
		pathBorder.lineTo(17, 18);
		pathBorder.curveTo(17.55, 18, 18, 17.55, 18, 17);
		pathBorder.lineTo(18, 12);
		pathBorder.lineTo(17, 12);
		pathBorder.lineTo(17, 17);
		pathBorder.closePath();
		pathBorder.moveTo(17, 2);
		pathBorder.lineTo(12, 2);
		pathBorder.lineTo(12, 3);
		pathBorder.lineTo(17, 3);
		pathBorder.lineTo(17, 8);
		pathBorder.lineTo(18, 8);
		pathBorder.lineTo(18, 3);
		pathBorder.curveTo(18, 2.45, 17.55, 2, 17, 2);
		pathBorder.closePath();
		pathBorder.moveTo(3, 12);
		pathBorder.lineTo(2, 12);
		pathBorder.lineTo(2, 17);
		pathBorder.curveTo(2, 17.55, 2.45, 18, 3, 18);
		pathBorder.lineTo(8, 18);
		pathBorder.lineTo(8, 17);
		pathBorder.lineTo(3, 17);
		pathBorder.lineTo(3, 12);
		pathBorder.closePath();
		g2d.setPaint(enabled ? color : disabledIconColor);
		g2d.fill(pathBorder);
		
		//*** Top left corner
		GeneralPath pathLeft = new GeneralPath();
		pathLeft.moveTo(8, 2);
		pathLeft.lineTo(8, 3);
		pathLeft.lineTo(3, 3);
		pathLeft.lineTo(3, 8);
		pathLeft.lineTo(2, 8);
		pathLeft.lineTo(2, 3);
		pathLeft.curveTo(2, 2.45, 2.45, 2, 3, 2);
		pathLeft.lineTo(8, 2);
		pathLeft.closePath();
		g2d.fill(pathLeft);
		
		//*** "T"
		GeneralPath pathS = new GeneralPath();
		// The letters sit side by side: T at x 3.79..7.27, X at 7.98..12.01 and T at 12.75..16.23,
		// all inside the brackets' 2..18 span.
		pathS.moveTo(5.04, 8.79);
		pathS.lineTo(3.79, 8.79);
		pathS.lineTo(3.79, 7.89);
		pathS.lineTo(7.27, 7.89);
		pathS.lineTo(7.27, 8.79);
		pathS.lineTo(6.02, 8.79);
		pathS.lineTo(6.02, 12.11);
		pathS.lineTo(5.04, 12.11);
		pathS.lineTo(5.04, 8.79);
		pathS.closePath();
		// From here on every fill uses baseIconColor, or the disabled colour, which sets the
		// letters apart from the frame.
		g2d.setPaint(enabled ? baseIconColor : disabledIconColor); 
		g2d.fill(pathS);
		
		//*** "X"
		GeneralPath pathW = new GeneralPath();
		pathW.moveTo(9.3, 9.98);
		pathW.lineTo(7.98, 7.8899994);
		pathW.lineTo(9.14, 7.8899994);
		pathW.lineTo(9.900001, 9.15);
		pathW.lineTo(9.940001, 9.549999);
		pathW.lineTo(10.05, 9.549999);
		pathW.lineTo(10.09, 9.15);
		pathW.lineTo(10.860001, 7.8899994);
		pathW.lineTo(12.01, 7.8899994);
		pathW.lineTo(10.700001, 9.98);
		pathW.lineTo(12.01, 12.11);
		pathW.lineTo(10.85, 12.11);
		pathW.lineTo(10.1, 10.82);
		pathW.lineTo(10.06, 10.42);
		pathW.lineTo(9.950001, 10.42);
		pathW.lineTo(9.910001, 10.82);
		pathW.lineTo(9.160001, 12.11);
		pathW.lineTo(7.9900007, 12.11);
		pathW.lineTo(9.31, 9.98);
		pathW.closePath();
		g2d.fill(pathW);
		
		//*** "T"
		GeneralPath pathE = new GeneralPath();
		pathE.moveTo(14, 8.79);
		pathE.lineTo(12.75, 8.79);
		pathE.lineTo(12.75, 7.89);
		pathE.lineTo(16.23, 7.89);
		pathE.lineTo(16.23, 8.79);
		pathE.lineTo(14.98, 8.79);
		pathE.lineTo(14.98, 12.11);
		pathE.lineTo(14, 12.11);
		pathE.lineTo(14, 8.79);
		pathE.closePath();
		g2d.fill(pathE);
		
		g2d.setTransform(stack.pop());
	}

}
