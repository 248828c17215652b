package com.solvalio.pdf.ui;

import java.awt.BorderLayout;

import javax.swing.BoxLayout;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPanel;

/**
 * The column of buttons at the left of a document window that show and hide its side panes, with
 * the menu item that says whether a pane opens by itself.
 */
public class LeftButtonPane extends JPanel {

	private JPanel panelContainer;
	private JCheckBoxMenuItem checkBoxItem;

	public LeftButtonPane() {
		super(new BorderLayout());
		add(getPanelContainer(), BorderLayout.NORTH);
	}

	/**
	 * The panel that holds the pane buttons, top to bottom.
	 */
	public JPanel getPanelContainer() {
		if (panelContainer == null) {
			panelContainer = new JPanel();
			panelContainer.setLayout(new BoxLayout(panelContainer, BoxLayout.Y_AXIS));
		}
		return panelContainer;
	}

	public JCheckBoxMenuItem getCheckBoxItem() {
		if (checkBoxItem == null) {
			checkBoxItem = new JCheckBoxMenuItem("Show Automatically"); //$NON-NLS-1$
		}
		return checkBoxItem;
	}
}
