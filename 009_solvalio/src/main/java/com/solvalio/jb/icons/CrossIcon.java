package com.solvalio.jb.icons;

import com.solvalio.pdf.ui.ThemeSettings;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class CrossIcon extends ScalableIcon
{
    public CrossIcon(int size)
    {
		// The size goes through the same ThemeSettings.scale as ScalableIcon.setSize, so constructing
		// and resizing give equal sizes.
		this.size = ThemeSettings.scale(size);
    }
    
    @Override
	protected void paint(Graphics2D g2d, boolean selected)
    {
    	LinkedList<AffineTransform> transfStack = new LinkedList<AffineTransform>();
    	transfStack.push(g2d.getTransform());
    	g2d.transform(new AffineTransform (0.1F, 0, 0, 0.1F, 0, 0));
    	GeneralPath path1 = new GeneralPath();

		// The rounded inner corner of the chevron lies near (4137,5120), and the notch between the
		// arms is at (6720,5120).
		path1.moveTo(7851, 1273);
		path1.lineTo(4231, 4894);
		path1.curveTo(4106,5018,4106,5222,4231,5346);
		path1.lineTo(7851,8967);
		path1.curveTo(7976,9091,8179,9091,8304,8967);
		path1.lineTo(9209,8062);
		path1.curveTo(9334,7937,9334,7734,9209,7609);
		path1.lineTo(6720,5120);
		path1.lineTo(9209,2631);
		path1.curveTo(9334,2506,9334,2303,9209,2178);
		path1.lineTo(8304,1273);
		path1.curveTo(8179,1149,7976,1149,7851,1273);
		path1.closePath();
		
		g2d.setPaint(selected ? selectedColor : normalColor);
		g2d.fill(path1);
		
		path1 = new GeneralPath();
		// Bar from x 1920 to 3840 and y 1280 to 8960 with corner radius 320; it is filled with the
		// paint still set for the chevron.
		path1.moveTo(3520,1280);
		path1.lineTo(2240,1280);
		path1.curveTo(2064,1280,1920,1424,1920,1600);
		path1.lineTo(1920,8640);
		path1.curveTo(1920,8816,2064,8960,2240,8960);
		path1.lineTo(3520,8960);
		path1.curveTo(3696,8960,3840,8816,3840,8640);
		path1.lineTo(3840,1600);
		path1.curveTo(3840,1424,3696,1280,3520,1280);
		path1.closePath();
		
		g2d.fill(path1);
		
		g2d.setTransform(transfStack.pop());
    }

}
