package com.solvalio.viewer.panels.common;

import com.solvalio.viewer.panels.side.SidePanelToolbar;

/**
 * The toolbar strip at the top of a side pane, under the name the layers pane uses.
 */
public class PanelToolbar extends SidePanelToolbar {
}
