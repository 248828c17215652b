/*
 * Paints two equal bars with rounded corners, side by side, in the icon's color, or in the
 * disabled color when enabled is false. The caller's transform is saved first and restored at the
 * end.
 */
package com.solvalio.mb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class PauseIcon extends BaseIcon {

	public PauseIcon(int l) {
		super();
		size = l;
	}

	@Override
	protected void paintGlyph(Graphics2D g, boolean enabled) {
		LinkedList<AffineTransform> astack = new LinkedList<AffineTransform>();
		astack.push(g.getTransform());
		// Path coordinates are in tenths; for example, the right bar's x range 5760–8320 becomes
		// 576–832 after this scale.
		g.transform(new AffineTransform(0.1F, 0, 0, 0.1F, 0, 0));

		GeneralPath svg = new GeneralPath();
		svg.moveTo(6400, 1280);
		svg.lineTo(7680, 1280);
		svg.curveTo(8033, 1280, 8320, 1568, 8320, 1920);
		svg.lineTo(8320, 8320);
		svg.curveTo(8320, 8672, 8032, 8960, 7680, 8960);
		svg.lineTo(6400, 8960);
		svg.curveTo(6048, 8960, 5760, 8672, 5760, 8320);
		svg.lineTo(5760, 1920);
		svg.curveTo(5760, 1567, 6047, 1280, 6400, 1280);
		svg.closePath();

		g.setPaint(enabled ? color : disabledIconColor);
		g.fill(svg);
		
		svg = new GeneralPath();
		svg.moveTo(2560, 1280);
		svg.lineTo(3840, 1280);
		svg.curveTo(4193, 1280, 4480, 1568, 4480, 1920);
		svg.lineTo(4480, 8320);
		svg.curveTo(4480, 8672, 4192, 8960, 3840, 8960);
		svg.lineTo(2560, 8960);
		svg.curveTo(2208, 8960, 1920, 8673, 1920, 8320);
		svg.lineTo(1920, 1920);
		svg.curveTo(1920, 1567, 2207, 1280, 2560, 1280);
		svg.closePath();
		
		// Reuses the paint set for the right bar, so both bars share one color.
		g.fill(svg);

		g.setTransform(astack.pop());
	}

}
