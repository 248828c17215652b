/*
 * Joins the text of a list of runs into one AttributedString. It then lays each run's text
 * attributes over that run's range, puts bookmarks on the run's first character, and merges
 * consecutive runs that share the same LinkInfo object into one hyperlink range. The constructor
 * runs the two passes in this order, and both compute the same offsets from the run lengths. The
 * finished string goes to a LineBreaker for layout, and addAnnotations can later attach more
 * bookmarks.
 */
package com.solvalio.layout.text;

import com.solvalio.layout.attr.CustomAttribute;
import com.solvalio.layout.attr.LinkInfo;
import com.solvalio.h.bookmark.Bookmark;
import com.solvalio.layout.render.content.Renderable;
import com.solvalio.layout.render.content.item.RunItem;
import com.solvalio.layout.text.line.source.LineBreaker;
import com.solvalio.layout.text.line.source.LineSource;

import java.awt.font.FontRenderContext;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.List;

public class AttributedTextBuilder implements Renderable
{
    AttributedString text;
    
    public AttributedTextBuilder(List<? extends RunItem> annotatedText)
    {
        buildText(annotatedText);
        applyLinkRanges(annotatedText);
    }
    
    private void buildText(List<? extends RunItem> annotatedText)
    {
        StringBuilder result = new StringBuilder();

        for (RunItem value : annotatedText)
        {
            result.append(value.getText());
        }

        text = new AttributedString(result.toString());

        int index = 0;

        for (RunItem value : annotatedText)
        {
            text.addAttributes(value.getAttributes(), index, index + value.getText().length());
            List<?> bookmarks = value.getAnnotations();
            // Bookmarks mark only the first character, and an empty run has no character for the
            // one-character range.
            if (!bookmarks.isEmpty() && value.getText().length() > 0)
            {
                text.addAttribute(CustomAttribute.BOOKMARK, bookmarks, index, index + 1);
            }
            index += value.getText().length();
        }

    }
    
    private void addLinkRange(LinkInfo link, int start, int end)
    {
        // Skips empty ranges. These include every call made before any link has been seen, so a
        // null link is never applied.
        if (start < end)
        {
            text.addAttribute(CustomAttribute.HYPERLINK, link, start, end);
        }
    }
    
    /**
     * Tracks one open range for currentLink. A new link closes the old range and opens one at the
     * run start, and an unlinked run closes the range. For example, runs "ab"(L1), "cd"(L1),
     * "e"(none) and "fg"(L2) give L1 over [0,4) and L2 over [5,7).
     */
    private void applyLinkRanges(List<? extends RunItem> annotatedText)
    {
        LinkInfo currentLink = null;
        int linkStart = 0;
        int index = 0;

        for (RunItem value : annotatedText)
        {
            int newIndex = index + value.getText().length();
            LinkInfo valueLink = value.getLink();

            if (valueLink != null)
            {
                // Links are compared by identity, so two distinct but equal LinkInfo objects start
                // separate ranges.
                if (currentLink != valueLink)
                {
                    addLinkRange(currentLink, linkStart, index);
                    currentLink = valueLink;
                    linkStart = index;
                }
            }
            else
            {
                addLinkRange(currentLink, linkStart, index);
                // Moves the start past this unlinked run, so a later run with the same link
                // reopens its range from its own start.
                linkStart = newIndex;
            }

            index = newIndex;
        }
        addLinkRange(currentLink, linkStart, index);
    }

    public AttributedString getAttributedString()
    {
        return text;
    }
    
    @Override
    public LineSource createLineSource(FontRenderContext fontContext)
    {
        return new LineBreaker(fontContext, text);
    }

    public void addAnnotations(List<Bookmark> annotations)
    {
        // Reads the bookmark list on the first character only, then sets the merged list on the
        // whole string. On empty text, AttributedString rejects that call with
        // IllegalArgumentException.
        List<Bookmark> existing = (List<Bookmark>) text.getIterator().getAttribute(CustomAttribute.BOOKMARK);
        
        if (existing == null)
        {
            existing = new ArrayList<Bookmark>();
        }
        
        existing.addAll(annotations);
        text.addAttribute(CustomAttribute.BOOKMARK, existing);
    }
}
