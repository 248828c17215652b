package com.solvalio.sidebar.panels.base;

import com.solvalio.pdf.ui.SidePanel;
import com.solvalio.sidebar.panels.SidebarToolbar;
import com.solvalio.viewer.sidepanel.PanelHeader;
import com.solvalio.viewer.sidepanel.base.DockablePanel;
import com.solvalio.viewer.toolbar.Viewer;

import javax.swing.AbstractButton;
import javax.swing.JPanel;

/**
 * A dockable side pane shown on a tab of the side bar, under the names its tabs use: its toolbar
 * is the pane's header, its card name the pane's name, and setTabActive opens or leaves it.
 */
public abstract class SidebarTabPanel extends DockablePanel {

	/**
	 * The side bar seen from the tab: its content shown or hidden, this tab the active one or not.
	 */
	protected final Sidebar sidebar = new Sidebar();

	/**
	 * The tab buttons; selecting one shows its tab.
	 */
	protected final TabGroup tabGroup = new TabGroup();

	public SidebarTabPanel(Viewer viewer, SidePanel sidePanel, JPanel container) {
		super(viewer, sidePanel, container);
	}

	/**
	 * The toolbar at the top of the tab.
	 */
	public abstract SidebarToolbar getSidebarToolbar();

	/**
	 * The name of the tab's card.
	 */
	protected abstract String getCardName();

	/**
	 * Shows the tab (active) or marks it no longer the active one.
	 */
	public abstract void setTabActive(boolean active);

	@Override
	public PanelHeader getHeader() {
		return getSidebarToolbar();
	}

	@Override
	protected String getPanelName() {
		return getCardName();
	}

	public boolean isSidebarVisible() {
		return sidePanel != null && sidePanel.isVisible();
	}

	public void setSidebarVisible(boolean visible) {
		sideBar.setOpen(visible);
	}

	protected class Sidebar {

		public void setContentVisible(boolean visible) {
			sideBar.setBarVisible(visible);
		}

		public void setActive(boolean active) {
			setActivePanel(active);
		}
	}

	protected class TabGroup {

		public void selectButton(AbstractButton button) {
			tabButtons.select(button);
		}
	}
}
