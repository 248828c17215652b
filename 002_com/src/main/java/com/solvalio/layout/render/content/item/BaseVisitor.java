package com.solvalio.layout.render.content.item;

/**
 * A token that may replace the runs, marks and other nodes it visits; null means no replacement.
 */
public interface BaseVisitor extends ContentNode
{
    ContentNode visit(RunItem item);

    ContentNode visit(SpanNode span);

    ContentNode visit(ContentNode content);
}
