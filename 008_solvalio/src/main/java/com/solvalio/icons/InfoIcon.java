/*
 * Paints a lowercase i shape, made of a dot above a stem with a flag and a foot, inside a ring. On
 * hover the i takes accentColor. The ring takes accentColor on hover only when the alternate
 * colour was supplied, and otherwise a fixed dark grey. When not hovered, both use baseColor.
 */
package com.solvalio.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class InfoIcon extends BaseIcon {
	
	/**
	 * Set only by the two-argument constructor. paint reads it to pick the ring's hover colour.
	 */
	boolean useAltColor = false;

	public InfoIcon(int size) {
		this.size = size;
	}
	
	public InfoIcon(int size, Color altColor) {
		this.size = size;
		// Overwrites the inherited accentColor, so on hover both the i and the ring use altColor.
		accentColor = altColor;
		useAltColor = true;
	}
	
	@Override
	protected void paint(Graphics2D g, boolean hovered) {
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		transforms.push(g.getTransform());
		// apply a scale to resize our coordinate system to our default coordinate system;
		AffineTransform resizeTransform = new AffineTransform(0.1f,0,0,0.1f,0,0);
		g.transform(resizeTransform);

		GeneralPath generalPath = new GeneralPath();
		// The dot is a circle of radius 960 centred at (5120, 2880), built from four curves.
		generalPath.moveTo(5120,1920);
		generalPath.curveTo(5650,1920,6080,2350,6080,2880);
		generalPath.curveTo(6080,3410,5650,3840,5120,3840);
		generalPath.curveTo(4590,3840,4160,3410,4160,2880);
		generalPath.curveTo(4160,2350,4590,1920,5120,1920);
		generalPath.closePath();
		// The stem spans x 4480 to 5760 and rises to y 4480. It has a flag out to x 4160 and a
		// foot 2560 wide, from 3840 to 6400.
		generalPath.moveTo(4480,5440);
		generalPath.curveTo(4480,5264,4336,5120,4160,5120);
		generalPath.lineTo(4160,4480);
		generalPath.lineTo(5440,4480);
		generalPath.curveTo(5616,4480,5760,4624,5760,4800);
		generalPath.lineTo(5760,7360);
		generalPath.curveTo(5760,7536,5904,7680,6080,7680);
		generalPath.lineTo(6400,7680);
		generalPath.lineTo(6400,8320);
		generalPath.lineTo(5760,8320);
		generalPath.lineTo(4480,8320);
		generalPath.lineTo(3840,8320);
		generalPath.lineTo(3840,7680);
		generalPath.lineTo(4160,7680);
		generalPath.curveTo(4336,7680,4480,7536,4480,7360);
		generalPath.lineTo(4480,5440);
		generalPath.closePath();

		g.setPaint(hovered ? accentColor : baseColor);
		g.fill(generalPath);	

		//outer ring
		generalPath = new GeneralPath();
		generalPath.moveTo(5120, 640);
		generalPath.curveTo(7594, 640, 9600, 2646, 9600, 5120);
		generalPath.curveTo(9600, 7594, 7594, 9600, 5120, 9600);
		generalPath.curveTo(2646, 9600, 640, 7594, 640, 5120);
		generalPath.curveTo(640, 2646, 2646, 640, 5120, 640);
		generalPath.closePath();


		//inner ring
		generalPath.moveTo(5120, 1280);
		generalPath.curveTo(2999, 1280, 1280, 2999, 1280, 5120);
		generalPath.curveTo(1280, 7241, 2999, 8960, 5120, 8960);
		generalPath.curveTo(7241, 8960, 8960, 7241, 8960, 5120);
		generalPath.curveTo(8960, 2999, 7241, 1280, 5120, 1280);
		generalPath.closePath();

		if (useAltColor)
			g.setPaint(hovered ? accentColor : baseColor);
		else
			g.setPaint(hovered ? new Color(0x252525) : baseColor);

		g.fill(generalPath);

		g.setTransform(transforms.pop());

	}
}
