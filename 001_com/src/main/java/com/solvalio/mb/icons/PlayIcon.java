/*
 * Paints a right-pointing triangle with rounded corners in the inherited color, or in
 * disabledIconColor when disabled.
 */
package com.solvalio.mb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class PlayIcon extends BaseIcon {
    public PlayIcon(int size) {
        this.size = size;
    }

    @Override
    protected void paintGlyph(Graphics2D g, boolean enabled) {
        LinkedList<AffineTransform> graphicsStates = new LinkedList<AffineTransform>();

        graphicsStates.push(g.getTransform());
        {
            // These coordinates are ten times larger than the 40-unit grid times 25.6 used by the
            // other glyphs. Scaling by 0.1 brings them into 0 to 1024: the tip at x 8960 lands at
            // 896, and its vertical centre 5120 lands at 512.
            g.transform(new AffineTransform(0.1f, 0.0f, 0.0f, 0.1f, 0.0f, 0.0f));
            GeneralPath gp = new GeneralPath();
            // Three straight edges joined by curves at each corner, with the flat left edge at x
            // 1920.
            gp.moveTo(2878,1364);
            gp.lineTo(8635,4573);
            gp.curveTo(8842,4688,8960,4887,8960,5120);
            gp.curveTo(8960,5353,8842,5552,8635,5667);
            gp.lineTo(2878,8876);
            gp.curveTo(2674,8989,2442,8988,2239,8872);
            gp.curveTo(2036,8756,1920,8559,1920,8328);
            gp.lineTo(1920,1912);
            gp.curveTo(1920,1681,2036,1484,2239,1368);
            gp.curveTo(2442,1252,2674,1251,2878,1364);
            gp.closePath();
            g.setPaint(enabled ? color : disabledIconColor);
            g.fill(gp);
        }
        g.setTransform(graphicsStates.pop());
    }

}
