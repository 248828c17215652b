/*
 * Base visitor that behaves like the transform visitor beside it. Visits to run items, span nodes
 * and other content nodes each return null, so no node is produced for any item passed in.
 */
package com.solvalio.layout.text.inline;

import com.solvalio.layout.render.content.item.BaseVisitor;
import com.solvalio.layout.render.content.item.ContentNode;
import com.solvalio.layout.render.content.item.RunItem;
import com.solvalio.layout.render.content.item.SpanNode;

public class NullTransformer implements BaseVisitor
{
    
    @Override
    public ContentNode visit(RunItem item)
    {
        return null;
    }
    
    @Override
    public ContentNode visit(SpanNode span)
    {
        return null;
    }
    
    @Override
    public ContentNode visit(ContentNode content)
    {
        return null;
    }
}
