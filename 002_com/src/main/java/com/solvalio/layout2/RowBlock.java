/*
 * Group of table rows produced by one ParagraphFlow.layoutNext call, painted top to bottom with
 * the paragraph's borders. The constructor caches the summed height and the widest row. paint
 * reuses a single BorderStyle and changes its top and bottom borders for each row, so the outer
 * borders fall only on the first and last rows.
 */
package com.solvalio.layout2;

import com.solvalio.model.table.Paragraph2;
import com.solvalio.paging.LayoutBuffer;
import com.solvalio.paging.LayoutException;
import com.solvalio.layout.table.BorderStyle;
import com.solvalio.layout.table.LineBox;

import java.awt.Graphics2D;
import java.util.List;

public class RowBlock extends Block {
    
    private List<LineBox> rows;
    private Paragraph2 style;
    private float totalHeight;
    private float maxWidth;
    
    public RowBlock(List<LineBox> rows, Paragraph2 p, List<ParagraphFlow.Slot> slots, ParagraphFlow paragraphFlow) {
        if (rows == null || p == null) {
            throw new IllegalArgumentException("params can't be null");
        }
        
        this.rows = rows;
        this.style = p;
        
        // pre-calculate some values
        this.totalHeight = 0;
        this.maxWidth = 0;
        // Example: rows 20 and 30 high and 400 and 380 wide give a height of 50 and a width of
        // 400.
        for (LineBox row: this.rows) {
            this.totalHeight += row.getHeight();
            if (row.getWidth() > this.maxWidth) {
                this.maxWidth = row.getWidth();
            }
        }
        
        float slotsHeight = paragraphFlow.getMaxHeight();
        if (paragraphFlow.isAutoHeight()) {
            slotsHeight = paragraphFlow.getPageHeight() - paragraphFlow.getTopMargin() - paragraphFlow.getBottomMargin();
        }
    }

    @Override
    public float getWidth() {
        return maxWidth;
    }

    @Override
    public float getHeight() {
        return totalHeight;
    }

    @Override
    public boolean endsWithBreak() {
        // Row groups never report a trailing break.
        return false;
    }

    @Override
    public void paint(Graphics2D g, float x, float y, LayoutBuffer buffer) throws LayoutException {
        BorderStyle borderStyle = new BorderStyle();
        borderStyle.leading = true;
        // Bottom starts as the inside border and is switched to the outer bottom border only for
        // the final row.
        borderStyle.bottom = style.getInsideHorizontalBorder();
        
        float rx = x;
        float ry = y;
        float rw = x + maxWidth;
        float rh = y + totalHeight;
        int num = 0;
        for (LineBox row: rows) {
            num++;
            // Only the first row is marked first and gets the top border; the others get the inner one.
            if (num == 1) {
                borderStyle.first = true;
                borderStyle.top = style.getTopBorder();
            } else {
                borderStyle.first = false;
                borderStyle.top = style.getInsideHorizontalBorder();
            }
            // With a single row both branches apply, so that row gets the outer top and bottom
            // borders.
            if (num == rows.size()) {
                borderStyle.bottom = style.getBottomBorder();
            }
            row.draw(g, x, y, borderStyle, buffer);
            y += row.getHeight();
        }
    }

}
