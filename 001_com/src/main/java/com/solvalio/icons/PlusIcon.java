/*
 * Paints a plus sign on a 40-unit grid, scaled by 25.6 to 1024 units and filled in color or the
 * disabled colour. The transform is saved beforehand and restored afterwards.
 */
package com.solvalio.icons;

import com.solvalio.mb.icons.BaseIcon;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class PlusIcon extends BaseIcon {
	
	public PlusIcon(int size){
		this.size = size;
	}
	
	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();

		//*** Scale transform
		stack.push(g2d.getTransform());
		g2d.transform(new AffineTransform(25.6f, 0, 0, 25.6f, 0, 0));

		//*** Plus
		GeneralPath pathPlus = new GeneralPath();
		// A single outline traces both arms. Each arm is 4 units thick (18..22), spans 4..36 and
		// has curved end caps, which centres the cross at 20,20.
		pathPlus.moveTo(20, 36);
		pathPlus.curveTo(18.9, 36, 18, 35.55, 18, 35);
		pathPlus.lineTo(18, 22);
		pathPlus.lineTo(5, 22);
		pathPlus.curveTo(4.45, 22, 4, 21.1, 4, 20);
		pathPlus.curveTo(4, 18.9, 4.45, 18, 5, 18);
		pathPlus.lineTo(18, 18);
		pathPlus.lineTo(18, 5);
		pathPlus.curveTo(18, 4.45, 18.9, 4, 20, 4);
		pathPlus.curveTo(20.1, 4, 22, 4.45, 22, 5);
		pathPlus.lineTo(22, 18);
		pathPlus.lineTo(35, 18);
		pathPlus.curveTo(35.55, 18, 36, 18.9, 36, 20);
		pathPlus.curveTo(36, 20.1, 35.55, 22, 35, 22);
		pathPlus.lineTo(22, 22);
		pathPlus.lineTo(22, 35);
		pathPlus.curveTo(22, 35.55, 20.1, 36, 20, 36);
		pathPlus.closePath();
		g2d.setPaint(enabled ? color : disabledIconColor);
		g2d.fill(pathPlus);

		g2d.setTransform(stack.pop());
	}

}
