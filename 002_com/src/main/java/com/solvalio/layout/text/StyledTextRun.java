/*
 * Plain text run that builds one attributed string from a list of runs through
 * AttributedTextBuilder and lays it out with TextLines. Bookmark annotations added later go to
 * that builder, so they change the same string that getAttributedString returns and later line
 * sources use.
 */
package com.solvalio.layout.text;

import com.solvalio.h.bookmark.Bookmark;
import com.solvalio.layout.render.content.Renderable;
import com.solvalio.layout.render.content.item.ContentNode;
import com.solvalio.layout.render.content.item.RunItem;
import com.solvalio.layout.text.line.source.LineSource;
import com.solvalio.layout.text.line.source.TextLines;

import java.awt.font.FontRenderContext;
import java.text.AttributedString;
import java.util.List;

public class StyledTextRun implements Renderable, ContentNode
{
    private AttributedTextBuilder text;
    
    public StyledTextRun(List<? extends RunItem> annotatedText)
    {
        text = new AttributedTextBuilder(annotatedText);
    }
    
    @Override
    public LineSource createLineSource(FontRenderContext fontContext)
    {
        // Each call makes a new TextLines over the same attributed string.
        return new TextLines(fontContext, text.getAttributedString());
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
