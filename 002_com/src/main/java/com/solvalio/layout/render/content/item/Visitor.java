package com.solvalio.layout.render.content.item;

/**
 * A token that may replace the nodes it visits; null means no replacement.
 */
public interface Visitor extends ContentNode
{
    ContentNode visit(SpanNode item);

    ContentNode visit(ContentNode content);
}
