/*
 * Text run that builds its attributed text once from a list of runs and pairs it with a name.
 * Layout goes through LabeledTextLines, which receives both the text and the name. Bookmarks added
 * later go to the same builder, so they appear in the string that later line sources are given.
 */
package com.solvalio.layout.text;

import com.solvalio.h.bookmark.Bookmark;
import com.solvalio.layout.render.content.Renderable;
import com.solvalio.layout.render.content.item.ContentNode;
import com.solvalio.layout.render.content.item.RunItem;
import com.solvalio.layout.text.line.source.LabeledTextLines;
import com.solvalio.layout.text.line.source.LineSource;

import java.awt.font.FontRenderContext;
import java.text.AttributedString;
import java.util.List;

public class NamedTextRun implements Renderable, ContentNode
{
    private AttributedTextBuilder text;
    private String name;
    
    public NamedTextRun(List<? extends RunItem> annotatedText, String name)
    {
        text = new AttributedTextBuilder(annotatedText);
        this.name = name;
    }
    
    @Override
    public LineSource createLineSource(FontRenderContext fontContext)
    {
        // Each call makes a new line source over the same attributed string.
        return new LabeledTextLines(fontContext, text.getAttributedString(), name);
    }
    
    public AttributedString getAttributedString()
    {
        return text.getAttributedString();
    }

    public void addAnnotations(List<Bookmark> annotations)
    {
        text.addAnnotations(annotations);
    }
}
