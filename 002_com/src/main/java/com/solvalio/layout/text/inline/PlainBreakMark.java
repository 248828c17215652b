/*
 * Mark run used as an inline marker. It keeps its base class's pilcrow measuring and never ends a
 * paragraph.
 */
package com.solvalio.layout.text.inline;

import com.solvalio.docx.paragraph.RunElement;
import com.solvalio.layout.render.content.item.InlineMarker;

public class PlainBreakMark extends ParagraphMarkRun implements InlineMarker
{

    public PlainBreakMark(RunElement style)
    {
        super(style);
    }

    @Override
    public boolean isParagraphEnd()
    {
        return false;
    }
}
