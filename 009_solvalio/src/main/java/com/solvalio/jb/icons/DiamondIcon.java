package com.solvalio.jb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class DiamondIcon extends IconBase
{
	private boolean plus = false;

	public DiamondIcon(int size)
	{
		this.size = size;
	}

	public DiamondIcon(int size, boolean plus)
	{
		this.size = size;
		this.plus = plus;
	}

	@Override
	public String getName()
	{
		// The suffix gives the plus and plain variants different names from the same base name.
		return super.getName() + (plus ? "Plus" : "");
	}

	@Override
	protected void paint(Graphics2D g2d, boolean selected)
	{
		LinkedList<AffineTransform> transfStack = new LinkedList<AffineTransform>();
		transfStack.push(g2d.getTransform());
		g2d.transform(new AffineTransform((float) 0.1, 0, 0, (float) 0.1, 0, 0));
		
		GeneralPath path = new GeneralPath();
		path.moveTo(1280,4635);
		path.lineTo(1280,1920);
		path.curveTo(1280,1568,1568,1280,1920,1280);
		path.lineTo(4635,1280);
		path.curveTo(4812,1280,4963,1343,5088,1467);
		path.lineTo(8973,5353);
		path.curveTo(9223,5602,9223,6009,8973,6258);
		path.lineTo(6258,8973);
		path.curveTo(6009,9223,5602,9223,5353,8973);
		path.lineTo(1467,5088);
		path.curveTo(1343,4963,1280,4812,1280,4635);
		path.closePath();
		
		// This square turned 45 degrees and the radius-640 circle at (2560,2560) wind opposite to
		// the outer edge, so the non-zero rule leaves both as holes. The circle sits outside the
		// square because its centre has x+y 5120, below the square's edge line x+y 7085.
		path.moveTo(2185,4900);
		path.lineTo(5805,8521);
		path.lineTo(8521,5805);
		path.lineTo(4900,2185);
		path.lineTo(2185,4900);
		path.closePath();

		path.moveTo(2560,1920);
		path.curveTo(2207,1920,1920,2207,1920,2560);
		path.curveTo(1920,2913,2207,3200,2560,3200);
		path.curveTo(2913,3200,3200,2913,3200,2560);
		path.curveTo(3200,2207,2913,1920,2560,1920);
		path.closePath();

		g2d.setPaint(selected ? selectedColor : normalColor);
		g2d.fill(path);
		
		if (plus)
		{
			path = new GeneralPath();
			// The plus spans 5120 to 10240 across and 4480 to 9600 down, with arms 1280 wide.
			path.moveTo(5120,6400);
			path.lineTo(7040,6400);
			path.lineTo(7040,4480);
			path.lineTo(8320,4480);
			path.lineTo(8320,6400);
			path.lineTo(10240,6400);
			path.lineTo(10240,7680);
			path.lineTo(8320,7680);
			path.lineTo(8320,9600);
			path.lineTo(7040,9600);
			path.lineTo(7040,7680);
			path.lineTo(5120,7680);
			path.closePath();
			
			g2d.setPaint(selected ? new Color(7776151) : normalColor);
			g2d.fill(path);

			path = new GeneralPath();
			// Five pieces form a band 640 units wide along the edges of the plus that face up and
			// left.
			path.moveTo(5120,6400);
			path.lineTo(7040,6400);
			path.lineTo(7040,4480);
			path.lineTo(6400,4480);
			path.lineTo(6400,5760);
			path.lineTo(5120,5760);
			path.closePath();

			path.moveTo(7040,4480);
			path.lineTo(8320,4480);
			path.lineTo(8320,3840);
			path.lineTo(7040,3840);
			path.closePath();

			path.moveTo(8320,4480);
			path.lineTo(8320,6400);
			path.lineTo(10240,6400);
			path.lineTo(10240,5760);
			path.lineTo(8960,5760);
			path.lineTo(8960,4480);
			path.closePath();

			path.moveTo(5120,6400);
			path.lineTo(4480,6400);
			path.lineTo(4480,7680);
			path.lineTo(5120,7680);
			path.closePath();

			path.moveTo(5120,7680);
			path.lineTo(7040,7680);
			path.lineTo(7040,9600);
			path.lineTo(6400,9600);
			path.lineTo(6400,8320);
			path.lineTo(5120,8320);
			path.closePath();

			// This fills with the Graphics2D background colour rather than making pixels
			// transparent.
			g2d.setPaint(g2d.getBackground());
			g2d.fill(path);
		}
		
		g2d.setTransform(transfStack.pop());
	}
}
