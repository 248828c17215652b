/*
 * Draws a WmfRenderer's records stretched into a box the caller gives, scaling by the box size
 * over the records' width and height.
 */
package com.solvalio.drawing.impl;

import com.solvalio.drawing3.Drawable;
import com.solvalio.graphics.vector.wmf.render.WmfFile;
import com.solvalio.wmf.render.WmfRenderer;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

public class ScaledDrawable implements Drawable {

	private WmfRenderer page;

    public ScaledDrawable(WmfRenderer p) {
        page = p;
    }
    
    @Override
    public void draw (Graphics2D g2d, int x, int y, int width, int height) {  
        AffineTransform t,saved;
        float scx, scy;
        WmfFile records = page.getRecords();

        float fileWidth = records.getWidth();
        float fileHeight = records.getHeight();

        // The two axes scale on their own, so the aspect ratio is not kept: a 200x100 file in a
        // 100x100 box gives scx 0.5 and scy 1.0.
        scx = width / fileWidth;
        scy = height / fileHeight;

        t = new AffineTransform();
        // Translate first, then scale, so file point (fx, fy) lands at (x + fx*scx, y + fy*scy).
        t.translate(x, y);
        t.scale(scx, scy);

        saved = g2d.getTransform();
        g2d.transform(t);
        page.render(g2d);

        // Puts the caller's transform back so the Graphics2D is left as it was before drawing.
        g2d.setTransform(saved);
    } 

}
