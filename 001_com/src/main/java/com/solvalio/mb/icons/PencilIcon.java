/*
 * Draws the pencil glyph as one filled outline in the icon's color, or the disabled color when the
 * component is disabled. It uses two saved transforms: first a 25.6 scale that maps its small
 * coordinates onto the 1024 canvas, then a slight rotation, enlargement and shift. Both are undone
 * before returning.
 */
package com.solvalio.mb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

/**
 * Pencil icon.
 */
public class PencilIcon extends BaseIcon {
	public PencilIcon(int iconSize) {
		// Keeps the color inherited from BaseIcon, which is iconColor unless changed later.
		size = iconSize;
	}

	public PencilIcon(int iconSize, Color iconColor) {
		size = iconSize;
		color = iconColor;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		LinkedList<AffineTransform> xfstack = new LinkedList<>();
		xfstack.push(g2d.getTransform());

        AffineTransform transform = new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f);
        g2d.transform(transform);
        // Saving the scaled state separately lets the first pop below drop only the rotation.
        xfstack.push(g2d.getTransform());
	
        // Turns the path by about 2 degrees and enlarges it by about 1.09, since sqrt(1.0877868² +
        // 0.0393728²) ≈ 1.089. It also shifts it by 7.44 and 8.25 units, which is about 190 and
        // 211 canvas units after the 25.6 scale, so the negative path coordinates land on the
        // canvas.
        AffineTransform transform0 = new AffineTransform(1.0877868f, 0.0393728f, -0.0393728f, 1.0877868f,
				7.4364724f, 8.246425f);
        g2d.transform(transform0);

		GeneralPath gpaPath = new GeneralPath(); 
		// The inner and outer edges are traced as one closed path, so a single fill yields the
		// hollow shape.
		gpaPath.moveTo(11.1545, -3.0290709); 
		gpaPath.curveTo(11.008232, -2.9958389, 10.871312, -2.9301329, 10.753879,
                    -2.8368154);
		gpaPath.lineTo(-2.475199, 7.7345405);
		gpaPath.curveTo(-2.814766, 8.005013, -2.9410627, 8.463666,
                    -2.7878208, 8.869842);
		gpaPath.lineTo(3.1812375, 24.716364);
		gpaPath.curveTo(3.3557916, 25.178207, 3.841259, 25.443562, 4.324245,
                    25.341125);
		gpaPath.lineTo(21.68934, 21.642279);
		gpaPath.curveTo(22.48765, 21.469955, 22.754011, 20.465183, 22.145905,
                    19.920025);
		gpaPath.lineTo(11.344842, 10.310032);
		gpaPath.lineTo(10.000822, 11.726839);
		gpaPath.lineTo(19.34779, 20.09851);
		gpaPath.lineTo(4.7497416, 23.20703);
		gpaPath.lineTo(-0.65752923, 8.843009);
		gpaPath.lineTo(11.379731, -0.77488875);
		gpaPath.lineTo(23.525633, 8.968068);
		gpaPath.lineTo(24.875668, 7.435836);
		gpaPath.lineTo(12.001809, -2.8353014);
		gpaPath.curveTo(11.763671, -3.0256627, 11.451707, -3.097005, 11.1545, -3.0290709);
		gpaPath.closePath();

		g2d.setPaint(enabled ? color : disabledIconColor);
		g2d.fill(gpaPath);

        // Both pops are needed: the first restores the 25.6-scaled state, and the second restores
        // the caller's transform.
        g2d.setTransform(xfstack.pop());
		g2d.setTransform(xfstack.pop());
	}
}
