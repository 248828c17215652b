package com.solvalio.viewer.sidepanel.base;

import com.solvalio.pdf.ui.SidePanel;
import com.solvalio.viewer.panels.side.BasePanel;
import com.solvalio.viewer.sidepanel.PanelHeader;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.CardLayout;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * A side pane that docks in a window's side bar. It has a header with a close button and a tab
 * button that shows it; expanding the pane opens the side bar, makes the pane the active one,
 * selects its tab and shows its card.
 */
public class DockablePanel extends BasePanel {

	/**
	 * The side bar that holds the pane.
	 */
	protected final SideBar sideBar;

	/**
	 * The tab buttons of the side bar.
	 */
	protected final TabButtons tabButtons;

	/**
	 * The cards of the side bar; showing the card of a name shows this pane in the side bar.
	 */
	protected final JPanel cardPanel;

	public DockablePanel(Viewer viewer, SidePanel sidePanel, JPanel container) {
		super(viewer, sidePanel, container);
		sideBar = new SideBar();
		tabButtons = new TabButtons();
		cardPanel = new JPanel(new PaneCards());
	}

	/**
	 * The header of the pane, with its buttons and the close button; null for a pane without one.
	 */
	public PanelHeader getHeader() {
		return null;
	}

	/**
	 * The button of the side bar that shows the pane; null for a pane shown by name only.
	 */
	public JToggleButton getTabButton() {
		return null;
	}

	/**
	 * The name of the pane's card; by default the component's name.
	 */
	protected String getPanelName() {
		return getName();
	}

	public boolean isActivePanel() {
		return isActive();
	}

	public void setActivePanel(boolean active) {
		setActive(active);
	}

	/**
	 * Opens the side bar on the pane, or closes the side bar.
	 */
	public void expand(boolean bExpand) {
		if (bExpand) {
			sideBar.setBarVisible(true);
			sideBar.setOpen(true);

			if (!isActivePanel()) {
				setActivePanel(true);
			}

			tabButtons.select(getTabButton());
			((CardLayout) cardPanel.getLayout()).show(cardPanel, getPanelName());
		} else {
			sideBar.setOpen(false);
		}
	}

	/**
	 * The name the side panel lists the pane under: the text of its tab button, else its tool
	 * tip, as SidePanel.addPane names a pane shown by a button; the card name of a pane without a
	 * tab button.
	 */
	private String getPaneTitle() {
		AbstractButton button = getTabButton();
		if (button == null) {
			return getPanelName();
		}
		return button.getText() != null && !button.getText().isEmpty() ? button.getText() : button.getToolTipText();
	}

	/**
	 * The side bar seen from the pane: shown or hidden, and open on this pane or closed.
	 */
	protected class SideBar {

		public void setBarVisible(boolean visible) {
			if (sidePanel != null) {
				sidePanel.setPanelVisible(visible);
			}
		}

		public void setOpen(boolean open) {
			if (sidePanel == null) {
				return;
			}
			if (open) {
				sidePanel.setPanelVisible(true);
				String title = getPaneTitle();
				if (title != null) {
					sidePanel.selectPane(title);
				}
			} else {
				sidePanel.setPanelVisible(false);
			}
		}
	}

	/**
	 * The tab buttons of the side bar; one is selected at a time.
	 */
	protected static class TabButtons {

		public void select(AbstractButton button) {
			if (button != null && !button.isSelected()) {
				button.setSelected(true);
			}
		}
	}

	/**
	 * The side panel shows its panes on tabs, so showing this pane's card selects the pane.
	 */
	private class PaneCards extends CardLayout {

		@Override
		public void show(Container parent, String name) {
			sideBar.setOpen(true);
		}
	}
}
