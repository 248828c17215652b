package com.solvalio.layout.render.content.item;

/**
 * A mark drawn in its run's style, which may end the paragraph.
 */
public interface Measurable extends ContentNode
{
    boolean isParagraphEnd();
}
