package com.solvalio.notes.tools;

import com.solvalio.viewer.tools.DockedTool;

/**
 * The hand tool of the viewer's tool dock, which drags the pages.
 */
public interface PanTool extends DockedTool {
}
