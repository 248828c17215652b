package com.solvalio.docx.table.style;

import com.solvalio.docx.frame.FrameSpec.RowHeightRule;
import com.solvalio.layout.measure.Measure;

/**
 * Note that no methods are guaranteed to be non-null.
 * 
 * 
 */
public interface RowProperties {

    public RowHeightRule getRowHeightRule();
    
    public Measure getRowHeight();

    /**
     * Null means unset on this level; EmptyTableProperties resolves it to false.
     */
    public Boolean isCantSplit();

}
