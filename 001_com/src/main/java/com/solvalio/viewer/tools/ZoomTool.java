package com.solvalio.viewer.tools;

/**
 * The zoom tool of the viewer's tool dock.
 */
public interface ZoomTool extends DockedTool {
}
