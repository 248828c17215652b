package com.solvalio.jb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class FolderIcon extends IconBase
{
	public FolderIcon(int size)
	{
		this.size = size;
	}

	@Override
	protected void paint(Graphics2D g2d, boolean selected)
	{
		LinkedList<AffineTransform> transfStack = new LinkedList<AffineTransform>();
		transfStack.push(g2d.getTransform());
		g2d.transform(new AffineTransform((float) 0.1, 0, 0, (float) 0.1, 0, 0));
		
		GeneralPath path = new GeneralPath();
		// Outer corners have radius 640. The top notch spans x 2560 to 7680 down to y 5120, and
		// the bottom notch spans x 3840 to 7680 up to y 6400.
		path.moveTo(1920, 1280);
		path.lineTo(2560, 1280);
		path.lineTo(2560, 4480);
		path.curveTo(2560,4833,2847,5120,3200,5120);
		path.lineTo(7040,5120);
		path.curveTo(7393,5120,7680,4833,7680,4480);
		path.lineTo(7680, 1280);
		path.lineTo(8320,1280);
		path.curveTo(8673,1280,8960,1567,8960,1920);
		path.lineTo(8960,8320);
		path.curveTo(8960,8673,8673,8960,8320,8960);
		path.lineTo(7680,8960);
		path.lineTo(7680, 6720);
		path.curveTo(7680,6544,7536,6400,7360,6400);
		path.lineTo(4160,6400);
		path.curveTo(3984,6400,3840,6544,3840,6720);
		path.lineTo(3840,8960);
		path.lineTo(1920,8960);
		path.curveTo(1567,8960,1280,8673,1280,8320);
		path.lineTo(1280,1920);
		path.curveTo(1280,1567,1567,1280,1920,1280);
		path.closePath();
		
		// The block lies inside the bottom notch, outside the outline, so it fills as a separate
		// piece whatever its winding.
		path.moveTo(5760,6720);
		path.lineTo(7040,6720);
		path.lineTo(7040,8640);
		path.lineTo(5760,8640);
		path.lineTo(5760,6720);
		path.closePath();

		g2d.setPaint(selected ? selectedColor : normalColor);
		g2d.fill(path);
		
		path = new GeneralPath();
		// A strip 4480 by 640 sits inside the top notch, 320 in from each side.
		path.moveTo(2880,1280);
		path.lineTo(7360,1280);
		path.lineTo(7360,1920);
		path.lineTo(2880,1920);
		path.closePath();
		
		g2d.setPaint(selected ? highlightColor : normalColor);
		g2d.fill(path);
		
		g2d.setTransform(transfStack.pop());
	}
}
