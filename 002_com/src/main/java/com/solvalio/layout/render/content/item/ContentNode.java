package com.solvalio.layout.render.content.item;

/**
 * One token of a paragraph's content: text, a mark, a picture, a field part or a visitor.
 */
public interface ContentNode
{
}
