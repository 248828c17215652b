/*
 * Transform visitor whose three visit methods, for run items, span nodes and other content nodes,
 * all return null. A caller using it gets no node back from any visit, whatever kind of item it
 * passes.
 */
package com.solvalio.layout.text.inline;

import com.solvalio.layout.render.content.item.ContentNode;
import com.solvalio.layout.render.content.item.RunItem;
import com.solvalio.layout.render.content.item.SpanNode;
import com.solvalio.layout.render.content.item.TransformVisitor;

public class NullTransformVisitor implements TransformVisitor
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
