/*
 * Block whose size comes from totals that subclasses compute and store in the protected fields, as
 * LineBlock's constructor does.
 */
package com.solvalio.layout2;

import com.solvalio.doc.text.FontMetrics2;

public abstract class MeasuredBlock extends Block {
    
    protected float totalHeight;
    protected float maxWidth;
    protected FontMetrics2 style;
    protected boolean first, last;
    
    public float getWidth() {
        return maxWidth;
    }
    
    public float getHeight() {
        return totalHeight;
    }
}
