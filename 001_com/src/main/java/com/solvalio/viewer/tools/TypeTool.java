package com.solvalio.viewer.tools;

/**
 * The typewriter tool of the viewer's tool dock.
 */
public interface TypeTool extends DockedTool {
}
