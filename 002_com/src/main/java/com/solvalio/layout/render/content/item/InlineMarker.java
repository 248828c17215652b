package com.solvalio.layout.render.content.item;

/**
 * A mark standing inside a line.
 */
public interface InlineMarker extends Measurable
{
}
