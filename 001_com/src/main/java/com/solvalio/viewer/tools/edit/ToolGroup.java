package com.solvalio.viewer.tools.edit;

import com.solvalio.viewer.tools.DockedTool;

/**
 * A group of tools shown as one entry of the tool dock or of the options bar.
 */
public interface ToolGroup extends DockedTool {
}
