/*
 * Paints a ring crossed by a diagonal bar. It draws on a 0 to 10240 grid scaled by 0.1, and always
 * uses the colour set in the constructor, whatever `enabled` says. Antialiasing is forced on for
 * the fill. Afterwards the caller's transform is restored, and so is the earlier antialiasing hint
 * when one had been set.
 */
package com.solvalio.mb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class DisabledIcon extends ProgressBuffer {

    /**
     * Returns 9600, the same number as the glyph's largest design coordinate.
     */
    @Override
    protected int getChunkSize() {
        return 9600;
    }

    public DisabledIcon(int size) {
        this.size = size;
        // Overwrites any value the inherited constructor left in `color`; paintGlyph uses this
        // colour in both the enabled and the disabled state.
        color = new Color(0xE68497);
    }

    @Override
    protected void paintGlyph(Graphics2D g2d, boolean enabled) {

        LinkedList<AffineTransform> saveTransforms = new LinkedList<AffineTransform>();
        saveTransforms.push(g2d.getTransform());

        AffineTransform scaleTransform = new AffineTransform(0.1f, 0.0f, 0.0f, 0.1f, 0.0f, 0.0f);
        g2d.transform(scaleTransform);
        Object saveAntialiasing = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // The outer circle has radius 4480 around (5120, 5120). Two segments of the radius-3200
        // inner circle, cut by the chords x + y = 9280 and x + y = 11200, wind the other way, so
        // the non-zero rule removes them. That leaves a 1280-unit ring and a bar about 1358 units
        // wide, roughly 128 and 136 after scaling.
        GeneralPath path = new GeneralPath();
        path.moveTo(640.0, 5120.0);
        path.curveTo(640.0, 2646.0, 2646.0, 640.0, 5120.0, 640.0);
        path.curveTo(7594.0, 640.0, 9600.0, 2646.0, 9600.0, 5120.0);
        path.curveTo(9600.0, 7594.0, 7594.0, 9600.0, 5120.0, 9600.0);
        path.curveTo(2646.0, 9600.0, 640.0, 7594.0, 640.0, 5120.0);
        path.closePath();
        path.moveTo(2429.0, 6851.0);
        path.lineTo(6851.0, 2429.0);
        path.curveTo(6352.0, 2107.0, 5758.0, 1920.0, 5120.0, 1920.0);
        path.curveTo(3353.0, 1920.0, 1920.0, 3353.0, 1920.0, 5120.0);
        path.curveTo(1920.0, 5758.0, 2107.0, 6352.0, 2429.0, 6851.0);
        path.closePath();
        path.moveTo(7811.0, 3389.0);
        path.lineTo(3389.0, 7811.0);
        path.curveTo(3888.0, 8133.0, 4482.0, 8320.0, 5120.0, 8320.0);
        path.curveTo(6887.0, 8320.0, 8320.0, 6887.0, 8320.0, 5120.0);
        path.curveTo(8320.0, 4482.0, 8133.0, 3888.0, 7811.0, 3389.0);
        path.closePath();

        g2d.setPaint(color);

        g2d.fill(path);

        g2d.setTransform(saveTransforms.pop());
        // Only a non-null saved hint is written back, so when none had been set antialiasing stays
        // on after painting.
        if (saveAntialiasing != null) {
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, saveAntialiasing);
        }
    }
}
