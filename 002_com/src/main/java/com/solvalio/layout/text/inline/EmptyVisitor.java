/*
 * Visitor whose two visit methods, for span nodes and for other content nodes, both return null,
 * so it produces no node for any item.
 */
package com.solvalio.layout.text.inline;

import com.solvalio.layout.render.content.item.ContentNode;
import com.solvalio.layout.render.content.item.SpanNode;
import com.solvalio.layout.render.content.item.Visitor;

public class EmptyVisitor implements Visitor
{
    @Override
    public ContentNode visit(SpanNode item)
    {
        return null;
    }

    @Override
    public ContentNode visit(ContentNode content)
    {
        return null;
    }
}
