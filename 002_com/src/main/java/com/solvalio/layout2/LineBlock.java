/*
 * Stack of laid-out LineItems painted top to bottom as one block; the constructor caches the
 * summed height and the widest line in MeasuredBlock's fields, so size queries need no
 * recomputation.
 */
package com.solvalio.layout2;

import com.solvalio.doc.text.FontMetrics2;
import com.solvalio.paging.LayoutBuffer;
import com.solvalio.paging.LayoutException;

import java.awt.Graphics2D;
import java.util.List;

public class LineBlock extends MeasuredBlock {
    
    private List<LineItem> lines;

    public LineBlock(List<LineItem> lines, FontMetrics2 p, boolean first, boolean last) {
        if (lines == null || p == null) {
            throw new IllegalArgumentException("lines and p can not be null");
        }
        
        this.lines = lines;
        this.style = p;
        this.first = first;
        this.last = last;
        // pre-calculate some values
        totalHeight = 0;
        maxWidth = 0;
        for (LineItem line: this.lines) {
            totalHeight += line.getHeight();
            if (line.getWidth() > maxWidth) {
                maxWidth = line.getWidth();
            }
        }
        
    }
    

    @Override
    public boolean endsWithBreak() {
        // An empty list counts as not ending in a break; otherwise the last line decides.
        if (lines.isEmpty()) {
            return false;
        } else {
            return lines.get(lines.size() - 1).isLineBreak();
        }
    }

    @Override
    public void paint(Graphics2D g, float x, float y, LayoutBuffer buffer) throws LayoutException {
        for (LineItem line: lines) {
            line.paint(g, x, y, buffer);
            // Each line starts where the previous one ended, so lines stack with no gap.
            y += line.getHeight();
        }
    }

}
