package com.solvalio.layout.render.content.item;

/**
 * A mark flagged for transformation.
 */
public interface TransformMarker extends Measurable
{
}
