package com.solvalio.sidebar.panels;

import com.solvalio.viewer.sidepanel.PanelHeader;

/**
 * The toolbar at the top of a side bar tab: the tab's buttons, and the button that closes it.
 */
public class SidebarToolbar extends PanelHeader {
}
