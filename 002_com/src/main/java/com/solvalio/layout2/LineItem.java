/*
 * One laid-out text line with its horizontal placement: the constructor records how much of the
 * available width is left over, and applyAlignment spends that slack once, according to the
 * paragraph alignment, before the line is painted.
 */
package com.solvalio.layout2;

import com.solvalio.doc.text.FontMetrics2;
import com.solvalio.paging.LayoutBuffer;
import com.solvalio.paging.LayoutException;
import com.solvalio.layout.text2.Line;

import java.awt.Graphics2D;

public class LineItem implements com.solvalio.paging.Block {
    
    protected Line content;
    protected float offsetX;
    protected float width;
    /**
     * Room left in the available width, e.g. 300 - 240 = 60.
     */
    protected float slack;
    /**
     * Guards applyAlignment so that repeated calls do not shift the line again.
     */
    protected boolean laidOut = false;
    protected FontMetrics2 style;
    protected TextFlow owner;

    public LineItem(Line content, float offsetX, FontMetrics2 style, float width, TextFlow owner) {
        this.content = content;
        this.offsetX = offsetX;
        this.width = width;
        float lineWidth = this.content.getLineOffset();
        this.slack = this.width - lineWidth;
        this.style = style;
        this.owner = owner;
    }

    /**
     * Right edge of the line: its starting offset plus its content length.
     */
    public float getWidth() {
        return offsetX + content.getLineOffset();
    }

    public float getHeight() {
        return content.getLineHeight();
    }

    public void applyAlignment() {
        if (laidOut) {
            return;
        }
        
        // layout the line according to paragraphs alignment requirements
        laidOut = true;
        
        switch (style.getAlignment()) {
            case LEFT:
                // nothing to do...
                break;
                
            case RIGHT:
                offsetX += slack;
                break;
                
            case CENTER:
                offsetX += slack / 2f;
                break;
            
            case BOTH:
                // Justification stretches the content to the full width instead of moving offsetX.
                content.justify(width);
                break;
        }
    }

    public boolean isLineBreak() {
        // takeItemsThatFit ends a block after a line that reports true here.
        return content.isJustified();
    }

    @Override
    public void paint(Graphics2D g, float x, float y, LayoutBuffer buffer) throws LayoutException {
        this.content.drawItems(g, offsetX + x, y, buffer);
    }

}
