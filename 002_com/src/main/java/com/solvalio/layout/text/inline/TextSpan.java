/*
 * One styled span of text. Its font attributes and link target are read from the run style on each
 * call, and it collects section items as annotations. As a RunItem it can be passed to
 * AttributedTextBuilder, which uses the text for offsets, the attributes for each range and the
 * annotations on the first character.
 */
package com.solvalio.layout.text.inline;

import com.solvalio.layout.attr.LinkInfo;
import com.solvalio.layout.attr.SectionItem;
import com.solvalio.docx.paragraph.RunElement;
import com.solvalio.layout.render.content.item.RunItem;

import java.awt.font.TextAttribute;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TextSpan implements RunItem
{
    private String text;

    private RunElement style;
    
    private List<SectionItem> annotations = new ArrayList<SectionItem>();
    
    public TextSpan(String text, RunElement style)
    {
        this.text = text;
        this.style = style;
    }
    
    public String getText()
    {
        return text;
    }
    
    @Override
    public Map<TextAttribute, Object> getAttributes()
    {
        return style.getAttributes();
    }
    
    public LinkInfo getLink()
    {
        return style.getTarget();
    }

    @Override
    public void addAnnotations(List<? extends SectionItem> annotations)
    {
        this.annotations.addAll(annotations);
    }

    @Override
    public List<SectionItem> getAnnotations()
    {
        // Returns the live list, so annotations added later appear in it.
        return annotations;
    }
    

}
