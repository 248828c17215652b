package com.solvalio.sidebar.panels.base;

import com.solvalio.sidebar.panels.SidebarToolbar;

import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A side bar toolbar whose container panel holds the tab's own components, such as its title.
 */
public class BasicToolbar extends SidebarToolbar {

	private JLabel titleLabel;

	/**
	 * The panel the tab adds its components to.
	 */
	public JPanel getContainerPanel() {
		return getButtonPanel();
	}

	/**
	 * The title of the tab, in bold; empty until setTitle.
	 */
	public JComponent getTitleComponent() {
		if (titleLabel == null) {
			titleLabel = new JLabel();
			titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
		}
		return titleLabel;
	}

	public void setTitle(String title) {
		((JLabel) getTitleComponent()).setText(title);
	}
}
