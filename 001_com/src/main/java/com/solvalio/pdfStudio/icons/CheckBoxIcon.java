/*
 * Paints a checkbox glyph, a rounded square frame with a check mark inside, through the inherited
 * paintGlyph hook, on a 40-unit grid scaled by 25.6. When enabled the frame takes baseIconColor
 * and the check takes color; when disabled both take disabledIconColor. The caller's transform is
 * saved first and put back last, so the scaling stays inside this call.
 */
package com.solvalio.pdfStudio.icons;

import com.solvalio.mb.icons.BaseIcon;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class CheckBoxIcon extends BaseIcon {
	
	/**
	 * Only the size is stored here; the colours come from inherited fields read each time the
	 * glyph is painted.
	 */
	public CheckBoxIcon(int iSize){
		this.size = iSize;
	}
	
	@Override
	protected void paintGlyph(Graphics2D g2d, boolean bEnabled) {
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		transforms.push(g2d.getTransform());
	
		// Coordinates run from 5 to 35, so at a scale of 25.6 the box spans 128 to 896 units.
		g2d.transform(new AffineTransform(25.6f, 0f, 0f, 25.6f, 0f, 0f));
		
		// Drawing the box
		GeneralPath gp = new GeneralPath();
		gp.moveTo(32, 35);
		gp.lineTo(8, 35);
		gp.curveTo(6.35, 35, 5, 33.65, 5, 32);
		gp.lineTo(5, 8);
		gp.curveTo(5, 6.35, 6.35, 5, 8, 5);
		gp.lineTo(32, 5);
		gp.curveTo(33.65, 5, 35, 6.35, 35, 8);
		gp.lineTo(35, 32);
		gp.curveTo(35, 33.65, 33.65, 35, 32, 35);
		gp.closePath();
		// The inner square (7 to 33) is traced the opposite way round from the outer one (5 to
		// 35). Under the default non-zero winding rule it therefore cuts a hole and leaves a frame
		// 2 units wide.
		gp.moveTo(8, 7);
		gp.curveTo(7.45, 7, 7, 7.45, 7, 8);
		gp.lineTo(7, 32);
		gp.curveTo(7, 32.55, 7.45, 33, 8, 33);
		gp.lineTo(32, 33);
		gp.curveTo(32.55, 33, 33, 32.55, 33, 32);
		gp.lineTo(33, 8);
		gp.curveTo(33, 7.45, 32.55, 7, 32, 7);
		gp.lineTo(8, 7);
		gp.closePath();
		
		g2d.setPaint(bEnabled ? baseIconColor : disabledIconColor);
		g2d.fill(gp);
		
		// Drawing the Check
		gp = new GeneralPath();
		gp.moveTo(17.31, 25.85);
		gp.curveTo(17.05, 25.85, 16.8, 25.75, 16.6, 25.56);
		gp.lineTo(12.290001, 21.25);
		gp.curveTo(11.900001, 20.86, 11.900001, 20.23, 12.290001, 19.84);
		gp.curveTo(12.680001, 19.45, 13.310001, 19.45, 13.700001, 19.84);
		gp.lineTo(17.300001, 23.44);
		gp.lineTo(26.29, 14.460001);
		gp.curveTo(26.68, 14.070001, 27.310001, 14.070001, 27.7, 14.460001);
		gp.curveTo(28.09, 14.850001, 28.09, 15.480001, 27.7, 15.870001);
		gp.lineTo(18.010002, 25.560001);
		gp.curveTo(17.810001, 25.760002, 17.560001, 25.850002, 17.300003, 25.850002);
		gp.closePath();
		
		g2d.setPaint(bEnabled ? color : disabledIconColor);
		g2d.fill(gp);

		g2d.setTransform(transforms.pop());
	}
}
