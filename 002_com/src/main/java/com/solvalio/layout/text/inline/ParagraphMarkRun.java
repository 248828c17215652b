/*
 * Measures and renders the pilcrow character in the run's text style. Its height comes from a
 * TextLayout of that single character, so a mark is as tall as its font makes that glyph.
 * Subclasses decide whether a mark ends a paragraph; this base answers false.
 */
package com.solvalio.layout.text.inline;

import com.solvalio.docx.paragraph.TextRunStyle;
import com.solvalio.layout.render.content.item.Measurable;
import com.solvalio.word.layout.TextLayoutUtil;

import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.text.AttributedString;

public class ParagraphMarkRun implements Measurable
{
    private static final char PARAGRAPH_MARK = '\u00B6';

    TextRunStyle style;

    public ParagraphMarkRun(TextRunStyle style)
    {
        this.style = style;
    }

    public float measureHeight(FontRenderContext frc)
    {
        // TextLayout rejects an empty string, so the single mark character always gives it text to
        // measure.
        TextLayout layout = new TextLayout(String.valueOf(PARAGRAPH_MARK), style.getAttributes(), frc);
        return TextLayoutUtil.measureLayoutHeight(layout);
    }

    @Override
    public boolean isParagraphEnd()
    {
        return false;
    }

    public AttributedString getAttributedString()
    {
        // Each call builds a new one-character string with the style's attributes.
        return new AttributedString(String.valueOf(PARAGRAPH_MARK), style.getAttributes());
    }

}
