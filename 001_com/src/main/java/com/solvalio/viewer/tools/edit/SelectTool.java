package com.solvalio.viewer.tools.edit;

import com.solvalio.viewer.tools.DockedTool;

/**
 * The tool of the viewer's tool dock that selects objects to edit.
 */
public interface SelectTool extends DockedTool {
}
