/*
 * Shows a modal, fixed-size dialog whose whole content is a RegisterPanel built from the
 * main-window API and demo state. Its title bar takes the look-and-feel's banner colour, or the
 * root pane's own background when that key is unset, with white title text.
 */
package com.solvalio.pdfStudio.gui;

import java.awt.Color;

import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.UIManager;

import com.solvalio.pdf.ui.BaseDialog;

public class BannerDialog extends BaseDialog {

	private RegisterPanel panel = null;

	/**
	 * Create the dialog.
	 */
	public BannerDialog(JFrame parent, MainWindowApi mwApi, RegisterPanel.DemoState demoState) {
		super(parent);
		setModal(true);
		setResizable(false);

		JRootPane rp = getRootPane();
		Color c = UIManager.getColor("RegisterPanel.bannerBackground"); //$NON-NLS-1$
		if (c == null) {
			c = rp.getBackground();
		}
		rp.putClientProperty("JRootPane.titleBarBackground", c);
		rp.putClientProperty("JRootPane.titleBarForeground", Color.white);

		panel = new RegisterPanel(mwApi, demoState);
		setContentPane(panel);
	}

	
	/**
	 * Returns the panel set as the content pane, so callers can reach its controls after
	 * construction.
	 */
	public RegisterPanel getPanel() {
		return panel;
	}
}
