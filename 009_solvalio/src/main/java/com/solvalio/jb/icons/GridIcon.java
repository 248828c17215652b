package com.solvalio.jb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class GridIcon extends IconBase
{
	public GridIcon(int size)
	{
		this.size = size;
	}

	@Override
	protected void paint(Graphics2D g2d, boolean selected)
	{
		LinkedList<AffineTransform> transfStack = new LinkedList<AffineTransform>();
		transfStack.push(g2d.getTransform());
		g2d.transform(new AffineTransform((float) 0.1, 0, 0, (float) 0.1, 0, 0));

		transfStack.push(g2d.getTransform());
		// Shifts y by -6.72e-5 in the scaled space; this second push is why the end needs two
		// pops.
		g2d.transform(new AffineTransform((float)1, 0, 0, (float)1, 0, (float)-6.72e-5));
		
		GeneralPath path = new GeneralPath();
		// The fourth corner is at y 8738.555 rather than 8746.67, so the block is not quite
		// square. It overlaps the inner part of the border strips at 1280 to 1920, which share its
		// paint.
		path.moveTo(1493.33, 1493.33);
		path.lineTo(8746.66, 1493.33);
		path.lineTo(8746.66, 8746.67);

		path.lineTo(1493.3203, 8738.555);

		path.closePath();
		
		g2d.setPaint(selected ? highlightColor : normalColor);
		g2d.fill(path);

		path = new GeneralPath();
		// Sixteen subpaths make the border. There are 640-unit corner squares at 1280 and 8320,
		// and three 1280-unit dashes per side starting at 2560, 4480 and 6400. This leaves
		// 640-unit gaps, such as 1920 to 2560.
		path.moveTo(1280,1280);
		path.lineTo(1920,1280);
		path.lineTo(1920,1920);
		path.lineTo(1280,1920);
		path.closePath();

		path.moveTo(8320,1280);
		path.lineTo(8960,1280);
		path.lineTo(8960,1920);
		path.lineTo(8320,1920);
		path.closePath();

		path.moveTo(8320,8320);
		path.lineTo(8960,8320);
		path.lineTo(8960,8960);
		path.lineTo(8320,8960);
		path.closePath();

		path.moveTo(6400,8960);
		path.lineTo(7680,8960);
		path.lineTo(7680,8320);
		path.lineTo(6400,8320);
		path.closePath();
		
		path.moveTo(4480,8960);
		path.lineTo(5760,8960);
		path.lineTo(5760,8320);
		path.lineTo(4480,8320);
		path.closePath();
		
		path.moveTo(2560,8960);
		path.lineTo(3840,8960);
		path.lineTo(3840,8320);
		path.lineTo(2560,8320);
		path.closePath();

		path.moveTo(1280,8320);
		path.lineTo(1920,8320);
		path.lineTo(1920,8960);
		path.lineTo(1280,8960);
		path.closePath();
		
		path.moveTo(6400,1920);
		path.lineTo(7680,1920);
		path.lineTo(7680,1280);
		path.lineTo(6400,1280);
		path.closePath();
		
		path.moveTo(4480,1920);
		path.lineTo(5760,1920);
		path.lineTo(5760,1280);
		path.lineTo(4480,1280);
		path.closePath();
		
		path.moveTo(8320,4480);
		path.lineTo(8960,4480);
		path.lineTo(8960,5760);
		path.lineTo(8320,5760);
		path.closePath();

		path.moveTo(8320,2560);
		path.lineTo(8960,2560);
		path.lineTo(8960,3840);
		path.lineTo(8320,3840);
		path.closePath();

		path.moveTo(8320,6400);
		path.lineTo(8960,6400);
		path.lineTo(8960,7680);
		path.lineTo(8320,7680);
		path.closePath();
		
		path.moveTo(1280,4480);
		path.lineTo(1920,4480);
		path.lineTo(1920,5760);
		path.lineTo(1280,5760);
		path.closePath();
		
		path.moveTo(2560,1920);
		path.lineTo(3840,1920);
		path.lineTo(3840,1280);
		path.lineTo(2560,1280);
		path.closePath();

		path.moveTo(1280,2560);
		path.lineTo(1920,2560);
		path.lineTo(1920,3840);
		path.lineTo(1280,3840);
		path.closePath();

		path.moveTo(1280,6400);
		path.lineTo(1920,6400);
		path.lineTo(1920,7680);
		path.lineTo(1280,7680);
		path.closePath();

		g2d.setPaint(selected ? highlightColor : normalColor);
		g2d.fill(path);
		
		// The first pop sets the scaled transform and the second sets the one from before paint,
		// leaving the stack empty.
		g2d.setTransform(transfStack.pop());
		g2d.setTransform(transfStack.pop());
	}
}
