/*
 * Shows a titled register panel with a purchase button above one action button. The constructor
 * flag picks whether the action button reads as entering a registration key, with a help tooltip,
 * or as logging in.
 */
package com.solvalio.pdfStudio.gui;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

import com.solvalio.pdfStudio.util.LabelBundle;

import net.miginfocom.swing.MigLayout;

public class RegistrationPanel extends JPanel {

	private JButton purchaseButton = null;
	private JButton actionButton = null;

	public RegistrationPanel(boolean enterKey) {
		setLayout(new MigLayout("fillx"));
		setBorder(BorderFactory.createTitledBorder(LabelBundle.lookup.getString("Register"))); //$NON-NLS-1$

		add(getPurchaseButton(), "w pref+20, sg 1, alignx center, wrap"); //$NON-NLS-1$
		add(getActionButton(enterKey), "sg 1, aligny top, alignx center"); //$NON-NLS-1$
	}

	/**
	 * The constructor has already created the action button, so this returns that same button
	 * whatever flag it was built with; the false argument only matters if nothing was built yet.
	 */
	public JButton getLoginButton() {
		return getActionButton(false);
	}

	/**
	 * The button is created once, so only the first call's flag decides its label and tooltip;
	 * later flags are ignored.
	 */
	public JButton getActionButton(boolean enterKey) {
		if (actionButton == null) {
			actionButton = new JButton(LabelBundle.lookup.getString(enterKey ? "EnterRegistrationKey" : "LoginXodo")); //$NON-NLS-1$ //$NON-NLS-2$
			if (enterKey)
				actionButton.setToolTipText(LabelBundle.lookup.getString("EnterKeyHelp")); //$NON-NLS-1$
		}
		return actionButton;
	}

	public JButton getPurchaseButton() {
		if (purchaseButton == null) {
			purchaseButton = new JButton(LabelBundle.lookup.getString("PurchaseNowLabel")); //$NON-NLS-1$
			purchaseButton.setToolTipText(LabelBundle.lookup.getString("PurchaseHelp")); //$NON-NLS-1$
		}
		return purchaseButton;
	}
	
	
}
