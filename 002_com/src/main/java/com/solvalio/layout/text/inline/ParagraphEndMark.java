/*
 * Paragraph mark run that also acts as a span node and, unlike the other mark runs, reports itself
 * as the end of a paragraph.
 */
package com.solvalio.layout.text.inline;

import com.solvalio.docx.paragraph.RunElement;
import com.solvalio.layout.render.content.item.SpanNode;

public class ParagraphEndMark extends ParagraphMarkRun implements SpanNode
{

    public ParagraphEndMark(RunElement style)
    {
        super(style);
    }

    @Override
    public boolean isParagraphEnd()
    {
        return true;
    }
}
