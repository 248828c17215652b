package com.solvalio.layout.render.content.item;

/**
 * The mark that ends a paragraph.
 */
public interface SpanNode extends Measurable
{
}
