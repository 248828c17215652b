package com.solvalio.viewer.tools;

/**
 * The rectangle (area) selection tool of the viewer's tool dock.
 */
public interface RectTool extends DockedTool {
}
