package com.solvalio.viewer.tools;

/**
 * The text selection tool of the viewer's tool dock.
 */
public interface TextSelectTool extends DockedTool {
}
