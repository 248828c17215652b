/*
 * Paints three vertical tracks, each with a knob, and uses the same colours whether hovered or
 * not. The tracks are filled with secondaryColor and the knobs with accentColor. Each track is
 * made of two rounded pieces with a gap where its knob sits. Each knob is two halves with a thin
 * gap between them. g is scaled by 0.1 while painting and its transform restored at the end.
 */
package com.solvalio.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class ListIcon extends BaseIcon {
	
	public ListIcon(int size) {
		this.size = size;
	}

	@Override
	protected void paint(Graphics2D g, boolean hovered) {
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		transforms.push(g.getTransform());
		// apply a scale to resize our coordinate system to our default coordinate system;
		AffineTransform resizeTransform = new AffineTransform(0.1f,0,0,0.1f,0,0);
		g.transform(resizeTransform);
		
		GeneralPath p = new GeneralPath();
		
		//three vertical tracks, each split where its knob sits
		p.moveTo(2240,1280);
		p.lineTo(2240,1280);
		p.curveTo(2416,1280,2560,1424,2560,1600);
		p.lineTo(2560,3200);
		p.lineTo(1920,3200);
		p.lineTo(1920,1600);
		p.curveTo(1920,1424,2064,1280,2240,1280);
		p.closePath();
		p.moveTo(2560,5440);
		p.lineTo(2560,8640);
		p.curveTo(2560,8816,2416,8960,2240,8960);
		p.lineTo(2240,8960);
		p.curveTo(2064,8960,1920,8816,1920,8640);
		p.lineTo(1920,5440);
		p.lineTo(2560,5440);
		p.closePath();
		// The right track, around x 8000, breaks between y 2240 and 4480. The middle track, around
		// x 5120, breaks between 5760 and 8000. As a result the three knobs sit at different
		// heights.
		p.moveTo(8000,1280);
		p.lineTo(8000,1280);
		p.curveTo(8176,1280,8320,1424,8320,1600);
		p.lineTo(8320,2240);
		p.lineTo(7680,2240);
		p.lineTo(7680,1600);
		p.curveTo(7680,1424,7824,1280,8000,1280);
		p.closePath();
		p.moveTo(8320,4480);
		p.lineTo(8320,8640);
		p.curveTo(8320,8816,8176,8960,8000,8960);
		p.lineTo(8000,8960);
		p.curveTo(7824,8960,7680,8816,7680,8640);
		p.lineTo(7680,4480);
		p.lineTo(8320,4480);
		p.closePath();
		p.moveTo(5120,1280);
		p.lineTo(5120,1280);
		p.curveTo(5296,1280,5440,1424,5440,1600);
		p.lineTo(5440,5760);
		p.lineTo(4800,5760);
		p.lineTo(4800,1600);
		p.curveTo(4800,1424,4944,1280,5120,1280);
		p.closePath();
		p.moveTo(5440,8000);
		p.lineTo(5440,8640);
		p.curveTo(5440,8816,5296,8960,5120,8960);
		p.lineTo(5120,8960);
		p.curveTo(4944,8960,4800,8816,4800,8640);
		p.lineTo(4800,8000);
		p.lineTo(5440,8000);
		p.closePath();
		
		// All six track pieces are subpaths of one path, so a single fill paints them together.
		g.setPaint(secondaryColor);
		g.fill(p);
		
		//knobs
		p =  new GeneralPath();
		// Each knob is 1920 wide and centred on its track, here 1280 to 3200 around x 2240. Its
		// upper and lower halves are split by a 320-unit gap, here from y 4160 to 4480.
		p.moveTo(1600,3520);
		p.lineTo(2880,3520);
		p.curveTo(3056,3520,3200,3664,3200,3840);
		p.lineTo(3200,4160);
		p.lineTo(1280,4160);
		p.lineTo(1280,3840);
		p.curveTo(1280,3664,1424,3520,1600,3520);
		p.closePath();
		p.moveTo(3200,4480);
		p.lineTo(3200,4800);
		p.curveTo(3200,4976,3056,5120,2880,5120);
		p.lineTo(1600,5120);
		p.curveTo(1424,5120,1280,4976,1280,4800);
		p.lineTo(1280,4480);
		p.lineTo(3200,4480);
		p.closePath();
		p.moveTo(7360,2560);
		p.lineTo(8640,2560);
		p.curveTo(8816,2560,8960,2704,8960,2880);
		p.lineTo(8960,3200);
		p.lineTo(7040,3200);
		p.lineTo(7040,2880);
		p.curveTo(7040,2704,7184,2560,7360,2560);
		p.closePath();
		p.moveTo(8960,3520);
		p.lineTo(8960,3840);
		p.curveTo(8960,4016,8816,4160,8640,4160);
		p.lineTo(7360,4160);
		p.curveTo(7184,4160,7040,4016,7040,3840);
		p.lineTo(7040,3520);
		p.lineTo(8960,3520);
		p.closePath();
		p.moveTo(4480,6080);
		p.lineTo(5760,6080);
		p.curveTo(5936,6080,6080,6224,6080,6400);
		p.lineTo(6080,6720);
		p.lineTo(4160,6720);
		p.lineTo(4160,6400);
		p.curveTo(4160,6224,4304,6080,4480,6080);
		p.closePath();
		p.moveTo(6080,7040);
		p.lineTo(6080,7360);
		p.curveTo(6080,7536,5936,7680,5760,7680);
		p.lineTo(4480,7680);
		p.curveTo(4304,7680,4160,7536,4160,7360);
		p.lineTo(4160,7040);
		p.lineTo(6080,7040);
		p.closePath();
		
		// The knobs fall only inside the track gaps, so filling them after the tracks covers no
		// track piece.
		g.setPaint(accentColor);
		g.fill(p);
		
		
		g.setTransform(transforms.pop());

	}
}
