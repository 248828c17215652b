/*
 * Paints a gear glyph in a 10,000-unit design space, scaled by 0.1 onto the caller's transform. A
 * round hub is filled first, then twelve rounded teeth spaced 30 degrees apart, both in the same
 * paint. The constructor fixes the icon size and a detail flag. The flag decides how the hub's
 * centre is built and is folded into the cache key. paintGlyph saves the incoming transform before
 * scaling and restores it as its last step.
 */
package com.solvalio.pdfStudio.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;

public class GearIcon extends BaseIcon {
	/**
	 * Read by paintGlyph to pick the hub drawing and by getCacheKey to pick the suffix; the true
	 * default is always overwritten by the constructor argument.
	 */
	private boolean highDetail = true;

	public GearIcon(int iconSize, boolean highDetail) {
		size = iconSize;
		this.highDetail = highDetail;
	}

	@Override
	public String getCacheKey() {
		// String.replace swaps every occurrence of "SVG" in the base key, so "...SVG..." becomes
		// "...HighSVG..." or "...LowSVG..."; a base key without "SVG" comes back unchanged, and
		// then both detail levels share one key.
		return super.getCacheKey().replace("SVG", highDetail ? "HighSVG" : "LowSVG"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override 
	protected void paintGlyph(Graphics2D g2d, boolean selected) {
		// One-entry stack holding the caller's transform, popped at the end so the 0.1 scale below
		// does not carry over into later drawing on the same Graphics2D.
		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();
		stack.push(g2d.getTransform());
		
		// original design was 10,000 pixels square
		AffineTransform oig = new AffineTransform(10f/100, 0, 0, 10f/100, 0, 0);
		// transform concatenates onto the current matrix rather than replacing it, so the design
		// point (5120, 5120), the gear's centre, lands at (512, 512) in the caller's space.
		g2d.transform(oig);
		
		// Outer hub circle with centre (5120, 5120) and radius 2560, traced top, right, bottom,
		// left, which is clockwise on screen where y grows downward.
		GeneralPath outer = new GeneralPath();
		outer.moveTo(5120, 2560);
		outer.curveTo(6534, 2560, 7680, 3706, 7680, 5120);
		outer.curveTo(7680, 6534, 6534, 7680, 5120, 7680);
		outer.curveTo(3706, 7680, 2560, 6534, 2560, 5120);
		outer.curveTo(2560, 3706, 3706, 2560, 5120, 2560);
		outer.closePath();
		
		// GeneralPath() uses the non-zero winding rule, so a subpath traced against the outer
		// circle's direction cuts a hole; this radius-1920 circle runs top, left, bottom, right
		// and turns the hub into a ring 640 units thick.
		if (highDetail) {
			outer.moveTo(5120, 3200);
			outer.curveTo(4060, 3200, 3200, 4060, 3200, 5120);
			outer.curveTo(3200, 6180, 4060, 7040, 5120, 7040);
			outer.curveTo(6180, 7040, 7040, 6180, 7040, 5120);
			outer.curveTo(7040, 4060, 6180, 3200, 5120, 3200);
			outer.closePath();
		} else {
			// Low detail replaces that circle with subpaths on a grid of 640-unit cells whose
			// curved edges sit on the same radius-1920 circle: (5760, 3309) is 640 right and about
			// 1811 up from the centre, roughly 1920 away; which cells end up open depends on each
			// subpath's direction under the non-zero rule.
			outer.moveTo(5124, 3200);
			outer.lineTo(5120, 3840);
			outer.lineTo(4480, 3840);
			outer.lineTo(4480, 4480);
			outer.lineTo(5120, 4480);
			outer.lineTo(5120, 3840);
			outer.lineTo(5760, 3840);
			outer.lineTo(5760, 3309);
			outer.curveTo(5561, 3239, 5347, 3200, 5124, 3200);
			outer.closePath();
			
			outer.moveTo(6400, 5760);
			outer.lineTo(6400, 6400);
			outer.lineTo(6551, 6400);
			outer.curveTo(6716, 6215, 6846, 5998, 6931, 5760);
			outer.lineTo(6400, 5760);
			outer.closePath();			
			
			outer.moveTo(6400, 5760);
			outer.lineTo(6400, 5120);
			outer.lineTo(5760, 5120);
			outer.lineTo(5760, 4480);
			outer.lineTo(5120, 4480);
			outer.lineTo(5120, 5120);
			outer.lineTo(4480, 5120);
			outer.lineTo(4480, 4480);
			outer.lineTo(3840, 4480);
			outer.lineTo(3840, 5120);
			outer.lineTo(4480, 5120);
			outer.lineTo(4480, 5760);
			outer.lineTo(5120, 5760);
			outer.lineTo(5120, 5120);
			outer.lineTo(5760, 5120);
			outer.lineTo(5760, 5760);
			outer.lineTo(6400, 5760);
			outer.closePath();			
			
			outer.moveTo(5120, 5760);
			outer.lineTo(5120, 6400);
			outer.lineTo(4480, 6400);
			outer.lineTo(4480, 6931);
			outer.curveTo(4680, 7001, 4896, 7040, 5120, 7040);
			outer.lineTo(5120, 6400);
			outer.lineTo(5760, 6400);
			outer.lineTo(5760, 5760);
			outer.lineTo(5120, 5760);
			outer.closePath();
			
			outer.moveTo(3840, 6551);
			outer.lineTo(3840, 6400);
			outer.lineTo(3689, 6400);
			outer.curveTo(3737, 6453, 3787, 6503, 3840, 6551);
			outer.closePath();				
			
			outer.moveTo(3309, 5760);
			outer.lineTo(3840, 5760);
			outer.lineTo(3840, 5120);
			outer.lineTo(3200, 5120);
			outer.curveTo(3200, 5344, 3239, 5560, 3309, 5760);
			outer.closePath();				
			
			outer.moveTo(3840, 5760);
			outer.lineTo(3840, 6400);
			outer.lineTo(4480, 6400);
			outer.lineTo(4480, 5760);
			outer.lineTo(3840, 5760);
			outer.closePath();
			
			outer.moveTo(6400, 6400);
			outer.lineTo(5760, 6400);
			outer.lineTo(5760, 6931);
			outer.curveTo(5998, 6846, 6215, 6716, 6400, 6551);
			outer.lineTo(6400, 6400);
			outer.closePath();			
			
			outer.moveTo(6400, 5120);
			outer.lineTo(7040, 5120);
			outer.curveTo(7040, 4896, 7001, 4680, 6931, 4480);
			outer.lineTo(6400, 4480);
			outer.lineTo(6400, 5120);
			outer.closePath();					

			outer.moveTo(3309, 4480);
			outer.lineTo(3840, 4480);
			outer.lineTo(3840, 3840);
			outer.lineTo(3689, 3840);
			outer.curveTo(3524, 4025, 3394, 4242, 3309, 4480);
			outer.closePath();			
			
			outer.moveTo(3840, 3689);
			outer.lineTo(3840, 3840);
			outer.lineTo(4480, 3840);
			outer.lineTo(4480, 3309);
			outer.curveTo(4242, 3394, 4025, 3524, 3840, 3689);
			outer.closePath();			
			
			outer.moveTo(6400, 3689);
			outer.lineTo(6400, 3840);
			outer.lineTo(6551, 3840);
			outer.curveTo(6503, 3787, 6453, 3737, 6400, 3689);
			outer.closePath();			
			
			outer.moveTo(6400, 3840);
			outer.lineTo(5760, 3840);
			outer.lineTo(5760, 4480);
			outer.lineTo(6400, 4480);
			outer.lineTo(6400, 3840);		
			outer.closePath();
		}
		
		// The teeth fill below reuses this paint, because nothing sets another one in between.
		g2d.setPaint(selected ? baseIconColor : disabledIconColor);
		g2d.fill(outer);

		// Holds the twelve teeth, not anything inside the hub. Each tooth is a 640-wide bar with
		// ends rounded to radius 320, running from 3200 to 4480 units out from the centre, which
		// leaves a 640 gap to the hub's edge at 2560. For example, the bar at x 5120 spanning y
		// 640 to 1920 points straight up.
		GeneralPath inner = new GeneralPath();
		
		inner.moveTo(9000, 7360);
		inner.curveTo(8912, 7513, 8715, 7565, 8563, 7477);
		inner.lineTo(8008, 7157);
		inner.curveTo(7856, 7069, 7803, 6873, 7891, 6720);
		inner.curveTo(7979, 6567, 8176, 6515, 8328, 6603);
		inner.lineTo(8883, 6923);
		inner.curveTo(9035, 7011, 9088, 7207, 9000, 7360);
		inner.closePath();
		
		inner.moveTo(7360, 9000);
		inner.curveTo(7207, 9088, 7011, 9035, 6923, 8883);
		inner.lineTo(6603, 8328);
		inner.curveTo(6515, 8176, 6567, 7979, 6720, 7891);
		inner.curveTo(6873, 7803, 7069, 7856, 7157, 8008);
		inner.lineTo(7477, 8563);
		inner.curveTo(7565, 8715, 7513, 8912, 7360, 9000);
		inner.closePath();
		
		inner.moveTo(5120, 9600);
		inner.curveTo(4944, 9600, 4800, 9456, 4800, 9280);
		inner.lineTo(4800, 8640);
		inner.curveTo(4800, 8464, 4944, 8320, 5120, 8320);
		inner.curveTo(5296, 8320, 5440, 8464, 5440, 8640);
		inner.lineTo(5440, 9280);
		inner.curveTo(5440, 9456, 5296, 9600, 5120, 9600);
		inner.closePath();
		
		inner.moveTo(2880, 9000);
		inner.curveTo(2727, 8912, 2675, 8715, 2763, 8563);
		inner.lineTo(3083, 8008);
		inner.curveTo(3171, 7856, 3367, 7803, 3520, 7891);
		inner.curveTo(3673, 7979, 3725, 8176, 3637, 8328);
		inner.lineTo(3317, 8883);
		inner.curveTo(3229, 9035, 3033, 9088, 2880, 9000);
		inner.closePath();
		
		inner.moveTo(1240, 7360);
		inner.curveTo(1152, 7207, 1205, 7011, 1357, 6923);
		inner.lineTo(1912, 6603);
		inner.curveTo(2064, 6515, 2261, 6567, 2349, 6720);
		inner.curveTo(2437, 6873, 2384, 7069, 2232, 7157);
		inner.lineTo(1677, 7477);
		inner.curveTo(1525, 7565, 1328, 7513, 1240, 7360);
		inner.closePath();
		
		inner.moveTo(640, 5120);
		inner.curveTo(640, 4944, 784, 4800, 960, 4800);
		inner.lineTo(1600, 4800);
		inner.curveTo(1776, 4800, 1920, 4944, 1920, 5120);
		inner.curveTo(1920, 5296, 1776, 5440, 1600, 5440);
		inner.lineTo(960, 5440);
		inner.curveTo(784, 5440, 640, 5296, 640, 5120);
		inner.closePath();
		
		inner.moveTo(1240, 2880);
		inner.curveTo(1328, 2727, 1525, 2675, 1677, 2763);
		inner.lineTo(2232, 3083);
		inner.curveTo(2384, 3171, 2437, 3367, 2349, 3520);
		inner.curveTo(2261, 3673, 2064, 3725, 1912, 3637);
		inner.lineTo(1357, 3317);
		inner.curveTo(1205, 3229, 1152, 3033, 1240, 2880);
		inner.closePath();
		
		inner.moveTo(2880, 1240);
		inner.curveTo(3033, 1152, 3229, 1205, 3317, 1357);
		inner.lineTo(3637, 1912);
		inner.curveTo(3725, 2064, 3673, 2261, 3520, 2349);
		inner.curveTo(3367, 2437, 3171, 2384, 3083, 2232);
		inner.lineTo(2763, 1677);
		inner.curveTo(2675, 1525, 2727, 1328, 2880, 1240);
		inner.closePath();
		
		inner.moveTo(5120, 640);
		inner.curveTo(5296, 640, 5440, 784, 5440, 960);
		inner.lineTo(5440, 1600);
		inner.curveTo(5440, 1776, 5296, 1920, 5120, 1920);
		inner.curveTo(4944, 1920, 4800, 1776, 4800, 1600);
		inner.lineTo(4800, 960);
		inner.curveTo(4800, 784, 4944, 640, 5120, 640);
		inner.closePath();
		
		inner.moveTo(7360, 1240);
		inner.curveTo(7513, 1328, 7565, 1525, 7477, 1677);
		inner.lineTo(7157, 2232);
		inner.curveTo(7069, 2384, 6873, 2437, 6720, 2349);
		inner.curveTo(6567, 2261, 6515, 2064, 6603, 1912);
		inner.lineTo(6923, 1357);
		inner.curveTo(7011, 1205, 7207, 1152, 7360, 1240);
		inner.closePath();
		
		inner.moveTo(9000, 2880);
		inner.curveTo(9088, 3033, 9035, 3229, 8883, 3317);
		inner.lineTo(8328, 3637);
		inner.curveTo(8176, 3725, 7979, 3673, 7891, 3520);
		inner.curveTo(7803, 3367, 7856, 3171, 8008, 3083);
		inner.lineTo(8563, 2763);
		inner.curveTo(8715, 2675, 8912, 2727, 9000, 2880);
		inner.closePath();
		
		inner.moveTo(9600, 5120);
		inner.curveTo(9600, 5296, 9456, 5440, 9280, 5440);
		inner.lineTo(8640, 5440);
		inner.curveTo(8464, 5440, 8320, 5296, 8320, 5120);
		inner.curveTo(8320, 4944, 8464, 4800, 8640, 4800);
		inner.lineTo(9280, 4800);
		inner.curveTo(9456, 4800, 9600, 4944, 9600, 5120);
		inner.closePath();
		
		g2d.fill(inner);
		// Must remain the last step; anything drawn after this method would otherwise still be in
		// the scaled design space.
		g2d.setTransform(stack.pop());
	}
}
