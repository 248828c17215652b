/*
 * Paints a signature glyph as three separate fills inside one 25.6 scale: a looped handwriting
 * stroke in the inherited color, a slanted pen whose tip meets the end of the stroke, and a
 * rounded card frame around both. The pen and the frame use baseIconColor. The caller's transform
 * is restored after the last fill.
 */
package com.solvalio.mb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class SignatureIcon extends BaseIcon {
    public SignatureIcon(int size) {
        this.size = size;
    }

    @Override
    protected void paintGlyph(Graphics2D g, boolean enabled) {
        // The caller's transform is pushed before scaling and popped after all three fills.
        LinkedList<AffineTransform> graphicsStates = new LinkedList<AffineTransform>();

        graphicsStates.push(g.getTransform());
        {
            // Same 40-unit grid as the other glyphs; the card's 38-unit width becomes 972.8 in the
            // caller's space.
            g.transform(new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f));
            GeneralPath gp = new GeneralPath();
            // The flourish ends on a vertical edge at x 20.72, between y 24.88 and 26.81, where
            // the pen shape below begins.
            gp.moveTo(17.46,25.38);
            gp.curveTo(17.13,25.38,16.82,25.359999,16.529999,25.3);
            gp.curveTo(17.3,24.66,17.919998,23.949999,18.31,23.189999);
            gp.curveTo(18.93,21.989998,18.91,20.499998,18.269999,19.489998);
            gp.curveTo(17.81,18.769999,17.089998,18.389997,16.239998,18.389997);
            gp.curveTo(14.479998,18.389997,13.029998,19.689997,12.489998,21.789997);
            gp.curveTo(12.179997,22.969997,12.3899975,24.189997,13.049998,25.159996);
            gp.curveTo(12.599998,25.309996,12.179998,25.369995,11.789998,25.369995);
            gp.curveTo(9.929998,25.369995,9.079998,24.669994,9.079998,23.159996);
            gp.curveTo(9.079998,22.679996,8.649998,22.269997,8.129998,22.269997);
            gp.curveTo(7.6099987,22.269997,7.1799984,22.679996,7.1799984,23.159996);
            gp.curveTo(7.1799984,25.679996,8.899999,27.179996,11.779999,27.179996);
            gp.curveTo(12.649999,27.179996,13.639998,26.949997,14.589998,26.519997);
            gp.curveTo(15.399999,26.949997,16.369999,27.179996,17.449999,27.179996);
            gp.curveTo(18.63,27.179996,19.73,27.029997,20.72,26.809996);
            gp.lineTo(20.72,24.879995);
            gp.curveTo(19.619999,25.169996,18.509998,25.359995,17.449999,25.359995);
            gp.closePath();
            // A second subpath traces the small loop of the stroke, between x 14.11 and 17.
            gp.moveTo(14.75,24.33);
            gp.curveTo(14.29,23.75,14.11,23.00,14.32,22.24);
            gp.curveTo(14.65,20.98,15.379999,20.19,16.24,20.19);
            gp.curveTo(16.39,20.19,16.55,20.310001,16.67,20.480001);
            gp.curveTo(16.92,20.87,17.00,21.62,16.61,22.380001);
            gp.curveTo(16.26,23.080002,15.580001,23.77,14.750001,24.330002);
            gp.closePath();
            g.setPaint(enabled ? color : disabledIconColor);
            g.fill(gp);

            GeneralPath gp2 = new GeneralPath();
            // The pen is a slanted band about two units wide, running from its end at (31.40,
            // 12.80) and (32.81, 14.22) down to a tip near (20.72, 23.50).
            gp2.moveTo(32.81,14.22);
            gp2.lineTo(22.13,24.90);
            gp2.lineTo(20.74,24.88);
            gp2.lineTo(20.72,23.50);
            gp2.lineTo(26.52,17.70);
            gp2.lineTo(28.46,15.74);
            gp2.lineTo(31.40,12.80);
            gp2.lineTo(32.81,14.22);
            gp2.closePath();
            g.setPaint(enabled ? baseIconColor : disabledIconColor);
            g.fill(gp2);

            GeneralPath gp3 = new GeneralPath();
            // The card's outer and inner edges are traced in opposite directions, so the default
            // non-zero rule fills only a two-unit border: x 1 to 3 and 37 to 39, y 9 to 11 and 29
            // to 31.
            gp3.moveTo(36, 31);
            gp3.lineTo(4, 31);
            gp3.curveTo(2.35, 31, 1, 29.65, 1, 28);
            gp3.lineTo(1, 12);
            gp3.curveTo(1, 10.35, 2.35, 9, 4, 9);
            gp3.lineTo(36, 9);
            gp3.curveTo(37.65, 9, 39, 10.35, 39, 12);
            gp3.lineTo(39, 28);
            gp3.curveTo(39, 29.65, 37.65, 31, 36, 31);
            gp3.closePath();
            gp3.moveTo(4, 11);
            gp3.curveTo(3.45, 11, 3, 11.45, 3, 12);
            gp3.lineTo(3, 28);
            gp3.curveTo(3, 28.55, 3.45, 29, 4, 29);
            gp3.lineTo(36, 29);
            gp3.curveTo(36.55, 29, 37, 28.55, 37, 28);
            gp3.lineTo(37, 12);
            gp3.curveTo(37, 11.45, 36.55, 11, 36, 11);
            gp3.lineTo(4, 11);
            gp3.closePath();

            // No paint is set here, so the frame reuses the paint chosen for the pen; reordering
            // the fills would change its color.
            g.fill(gp3);
        }
        g.setTransform(graphicsStates.pop());
    }
}
