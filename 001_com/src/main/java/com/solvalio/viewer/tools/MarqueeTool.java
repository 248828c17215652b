package com.solvalio.viewer.tools;

/**
 * The marquee tool of the viewer's tool dock, which selects the objects in a dragged rectangle.
 */
public interface MarqueeTool extends DockedTool {
}
