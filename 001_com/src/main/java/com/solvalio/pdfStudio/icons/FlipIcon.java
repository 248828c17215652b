/*
 * Paints two end bars in baseIconColor and two triangles between them in color, mirrored left to
 * right about x 5120. The design coordinates are scaled by 0.1 under a saved transform that is
 * restored at the end.
 */
package com.solvalio.pdfStudio.icons;

import com.solvalio.mb.icons.BaseIcon;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class FlipIcon extends BaseIcon {
	public FlipIcon(int size) {
		this.size = size;
	}

	@Override
	protected void paintGlyph(Graphics2D g, boolean requiresRollover) {
		LinkedList<AffineTransform> trs = new LinkedList<AffineTransform>();
		trs.push(g.getTransform());

		g.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));

		GeneralPath path = new GeneralPath();
		path.moveTo(8960, 2560);
		path.lineTo(8960, 7680);
		path.lineTo(8320, 7680);
		path.lineTo(8320, 5493);
		// The inner edge of the bar curves out to x 8640 between y 4747 and 5493, which cuts a
		// notch around (8320, 5120), where the triangle's tip sits.
		path.curveTo(8477, 5399, 8640, 5335, 8640, 5120);
		path.curveTo(8640, 4905, 8477, 4841, 8320, 4747);
		path.lineTo(8320, 2560);
		path.lineTo(8960, 2560);
		path.closePath();
		
		g.setPaint(baseIconColor);
		g.fill(path);

		path = new GeneralPath();
		path.moveTo(8320, 5120);
		path.lineTo(6720, 6080);
		path.lineTo(6720, 4160);
		path.closePath();
		
		g.setPaint(color);
		g.fill(path);
		
		path = new GeneralPath();
		// There is no setPaint here: the left triangle reuses the color set for the right one, so
		// a fill inserted between them with another paint would change it.
		path.moveTo(1920, 5120);
		path.lineTo(3520, 6080);
		path.lineTo(3520, 4160);
		path.closePath();
		
		g.fill(path);

		path = new GeneralPath();
		path.moveTo(1920, 2560);
		path.lineTo(1920, 4747);
		path.curveTo(1763, 4841, 1600, 4905, 1600, 5120);
		path.curveTo(1600, 5335, 1763, 5399, 1920, 5493);
		path.lineTo(1920, 7680);
		path.lineTo(1280, 7680);
		path.lineTo(1280, 2560);
		path.lineTo(1920, 2560);
		path.closePath();
		
		g.setPaint(baseIconColor);
		g.fill(path);

		g.setTransform(trs.pop());
	}
}
