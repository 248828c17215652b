/*
 * Paints a documents glyph with a single fill: a clipboard outline with a tab, and a framed sheet
 * holding three text lines that overlaps its lower right. It uses the same 40-unit grid scaled by
 * 25.6. Only baseIconColor or disabledIconColor is applied, and the inherited color is not read
 * here.
 */
package com.solvalio.mb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class DocumentsIcon extends BaseIcon {
    public DocumentsIcon(int size) {
        this.size = size;
    }

    @Override
    protected void paintGlyph(Graphics2D g, boolean enabled) {
        // Saves the caller's transform before scaling and restores it afterwards, so the scale
        // applies only to this glyph.
        LinkedList<AffineTransform> graphicsStates = new LinkedList<AffineTransform>();

        graphicsStates.push(g.getTransform());
        {
            // Maps the 40-unit grid onto 0 to 1024; for example, the sheet's right edge at 37.5
            // lands at 960.
            g.transform(new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f));
            GeneralPath gp = new GeneralPath();
            // Three rounded text lines, each two units tall and starting at x 23.25. From top to
            // bottom their lengths are 10.5, 8 and 5.5 units.
            gp.moveTo(27.75,30);
            gp.lineTo(24.25,30);
            gp.curveTo(23.7,30,23.25,29.55,23.25,29);
            gp.curveTo(23.25,28.45,23.7,28,24.25,28);
            gp.lineTo(27.75,28);
            gp.curveTo(28.3,28,28.75,28.45,28.75,29);
            gp.curveTo(28.75,29.55,28.3,30,27.75,30);
            gp.closePath();
            gp.moveTo(30.25,26);
            gp.lineTo(24.25,26);
            gp.curveTo(23.7,26,23.25,25.55,23.25,25);
            gp.curveTo(23.25,24.45,23.7,24,24.25,24);
            gp.lineTo(30.25,24);
            gp.curveTo(30.8,24,31.25,24.45,31.25,25);
            gp.curveTo(31.25,25.55,30.8,26,30.25,26);
            gp.closePath();
            gp.moveTo(32.75,22);
            gp.lineTo(24.25,22);
            gp.curveTo(23.7,22,23.25,21.55,23.25,21);
            gp.curveTo(23.25,20.45,23.7,20,24.25,20);
            gp.lineTo(32.75,20);
            gp.curveTo(33.3,20,33.75,20.45,33.75,21);
            gp.curveTo(33.75,21.55,33.3,22,32.75,22);
            gp.closePath();
            // Clipboard outline, two units thick. Its bottom edge stops at x 17 and its right edge
            // at y 13.5, which leaves a gap of about two units around the sheet starting at x
            // 19.5, y 15.5.
            gp.moveTo(26.5,5);
            gp.lineTo(23,5);
            gp.lineTo(23,4.5);
            gp.curveTo(23,3.4,22.1,2.5,21,2.5);
            gp.lineTo(12.5,2.5);
            gp.curveTo(11.4,2.5,10.5,3.4,10.5,4.5);
            gp.lineTo(10.5,5);
            gp.lineTo(7,5);
            gp.curveTo(5.35,5,4,6.23,4,7.75);
            gp.lineTo(4,32.29);
            gp.curveTo(4,33.81,5.35,35.04,7,35.04);
            gp.lineTo(17,35.04);
            gp.lineTo(17,33.04);
            gp.lineTo(7,33.04);
            gp.curveTo(6.4700003,33.04,6,32.690002,6,32.29);
            gp.lineTo(6,7.75);
            gp.curveTo(6,7.34,6.46,7,7,7);
            gp.lineTo(10.5,7);
            gp.lineTo(10.5,7.5);
            gp.curveTo(10.5,8.6,11.4,9.5,12.5,9.5);
            gp.lineTo(21,9.5);
            gp.curveTo(22.1,9.5,23,8.6,23,7.5);
            gp.lineTo(23,7);
            gp.lineTo(26.5,7);
            gp.curveTo(27.04,7,27.5,7.34,27.5,7.75);
            gp.lineTo(27.5,13.5);
            gp.lineTo(29.5,13.5);
            gp.lineTo(29.5,7.75);
            gp.curveTo(29.5,6.23,28.15,5,26.5,5);
            gp.closePath();
            // Separate rectangle inside the clipboard's tab, filled as part of the same path.
            gp.moveTo(21,7.5);
            gp.lineTo(12.5,7.5);
            gp.lineTo(12.5,4.5);
            gp.lineTo(21,4.5);
            gp.closePath();
            // The outer and inner rounded rectangles are traced in opposite directions. Under
            // GeneralPath's default non-zero winding rule, the sheet therefore becomes a two-unit
            // frame rather than a solid block, and the text lines sit inside it.
            gp.moveTo(34.5,37.5);
            gp.lineTo(22.5,37.5);
            gp.curveTo(20.85,37.5,19.5,36.15,19.5,34.5);
            gp.lineTo(19.5,18.5);
            gp.curveTo(19.5,16.85,20.85,15.5,22.5,15.5);
            gp.lineTo(34.5,15.5);
            gp.curveTo(36.15,15.5,37.5,16.85,37.5,18.5);
            gp.lineTo(37.5,34.5);
            gp.curveTo(37.5,36.15,36.15,37.5,34.5,37.5);
            gp.closePath();
            gp.moveTo(22.5,17.5);
            gp.curveTo(21.95,17.5,21.5,17.95,21.5,18.5);
            gp.lineTo(21.5,34.5);
            gp.curveTo(21.5,35.05,21.95,35.5,22.5,35.5);
            gp.lineTo(34.5,35.5);
            gp.curveTo(35.05,35.5,35.5,35.05,35.5,34.5);
            gp.lineTo(35.5,18.5);
            gp.curveTo(35.5,17.95,35.05,17.5,34.5,17.5);
            gp.closePath();
            // Every subpath is filled in one call, so all parts share this one color.
            g.setPaint(enabled ? baseIconColor : disabledIconColor);
            g.fill(gp);
        }
        g.setTransform(graphicsStates.pop());
    }
}
