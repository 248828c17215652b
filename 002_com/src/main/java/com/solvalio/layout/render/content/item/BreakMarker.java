package com.solvalio.layout.render.content.item;

/**
 * A mark that breaks the line.
 */
public interface BreakMarker extends Measurable
{
}
