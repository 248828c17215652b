/*
 * Mark run used as a break marker. It keeps its base class's pilcrow measuring and never ends a
 * paragraph.
 */
package com.solvalio.layout.text.inline;

import com.solvalio.docx.paragraph.RunElement;
import com.solvalio.layout.render.content.item.BreakMarker;

public class PlainInlineMark extends ParagraphMarkRun implements BreakMarker
{
    public PlainInlineMark(RunElement style)
    {
        super(style);
    }

    @Override
    public boolean isParagraphEnd()
    {
        return false;
    }
}
