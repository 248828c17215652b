/*
 * Paints a two-lens shape in two fills, with the 0.1 scale applied after saving the caller's
 * transform and undone at the end. The first fill draws two discs, each with a bite cut from its
 * upper left. The second draws the body outline with two round holes for the discs. When selected,
 * the discs take selectedColor and the body takes highlightColor; otherwise both use normalColor.
 */
package com.solvalio.jb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class BinocularsIcon extends IconBase
{
	public BinocularsIcon(int size)
	{
		this.size = size;
	}

	@Override
	protected void paint(Graphics2D g2d, boolean selected)
	{
		// The transform is pushed here and popped at the end so the 0.1 scale does not stay on the
		// caller's Graphics2D; coordinates below are in tenths of the units in effect on entry.
		LinkedList<AffineTransform> transfStack = new LinkedList<AffineTransform>();
		transfStack.push(g2d.getTransform());
		g2d.transform(new AffineTransform((float) 0.1, 0, 0, (float) 0.1, 0, 0));

		GeneralPath path = new GeneralPath();
		// Disc centred at (2720,6560) with radius 1120; the curves from (1670,6170) round to
		// (2330,5510) run inward, cutting the bite out of the edge.
		path.moveTo(2720,5440);
		path.curveTo(3339,5440,3840,5941,3840,6560);
		path.curveTo(3840,7179,3339,7680,2720,7680);
		path.curveTo(2101,7680,1600,7179,1600,6560);
		path.curveTo(1600,6425,1624,6296,1670,6170);
		path.curveTo(1754,6308,1906,6400,2080,6400);
		path.curveTo(2345,6400,2560,6185,2560,5920);
		path.curveTo(2560,5746,2468,5594,2330,5510);
		path.curveTo(2456,5464,2586,5440,2720,5440);
		path.closePath();

		// The same disc shifted right by 4800, centred at (7520,6560).
		path.moveTo(7520,5440);
		path.curveTo(8139,5440,8640,5941,8640,6560);
		path.curveTo(8640,7179,8139,7680,7520,7680);
		path.curveTo(6901,7680,6400,7179,6400,6560);
		path.curveTo(6400,6425,6424,6296,6470,6170);
		path.curveTo(6554,6308,6706,6400,6880,6400);
		path.curveTo(7145,6400,7360,6185,7360,5920);
		path.curveTo(7360,5746,7268,5594,7130,5510);
		path.curveTo(7257,5463,7384,5440,7520,5440);
		path.closePath();
		g2d.setPaint(selected ? selectedColor : normalColor);
		g2d.fill(path);
		
		path = new GeneralPath();
		path.moveTo(3360,1920);
		path.curveTo(3784,1920,4153,2156,4343,2503);
		path.curveTo(4558,2338,4828,2240,5120,2240);
		path.curveTo(5412,2240,5682,2338,5897,2503);
		path.curveTo(6087,2156,6456,1920,6880,1920);
		path.curveTo(7300,1920,7686,2141,7858,2494);
		path.curveTo(8368,3544,8918,4613,9401,5671);
		path.curveTo(9528,5941,9600,6242,9600,6560);
		path.curveTo(9600,7709,8669,8640,7520,8640);
		path.curveTo(6406,8640,5497,7765,5443,6664);
		path.curveTo(5342,6700,5233,6720,5120,6720);
		path.curveTo(5007,6720,4898,6700,4797,6664);
		path.curveTo(4743,7765,3834,8640,2720,8640);
		path.curveTo(1571,8640,640,7709,640,6560);
		path.curveTo(640,6242,712,5941,839,5671);
		path.curveTo(1322,4612,1872,3544,2382,2494);
		path.curveTo(2554,2141,2940,1920,3360,1920);
		path.closePath();
		// This circle of radius 1440 winds opposite to the outline, so under GeneralPath's default
		// non-zero rule it is a hole; the radius-1120 disc sits inside it, leaving an unfilled
		// ring 320 units wide.
		path.moveTo(2720,5120);
		path.curveTo(1925,5120,1280,5765,1280,6560);
		path.curveTo(1280,7355,1925,8000,2720,8000);
		path.curveTo(3515,8000,4160,7355,4160,6560);
		path.curveTo(4160,5765,3515,5120,2720,5120);
		path.closePath();
		path.moveTo(7520,5120);
		path.curveTo(6725,5120,6080,5765,6080,6560);
		path.curveTo(6080,7355,6725,8000,7520,8000);
		path.curveTo(8315,8000,8960,7355,8960,6560);
		path.curveTo(8960,5765,8315,5120,7520,5120);
		path.closePath();
		g2d.setPaint(selected ? highlightColor : normalColor);
		g2d.fill(path);
		
		g2d.setTransform(transfStack.pop());
	}
}
