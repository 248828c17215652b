/*
 * Wraps a Block with extra space above and below: painting shifts the content down by top, and the
 * reported height adds both paddings, e.g. 6 + 40 + 4 = 50.
 */
package com.solvalio.layout2;

import com.solvalio.paging.LayoutBuffer;
import com.solvalio.paging.LayoutException;

import java.awt.Graphics2D;

public class PaddedBlock implements com.solvalio.paging.Block {

    private float top;
    private float bottom;
    private Block content;

    public PaddedBlock(float top, float bottom, Block content) {
        this.top = top;
        this.bottom = bottom;
        this.content = content;
    }

    public void paint(Graphics2D g, float x, float y, LayoutBuffer buffer) throws LayoutException {
        // The bottom padding never affects drawing; it only enlarges getHeight.
        this.content.paint(g, x, y + top, buffer);
    }

    public float getWidth() {
        return this.content.getWidth();
    }

    public float getHeight() {
        return top + this.content.getHeight() + bottom;
    }

}
