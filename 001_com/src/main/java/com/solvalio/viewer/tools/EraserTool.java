package com.solvalio.viewer.tools;

/**
 * The eraser tool of the viewer's tool dock, which erases ink.
 */
public interface EraserTool extends DockedTool {
}
