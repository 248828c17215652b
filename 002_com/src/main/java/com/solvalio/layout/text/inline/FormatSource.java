/*
 * Element provider backed by a run style. getLink reads the target from that style on each call,
 * so a null style fails only when the link is asked for.
 */
package com.solvalio.layout.text.inline;

import com.solvalio.layout.attr.LinkInfo;
import com.solvalio.docx.paragraph.RunElement;
import com.solvalio.layout.render.content.item.ElementProvider;

public class FormatSource implements ElementProvider
{
    RunElement style;
    
    public FormatSource(RunElement style)
    {
        this.style = style;
    }
    
    @Override
    public LinkInfo getLink()
    {
        return style.getTarget();
    }
}
