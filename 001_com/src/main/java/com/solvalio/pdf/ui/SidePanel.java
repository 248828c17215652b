package com.solvalio.pdf.ui;

import com.solvalio.viewer.toolbar.Viewer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The side pane of a viewer: named panes (pages, bookmarks, ...) one at a time, on tabs. Selecting
 * a pane fires the property "paneselected" with the pane's name.
 */
public class SidePanel extends JPanel implements ActionListener {

	protected Viewer viewer;
	private final JTabbedPane panes = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
	private final JPanel container = new JPanel(new BorderLayout());
	private boolean paneEnabled = true;
	private int shownDivider;

	public SidePanel(Viewer viewer) {
		super(new BorderLayout());
		this.viewer = viewer;
		add(container, BorderLayout.NORTH);
		add(panes, BorderLayout.CENTER);
		panes.addChangeListener(e -> firePropertyChange("paneselected", null, getSelectedPane()));
	}

	public Viewer getViewer() {
		return viewer;
	}

	public void addPane(String name, Component pane) {
		panes.addTab(name, pane);
		// a pane shown by its own state while another tab is selected stays hidden
		pane.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				if (panes.getSelectedComponent() != pane) {
					pane.setVisible(false);
				}
			}
		});
		panes.setEnabledAt(panes.getTabCount() - 1, paneEnabled);
	}

	/**
	 * Adds a pane shown by a button: the pane is named by the button's text (or its tool tip),
	 * and clicking the button selects it.
	 */
	public void addPane(AbstractButton button, Component pane) {
		final String name = button.getText() != null && !button.getText().isEmpty() ? button.getText() : button.getToolTipText();
		addPane(name, pane);
		button.addActionListener(e -> {
			setPanelVisible(true);
			selectPane(name);
		});
	}

	/**
	 * Adds the pane of an action sequence, shown by its button as any other pane.
	 */
	public void addActionPane(AbstractButton button, Component pane) {
		addPane(button, pane);
	}

	/**
	 * Removes every pane.
	 */
	public void removePanes() {
		panes.removeAll();
	}

	/**
	 * The panel above the panes, where the pane shown puts its options.
	 */
	public JPanel getContainer() {
		return container;
	}

	public Component getPane(String name) {
		int i = panes.indexOfTab(name);
		return i < 0 ? null : panes.getComponentAt(i);
	}

	public void selectPane(String name) {
		int i = panes.indexOfTab(name);
		if (i >= 0) {
			panes.setSelectedIndex(i);
		}
	}

	/**
	 * The name of the pane shown, or null.
	 */
	public String getSelectedPane() {
		int i = panes.getSelectedIndex();
		return i < 0 ? null : panes.getTitleAt(i);
	}

	public boolean isPaneEnabled() {
		return paneEnabled;
	}

	public void setPaneEnabled(boolean enabled) {
		paneEnabled = enabled;
		for (int i = 0; i < panes.getTabCount(); i++) {
			panes.setEnabledAt(i, enabled);
		}
	}

	public void setPanelVisible(boolean visible) {
		boolean shown = visible && !isVisible();
		if (!visible && isVisible() && getParent() instanceof javax.swing.JSplitPane) {
			shownDivider = ((javax.swing.JSplitPane) getParent()).getDividerLocation();
		}
		setVisible(visible);
		// the split pane moved its divider to the edge while the panel was hidden: shown again, the
		// panel gets back the width it had when it was hidden
		if (shown && getParent() instanceof javax.swing.JSplitPane) {
			((javax.swing.JSplitPane) getParent()).setDividerLocation(shownDivider > 0 ? shownDivider : ((javax.swing.JSplitPane) getParent()).getLastDividerLocation());
		}
		if (getParent() != null) {
			getParent().revalidate();
		}
	}

	public Component getComponent() {
		return this;
	}

	/**
	 * The side pane itself has no commands; its panes add theirs.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
	}
}
