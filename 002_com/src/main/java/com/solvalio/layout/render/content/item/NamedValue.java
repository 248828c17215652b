package com.solvalio.layout.render.content.item;

/**
 * A token holding a piece of field instruction text.
 */
public interface NamedValue extends ContentNode
{
    String getValue();
}
