/*
 * Paints a checklist glyph on a design grid about 40 units wide, scaled by 25.6: six rounded bars,
 * two wider accent blocks and, for the checked variant only, a round badge with a check mark over
 * the lower right. The checked flag is fixed at construction. It decides the color of the blocks
 * and whether the badge is drawn, and getCacheKey keeps the two variants apart. Colors come from
 * the inherited color, baseIconColor and disabledIconColor.
 */
package com.solvalio.mb.icons;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.pdf.dialogs.ColorUtil;

public class ChecklistIcon extends BaseIcon {
    /**
     * Only the boolean constructor can set this, so icons built from size alone, or from size and
     * color, always paint unchecked.
     */
    private boolean checked = false;

    public ChecklistIcon(int size) {
        this.size = size;
    }

    public ChecklistIcon(int size, Color color) {
        this.size = size;
        this.color = color;
    }

    /**
     * Leaves color at its inherited value, which the checked variant still uses to fill the badge.
     */
    public ChecklistIcon(int size, boolean checked) {
        this.size = size;
        this.checked = checked;
    }

    /**
     * Appends "Checked" only for the checked variant, which paints differently at the same size,
     * so the two keep separate cache keys.
     */
    @Override
    public String getCacheKey() {
        return super.getCacheKey() + (checked ? "Checked" : "");
    }

    @Override
    protected void paintGlyph(Graphics2D g, boolean enabled) {
        // The caller's transform is pushed before scaling and popped at the end, so the 25.6 scale
        // does not carry over to later drawing on the same Graphics2D.
        LinkedList<AffineTransform> graphicsStates = new LinkedList<AffineTransform>();

        graphicsStates.push(g.getTransform());
        {
            // Maps the 40-unit grid onto 0 to 1024, so x 3 lands at 76.8 and x 37 at 947.2.
            g.transform(new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f));

            // Six bars, each two units tall with rounded ends, filled in one call; for example,
            // the top bar spans x 3 to 18 and y 2 to 4.
            GeneralPath gp = new GeneralPath();
            gp.moveTo(17, 4);
            gp.lineTo(4, 4);
            gp.curveTo(3.45, 4, 3, 3.55, 3, 3);
            gp.lineTo(3, 3);
            gp.curveTo(3, 2.45, 3.45, 2, 4, 2);
            gp.lineTo(17, 2);
            gp.curveTo(17.550000000000001, 2, 18, 2.45, 18, 3);
            gp.lineTo(18, 3);
            gp.curveTo(18, 3.55, 17.550000000000001, 4, 17, 4);
            gp.closePath();
            gp.moveTo(14, 11.489999999999998);
            gp.lineTo(14, 11.489999999999998);
            gp.curveTo(14, 10.939999999999998, 13.549999999999999, 10.489999999999998, 13, 10.489999999999998);
            gp.lineTo(4, 10.489999999999998);
            gp.curveTo(3.45, 10.489999999999998, 3, 10.939999999999998, 3, 11.489999999999998);
            gp.lineTo(3, 11.489999999999998);
            gp.curveTo(3, 12.039999999999997, 3.45, 12.489999999999997, 4, 12.489999999999997);
            gp.lineTo(13, 12.489999999999997);
            gp.curveTo(13.549999999999999, 12.489999999999997, 14, 12.039999999999997, 14, 11.489999999999998);
            gp.closePath();
            gp.moveTo(37, 36.94);
            gp.lineTo(37, 36.94);
            gp.curveTo(37, 36.39, 36.55, 35.94, 36, 35.94);
            gp.lineTo(4, 35.94);
            gp.curveTo(3.45, 35.94, 3, 36.39, 3, 36.94);
            gp.lineTo(3, 36.94);
            gp.curveTo(3, 37.489998, 3.45, 37.94, 4, 37.94);
            gp.lineTo(36, 37.94);
            gp.curveTo(36.55, 37.94, 37, 37.489998, 37, 36.94);
            gp.closePath();
            gp.moveTo(18, 20);
            gp.lineTo(18, 20);
            gp.curveTo(18, 19.45, 17.55, 19, 17, 19);
            gp.lineTo(4, 19);
            gp.curveTo(3.45, 19, 3, 19.45, 3, 20);
            gp.lineTo(3, 20);
            gp.curveTo(3, 20.55, 3.45, 21, 4, 21);
            gp.lineTo(17, 21);
            gp.curveTo(17.55, 21, 18, 20.55, 18, 20);
            gp.closePath();
            gp.moveTo(37, 19.97);
            gp.lineTo(37, 19.97);
            gp.curveTo(37, 19.42, 36.55, 18.97, 36, 18.97);
            gp.lineTo(21, 18.97);
            gp.curveTo(20.45, 18.97, 20, 19.42, 20, 19.97);
            gp.lineTo(20, 19.97);
            gp.curveTo(20, 20.519999, 20.45, 20.97, 21, 20.97);
            gp.lineTo(36, 20.97);
            gp.curveTo(36.55, 20.97, 37, 20.519999, 37, 19.97);
            gp.closePath();
            gp.moveTo(37, 28.46);
            gp.lineTo(37, 28.46);
            gp.curveTo(37, 27.91, 36.55, 27.46, 36, 27.46);
            gp.lineTo(27, 27.46);
            gp.curveTo(26.45, 27.46, 26, 27.91, 26, 28.46);
            gp.lineTo(26, 28.46);
            gp.curveTo(26, 29.009998, 26.45, 29.46, 27, 29.46);
            gp.lineTo(36, 29.46);
            gp.curveTo(36.55, 29.46, 37, 29.009998, 37, 28.46);
            gp.closePath();

            g.setPaint(enabled ? baseIconColor : disabledIconColor);
            g.fill(gp);

            // Two plain rectangles five units tall: x 16 to 37 near the top and x 3 to 24 lower
            // down.
            GeneralPath gp2 = new GeneralPath();
            gp2.moveTo(37, 13.99);
            gp2.lineTo(16, 13.99);
            gp2.lineTo(16, 8.99);
            gp2.lineTo(37, 8.99);
            gp2.closePath();
            gp2.moveTo(24, 25.96);
            gp2.lineTo(3, 25.96);
            gp2.lineTo(3, 30.96);
            gp2.lineTo(24, 30.96);
            gp2.closePath();

            // When unchecked, the blocks take color. When checked, they fall back to baseIconColor
            // and the accent moves to the badge. Disabled overrides both.
            g.setPaint(enabled ? (checked ? baseIconColor : color) : disabledIconColor);
            g.fill(gp2);

            if (checked) {
                // A circle of radius 10 centred near (28, 28), plus a second subpath for the check
                // mark inside it, filled as one shape.
                GeneralPath gp3 = new GeneralPath();
                gp3.moveTo(27.994122, 18.047157);
                gp3.curveTo(22.471273, 18.047157, 17.994122, 22.52431, 17.994122, 28.047157);
                gp3.curveTo(17.994122, 33.570004, 22.471273, 38.047157, 27.994122, 38.047157);
                gp3.curveTo(33.516968, 38.047157, 37.99412, 33.570004, 37.99412, 28.047157);
                gp3.curveTo(37.99412, 22.52431, 33.516968, 18.047157, 27.994122, 18.047157);
                gp3.closePath();
                gp3.moveTo(33.664043, 23.121376);
                gp3.curveTo(33.919044, 23.121376, 34.17412, 23.219345, 34.36912, 23.414345);
                gp3.curveTo(34.75912, 23.804344, 34.75912, 24.434502, 34.36912, 24.824501);
                gp3.lineTo(26.519512, 32.67411);
                gp3.curveTo(26.329512, 32.86411, 26.078575, 32.963173, 25.808575, 32.963173);
                gp3.lineTo(25.818375, 32.97489);
                gp3.curveTo(25.548374, 32.97489, 25.299389, 32.863876, 25.10939, 32.683876);
                gp3.lineTo(21.619156, 29.193642);
                gp3.curveTo(21.229156, 28.803642, 21.229156, 28.173485, 21.619156, 27.783485);
                gp3.curveTo(22.009155, 27.393486, 22.639313, 27.393486, 23.029312, 27.783485);
                gp3.lineTo(25.808609, 30.564735);
                gp3.lineTo(32.959, 23.414345);
                gp3.curveTo(33.154, 23.219345, 33.409077, 23.121376, 33.664078, 23.121376);
                gp3.closePath();
                // Outline the check badge in the background color so it stands out from the lines below
                Color bgColor = g.getBackground();
                // When ColorUtil reports the background as black, the outline is drawn in white
                // instead.
                if (ColorUtil.colorsMatch(g.getBackground(), Color.BLACK)) {
                    bgColor = Color.white;
                }
                g.setPaint(bgColor);
                // Stroke width is measured in the scaled space, so 6 becomes 153.6 in the caller's
                // space, and 3 grid units of it lie outside the circle, cutting into nearby bars
                // such as the one at y 27.46 to 29.46.
                g.setStroke(new BasicStroke(6));
                g.draw(gp3);
                // Filling after stroking covers the inner half of the stroke, so only the outer
                // ring stays visible.
                g.setPaint(enabled ? color : disabledIconColor);
                g.fill(gp3);
            }
        }
        // Only the transform is restored; the last paint and, when checked, the wide stroke remain
        // set on g.
        g.setTransform(graphicsStates.pop());
    }
}
