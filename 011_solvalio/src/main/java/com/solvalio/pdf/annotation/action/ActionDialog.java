/*
 * Builds a modal, non-resizable dialog that shows an OptionsPanel filled from a ViewerSettings'
 * options and values, with a Close button below it. The Close button is the root pane's default
 * button, so Enter presses it. createActionDialog picks the constructor that matches the owner
 * window's type. Both constructors store the settings before calling initialize(), because
 * building the content creates the options panel, and that reads the settings. Each component is
 * built lazily by its getter and cached in a field, so the component tree is created once.
 */
package com.solvalio.pdf.annotation.action;

import com.solvalio.pdf.annotation.ui.ViewerSettings;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.support.PdfMessages;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JPanel;

public class ActionDialog extends BaseDialog {
	private JPanel contentPanel = null;
	private JPanel buttonPanel = null;
	private JButton closeButton = null;
	private OptionsPanel optionsPanel = null;
	/**
	 * Read only when the options panel is first built, so it must be set and non-null before
	 * initialize() runs.
	 */
	private ViewerSettings config = null;

	/**
	 * Creates the dialog with a frame owner.
	 */
	private ActionDialog(Frame owner, ViewerSettings config) {
		super(owner);
		this.config = config;
		// Runs after config is assigned, because getContentPanel reaches getOptionsPanel, which
		// dereferences config.
		initialize();
	}
	/**
	 * Creates the dialog with a dialog owner.
	 */
	private ActionDialog(java.awt.Dialog owner, ViewerSettings config) {
		super(owner);
		this.config = config;
		initialize();
	}

	/**
	 * Utility to select correct constructor automatically
	 */
	public static ActionDialog createActionDialog(ViewerSettings config, Window parent) {
		if(parent instanceof Frame) {
			return new ActionDialog((Frame)parent, config);
		} else if(parent instanceof java.awt.Dialog) {
			return new ActionDialog((java.awt.Dialog)parent, config);
		} else {
			// Any other owner, including a null parent, yields an ownerless dialog, built through
			// the Frame constructor with a null frame.
			return new ActionDialog((Frame)null, config);
		}
	}

	/**
	 * This method initializes this
	 *
	 */
	private void initialize() {
		this.setModal(true);
		this.setResizable(false);
		this.setContentPane(getContentPanel());
		// The close button is created here or reused if already built; the getter's caching makes
		// the call order with getContentPanel irrelevant.
		getRootPane().setDefaultButton(getCloseButton());
		// pack sizes the dialog to the preferred sizes of the already installed content, so it
		// must follow setContentPane.
		this.pack();
	}

	/**
	 * This method initializes contentPanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getContentPanel() {
		if (contentPanel == null) {
			contentPanel = new JPanel();
			contentPanel.setLayout(new BorderLayout());
			JPanel topSpaceP = new JPanel();
			// This empty panel sits in the north slot as a spacer between the dialog top and the
			// options.
			topSpaceP.setSize(1, 10);
			contentPanel.add(topSpaceP, BorderLayout.NORTH);
			contentPanel.add(getOptionsPanel().getPanel(), BorderLayout.CENTER);
			contentPanel.add(getButtonPanel(), BorderLayout.SOUTH);
		}
		return contentPanel;
	}

	/**
	 * This method initializes buttonPanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getButtonPanel() {
		if (buttonPanel == null) {
			buttonPanel = new JPanel();
			buttonPanel.setLayout(new BorderLayout());
			JPanel topSpaceP = new JPanel();
			topSpaceP.setSize(1, 10);
			buttonPanel.add(topSpaceP, BorderLayout.NORTH);
			// Placing the button in the EAST slot keeps it at its preferred width, aligned right,
			// instead of stretching across the panel.
			buttonPanel.add(getCloseButton(), BorderLayout.EAST);
		}
		return buttonPanel;
	}

	/**
	 * This method initializes closeButton
	 *
	 * @return javax.swing.JButton
	 */
	public JButton getCloseButton() {
		if (closeButton == null) {
			closeButton = new JButton(PdfMessages.bundle.getString("Close")); //$NON-NLS-1$
		}
		return closeButton;
	}

	/**
	 * This method initializes optionsPanel
	 *
	 * @return the options panel
	 */
	public OptionsPanel getOptionsPanel() {
		if (optionsPanel == null) {
			optionsPanel = new OptionsPanel();
			// The panel is filled once, at creation; later changes to config are not picked up by
			// this cached panel.
			optionsPanel.setValues(config.getOptions(), config.getValues());
		}

		return optionsPanel;
	}

}
