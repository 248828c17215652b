package com.solvalio.viewer.sidepanel;

import com.solvalio.mb.icons.CloseIcon;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.gui.ToolbarButton;
import com.solvalio.viewer.panels.side.SidePanelToolbar;

import java.awt.BorderLayout;

import javax.swing.JButton;

/**
 * The header strip of a dockable side pane: the pane's buttons, and at the right the button that
 * closes the pane (the window gives it its command).
 */
public class PanelHeader extends SidePanelToolbar {

	private ToolbarButton closeButton;

	public PanelHeader() {
		add(getCloseButton(), BorderLayout.EAST);
	}

	public JButton getCloseButton() {
		if (closeButton == null) {
			closeButton = new ToolbarButton();
			closeButton.setIcon(new CloseIcon(CursorIcons.scaleByDpi(16)));
		}
		return closeButton;
	}
}
