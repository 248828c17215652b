/*
 * Source of content handed out as successive Blocks: callers pass the available width and height
 * to layout until isComplete is true. Spacing between neighbours uses double dispatch, where
 * gapAfter asks the previous flow's gapAfterText or gapAfterParagraph.
 */
package com.solvalio.layout2;

import com.solvalio.paging.LayoutException;

public abstract class Flowable {

    public abstract Block layout(float w, float h) throws LayoutException, com.solvalio.paging.text.TextLayoutException;

    public abstract boolean isComplete();

    // measure the widest line this will produce when laid out
    public abstract float getPreferredWidth() throws LayoutException, com.solvalio.paging.text.TextLayoutException;
    
    public abstract float gapAfter (Flowable prev);
    
    public abstract float gapAfterText(TextFlow curr);
    
    public abstract float gapAfterParagraph(ParagraphFlow curr);
    
    public abstract boolean isBlank();
}
