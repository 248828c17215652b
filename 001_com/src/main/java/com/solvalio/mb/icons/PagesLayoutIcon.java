/*
 * Draws a cross-shaped outline of five square cells with a rounded square ring in each corner.
 * paintGlyph saves the caller's transform and scales a 40-unit design grid by 25.6. It then fills
 * the outline in one paint and the corner rings in another, and restores the transform. The
 * constructors only store values in inherited fields that paintGlyph reads later.
 */
package com.solvalio.mb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class PagesLayoutIcon  extends BaseIcon{
	public PagesLayoutIcon(int size) {
        this.size = size;
    }
	
	/**
	 * The color given here reaches only the four corner rings when enabled; the outline always
	 * takes baseIconColor.
	 */
	public PagesLayoutIcon(int size, Color color) {
		this.size = size;
		this.color = color;
	}

    @Override
    protected void paintGlyph(Graphics2D g, boolean enabled) {
        // The transform is saved before scaling and popped at the end so the 25.6 scale does not
        // stay on the caller's Graphics2D; each call pushes and pops exactly once.
        LinkedList<AffineTransform> stackTransforms = new LinkedList<AffineTransform>();
        stackTransforms.push(g.getTransform());

        // Uniform scale with no translation: design coordinates run from 1 to 39, so the far edge
        // at 39 lands at 39 × 25.6 = 998.4 units from the origin in effect on entry.
        AffineTransform at = new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f);
        g.transform(at);


        // The outer contour goes left along the top, down the left side, right along the bottom
        // and up the right side, stepping inward to notch out each corner cell, e.g. (11,7) →
        // (14.33,7) → (14.33,14.33) → (7,14.33) → (7,11).
        GeneralPath path2D_0 = new GeneralPath();
        path2D_0.moveTo(33.0, 11.0);
        path2D_0.lineTo(33.0, 14.33);
        path2D_0.lineTo(25.67, 14.33);
        path2D_0.lineTo(25.67, 7.0);
        path2D_0.lineTo(29.0, 7.0);
        path2D_0.lineTo(29.0, 5.0);
        path2D_0.lineTo(11.0, 5.0);
        path2D_0.lineTo(11.0, 7.0);
        path2D_0.lineTo(14.33, 7.0);
        path2D_0.lineTo(14.33, 14.33);
        path2D_0.lineTo(7.0, 14.33);
        path2D_0.lineTo(7.0, 11.0);
        path2D_0.lineTo(5.0, 11.0);
        path2D_0.lineTo(5.0, 29.0);
        path2D_0.lineTo(7.0, 29.0);
        path2D_0.lineTo(7.0, 25.67);
        path2D_0.lineTo(14.33, 25.67);
        path2D_0.lineTo(14.33, 33.0);
        path2D_0.lineTo(11.0, 33.0);
        path2D_0.lineTo(11.0, 35.0);
        path2D_0.lineTo(29.0, 35.0);
        path2D_0.lineTo(29.0, 33.0);
        path2D_0.lineTo(25.67, 33.0);
        path2D_0.lineTo(25.67, 25.67);
        path2D_0.lineTo(33.0, 25.67);
        path2D_0.lineTo(33.0, 29.0);
        path2D_0.lineTo(35.0, 29.0);
        path2D_0.lineTo(35.0, 11.0);
        path2D_0.closePath();
        // Each inner square is traced opposite to the outer contour, so under GeneralPath's
        // default non-zero winding rule it becomes a hole, leaving walls 2 units thick (14.33 to
        // 16.33).
        path2D_0.moveTo(16.33, 7.0);
        path2D_0.lineTo(23.67, 7.0);
        path2D_0.lineTo(23.67, 14.33);
        path2D_0.lineTo(16.33, 14.33);
        path2D_0.closePath();
        path2D_0.moveTo(16.33, 16.33);
        path2D_0.lineTo(23.67, 16.33);
        path2D_0.lineTo(23.67, 23.67);
        path2D_0.lineTo(16.33, 23.67);
        path2D_0.closePath();
        path2D_0.moveTo(7.0, 23.67);
        path2D_0.lineTo(7.0, 16.33);
        path2D_0.lineTo(14.33, 16.33);
        path2D_0.lineTo(14.33, 23.67);
        path2D_0.closePath();
        path2D_0.moveTo(16.33, 33.0);
        path2D_0.lineTo(16.33, 25.67);
        path2D_0.lineTo(23.67, 25.67);
        path2D_0.lineTo(23.67, 33.0);
        path2D_0.closePath();
        path2D_0.moveTo(33.0, 23.67);
        path2D_0.lineTo(25.67, 23.67);
        path2D_0.lineTo(25.67, 16.33);
        path2D_0.lineTo(33.0, 16.33);
        path2D_0.closePath();
        // When disabled, both this fill and the ring fill use disabledIconColor, so the glyph
        // comes out in one flat color.
        g.setPaint(enabled ? baseIconColor : disabledIconColor);
        g.fill(path2D_0);
        
        // Four rings spanning 1–11 or 29–39 on each axis fill the corners the outline leaves open;
        // a separate path lets them take their own paint.
        GeneralPath path2D_1 = new GeneralPath();
        path2D_1.moveTo(8.0, 1.0);
        path2D_1.lineTo(4.0, 1.0);
        // Each corner curve approximates a radius-3 quarter circle: control points sit 1.65 from
        // the corner (4 − 1.65 = 2.35), about 0.55 of the radius, the usual cubic Bézier circle
        // factor.
        path2D_1.curveTo(2.35, 1.0, 1.0, 2.35, 1.0, 4.0);
        path2D_1.lineTo(1.0, 8.0);
        path2D_1.curveTo(1.0, 9.65, 2.35, 11.0, 4.0, 11.0);
        path2D_1.lineTo(8.0, 11.0);
        path2D_1.curveTo(9.65, 11.0, 11.0, 9.65, 11.0, 8.0);
        path2D_1.lineTo(11.0, 4.0);
        path2D_1.curveTo(11.0, 2.35, 9.65, 1.0, 8.0, 1.0);
        path2D_1.closePath();
        // The inner contour (3–9, radius 1 with 0.55 control offsets) runs opposite to the outer
        // one, cutting a hole that leaves a 2-unit ring.
        path2D_1.moveTo(9.0, 8.0);
        path2D_1.curveTo(9.0, 8.55, 8.55, 9.0, 8.0, 9.0);
        path2D_1.lineTo(4.0, 9.0);
        path2D_1.curveTo(3.45, 9.0, 3.0, 8.55, 3.0, 8.0);
        path2D_1.lineTo(3.0, 4.0);
        path2D_1.curveTo(3.0, 3.45, 3.45, 3.0, 4.0, 3.0);
        path2D_1.lineTo(8.0, 3.0);
        path2D_1.curveTo(8.55, 3.0, 9.0, 3.45, 9.0, 4.0);
        path2D_1.closePath();
        path2D_1.moveTo(36.0, 1.0);
        path2D_1.lineTo(32.0, 1.0);
        path2D_1.curveTo(30.35, 1.0, 29.0, 2.35, 29.0, 4.0);
        path2D_1.lineTo(29.0, 8.0);
        path2D_1.curveTo(29.0, 9.65, 30.35, 11.0, 32.0, 11.0);
        path2D_1.lineTo(36.0, 11.0);
        path2D_1.curveTo(37.65, 11.0, 39.0, 9.65, 39.0, 8.0);
        path2D_1.lineTo(39.0, 4.0);
        path2D_1.curveTo(39.0, 2.35, 37.65, 1.0, 36.0, 1.0);
        path2D_1.closePath();
        path2D_1.moveTo(37.0, 8.0);
        path2D_1.curveTo(37.0, 8.55, 36.55, 9.0, 36.0, 9.0);
        path2D_1.lineTo(32.0, 9.0);
        path2D_1.curveTo(31.45, 9.0, 31.0, 8.55, 31.0, 8.0);
        path2D_1.lineTo(31.0, 4.0);
        path2D_1.curveTo(31.0, 3.45, 31.45, 3.0, 32.0, 3.0);
        path2D_1.lineTo(36.0, 3.0);
        path2D_1.curveTo(36.55, 3.0, 37.0, 3.45, 37.0, 4.0);
        path2D_1.closePath();
        path2D_1.moveTo(8.0, 29.0);
        path2D_1.lineTo(4.0, 29.0);
        path2D_1.curveTo(2.35, 29.0, 1.0, 30.35, 1.0, 32.0);
        path2D_1.lineTo(1.0, 36.0);
        path2D_1.curveTo(1.0, 37.65, 2.35, 39.0, 4.0, 39.0);
        path2D_1.lineTo(8.0, 39.0);
        path2D_1.curveTo(9.65, 39.0, 11.0, 37.65, 11.0, 36.0);
        path2D_1.lineTo(11.0, 32.0);
        path2D_1.curveTo(11.0, 30.35, 9.65, 29.0, 8.0, 29.0);
        path2D_1.closePath();
        path2D_1.moveTo(9.0, 36.0);
        path2D_1.curveTo(9.0, 36.55, 8.55, 37.0, 8.0, 37.0);
        path2D_1.lineTo(4.0, 37.0);
        path2D_1.curveTo(3.45, 37.0, 3.0, 36.55, 3.0, 36.0);
        path2D_1.lineTo(3.0, 32.0);
        path2D_1.curveTo(3.0, 31.45, 3.45, 31.0, 4.0, 31.0);
        path2D_1.lineTo(8.0, 31.0);
        path2D_1.curveTo(8.55, 31.0, 9.0, 31.45, 9.0, 32.0);
        path2D_1.closePath();
        path2D_1.moveTo(36.0, 29.0);
        path2D_1.lineTo(32.0, 29.0);
        path2D_1.curveTo(30.35, 29.0, 29.0, 30.35, 29.0, 32.0);
        path2D_1.lineTo(29.0, 36.0);
        path2D_1.curveTo(29.0, 37.65, 30.35, 39.0, 32.0, 39.0);
        path2D_1.lineTo(36.0, 39.0);
        path2D_1.curveTo(37.65, 39.0, 39.0, 37.65, 39.0, 36.0);
        path2D_1.lineTo(39.0, 32.0);
        path2D_1.curveTo(39.0, 30.35, 37.65, 29.0, 36.0, 29.0);
        path2D_1.closePath();
        path2D_1.moveTo(37.0, 36.0);
        path2D_1.curveTo(37.0, 36.55, 36.55, 37.0, 36.0, 37.0);
        path2D_1.lineTo(32.0, 37.0);
        path2D_1.curveTo(31.45, 37.0, 31.0, 36.55, 31.0, 36.0);
        path2D_1.lineTo(31.0, 32.0);
        path2D_1.curveTo(31.0, 31.45, 31.45, 31.0, 32.0, 31.0);
        path2D_1.lineTo(36.0, 31.0);
        path2D_1.curveTo(36.55, 31.0, 37.0, 31.45, 37.0, 32.0);
        path2D_1.closePath();
        // With the one-argument constructor, color is whatever BaseIcon already holds.
        g.setPaint(enabled ? color : disabledIconColor);
        g.fill(path2D_1);

        // Restores the transform saved on entry before control returns.
        g.setTransform(stackTransforms.pop());
    }
}
