package com.solvalio.viewer.panels.side;

import com.solvalio.pdf.ui.SidePanel;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * A pane of a viewer's side panel. Its state is set by the window: 0 hides the pane, any other
 * state shows it; a pane not enabled takes no input.
 */
public class BasePanel extends JPanel {

	protected Viewer viewer;
	protected SidePanel sidePanel;
	protected JPanel sideToolbarPanel;
	private int paneState = 1;
	private boolean paneEnabled = true;
	private boolean active;

	public BasePanel(Viewer viewer, SidePanel sidePanel, JPanel sideToolbarPanel) {
		super(new BorderLayout());
		this.viewer = viewer;
		this.sidePanel = sidePanel;
		this.sideToolbarPanel = sideToolbarPanel;
	}

	public Viewer getViewer() {
		return viewer;
	}

	public void setPaneState(int state) {
		paneState = state;
		setVisible(state != 0);
	}

	public int getPaneState() {
		return paneState;
	}

	public boolean isPaneEnabled() {
		return paneEnabled;
	}

	public void setPaneEnabled(boolean enabled) {
		paneEnabled = enabled;
		setEnabled(enabled);
	}

	/**
	 * The pane is active while it is the one shown in the side panel.
	 */
	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isActive() {
		return active;
	}
}
