package com.solvalio.notes.tools;

import com.solvalio.viewer.tools.DockedTool;

/**
 * The snapshot tool of the viewer's tool dock, which copies an area of a page as an image.
 */
public interface SnapshotTool extends DockedTool {
}
