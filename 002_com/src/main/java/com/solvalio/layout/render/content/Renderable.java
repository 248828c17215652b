package com.solvalio.layout.render.content;

import com.solvalio.layout.text.line.source.LineSource;

import java.awt.font.FontRenderContext;

/**
 * Content that hands out its layout items through a line source.
 */
public interface Renderable
{
    LineSource createLineSource(FontRenderContext fontContext);
}
