/*
 * Pilcrow mark run tagged as a transform marker. It inherits measuring and the non-ending
 * paragraph answer from its base class.
 */
package com.solvalio.layout.text.inline;

import com.solvalio.docx.paragraph.TextRunStyle;
import com.solvalio.layout.render.content.item.TransformMarker;

public class TransformRun extends ParagraphMarkRun implements TransformMarker
{

    public TransformRun(TextRunStyle style)
    {
        super(style);
    }

}
