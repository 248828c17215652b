/*
 * Paints a short bar along the middle of each edge and a round dot in each corner. g is scaled by
 * 0.1 while painting and restored afterwards. On hover the bars take secondaryColor and the dots
 * accentColor; otherwise everything is baseColor.
 */
package com.solvalio.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class CornersIcon extends BaseIcon {


	public CornersIcon(int size) {
		// The size is stored as given, whereas the chevrons first pass it through
		// SizeUtil.adjustSize.
		this.size = size;
	}
	
	@Override
	protected void paint(Graphics2D g, boolean hovered) {
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		transforms.push(g.getTransform());
		// apply a scale to resize our coordinate system to our default coordinate system;
		AffineTransform resizeTransform = new AffineTransform(0.1f,0,0,0.1f,0,0);
		g.transform(resizeTransform);

		//paint top bar
		GeneralPath generalPath = new GeneralPath();
		// Each bar is 640 units thick and runs from 3200 to 7040. That leaves a 640-unit gap to
		// the dots, which end at 2560 and start again at 7680.
		generalPath.moveTo(3200,1280);
		generalPath.lineTo(7040,1280);
		generalPath.lineTo(7040,1920);
		generalPath.lineTo(3200,1920);
		generalPath.closePath();

		// This paint stays in effect for all four bars, because the next setPaint comes only
		// before the dots.
		g.setPaint(hovered ? secondaryColor : baseColor);
		g.fill(generalPath);

		//paint bottom bar
		generalPath = new GeneralPath();
		generalPath.moveTo(3200,8320);
		generalPath.lineTo(7040,8320);
		generalPath.lineTo(7040,8960);
		generalPath.lineTo(3200,8960);
		generalPath.closePath();

		g.fill(generalPath);

		//paint left bar
		generalPath = new GeneralPath();
		generalPath.moveTo(1280,3200);
		generalPath.lineTo(1920,3200);
		generalPath.lineTo(1920,7040);
		generalPath.lineTo(1280,7040);
		generalPath.closePath();
		g.fill(generalPath);

		//paint right bar
		generalPath = new GeneralPath();
		generalPath.moveTo(8320,3200);
		generalPath.lineTo(8960,3200);
		generalPath.lineTo(8960,7040);
		generalPath.lineTo(8320,7040);
		generalPath.closePath();
		g.fill(generalPath);	
		
		//paint corners
		g.setPaint(hovered ? accentColor : baseColor);
		// Each dot is 1920 across, so this one is centred at (1600, 1600), in line with the left
		// bar whose x runs from 1280 to 1920.
		g.fill(new Ellipse2D.Double(640, 640, 1920, 1920));
		g.fill(new Ellipse2D.Double(7680, 640, 1920, 1920));
		g.fill(new Ellipse2D.Double(640, 7680, 1920, 1920));
		g.fill(new Ellipse2D.Double(7680, 7680, 1920, 1920));
		
		g.setTransform(transforms.pop());

	}

}
