package com.solvalio.pdfStudio.gui;

import com.solvalio.pdf.dialogs.ColorUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComboBox;

/**
 * Ties a dialog's controls to a list of saved profiles: the mode combo of the dialog's banner
 * lists "None" and the profiles, choosing a profile loads its values into the controls, and the
 * controls' values are saved into an operation or a profile. Subclasses move the values between
 * the controls and an item.
 */
public abstract class ProfileSettingsPanel implements ActionListener {

	protected BannerPanel modePanel;

	protected Vector<ProfileItem> profiles;

	protected ProfileSettingsPanel(BannerPanel modePanel, Vector<ProfileItem> profiles) {
		this.modePanel = modePanel;
		this.profiles = profiles;
	}

	/**
	 * Listens to the mode combo, so a chosen profile is loaded into the controls.
	 */
	public void installListeners() {
		modePanel.getCombo().addActionListener(this);
	}

	/**
	 * Fills the mode combo with "None" and the profiles, and shows "None" with the dialog's
	 * defaults in the controls.
	 */
	protected void initValues() {
		modePanel.getCombo().removeActionListener(this);
		modePanel.getCombo().removeAllItems();
		modePanel.getCombo().addItem(ProfileChoices.NONE);
		for (ProfileItem profile : profiles) {
			modePanel.getCombo().addItem(profile);
		}
		modePanel.getCombo().setSelectedItem(ProfileChoices.NONE);
		loadValues(createItem("", false)); //$NON-NLS-1$
		modePanel.getCombo().addActionListener(this);
		updateTitle(false);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object selection = modePanel.getCombo().getSelectedItem();
		if (selection instanceof ProfileItem) {
			loadValues(selection);
			updateTitle(true);
		} else {
			updateTitle(false);
		}
	}

	/**
	 * @return the profile of that name, or null when there is none.
	 */
	public Object findOptimizer(String name) {
		for (ProfileItem profile : profiles) {
			if (ColorUtil.isEqual(profile.getName(), name)) {
				return profile;
			}
		}
		return null;
	}

	/**
	 * Loads an item's values into the controls, whether or not it is one of the profiles.
	 */
	public void selectProfile(Object item) {
		loadValues(item);
	}

	/**
	 * Saves the controls' values into an operation.
	 */
	public void applyTo(Object operation) {
		saveValues(operation);
	}

	/**
	 * Saves the controls' values into the settings of an action.
	 */
	public void setSettings(Object settings) {
		saveValues(settings);
	}

	/**
	 * @return the mode combo: "None" and the profiles.
	 */
	public JComboBox<Object> getProfileCombo() {
		return modePanel.getCombo();
	}

	/**
	 * Writes the controls' values into the item.
	 */
	public abstract void saveValues(Object item);

	/**
	 * Shows the item's values in the controls.
	 */
	public abstract void loadValues(Object item);

	/**
	 * @return a new profile of the dialog's kind, holding the dialog's defaults.
	 */
	public abstract ProfileItem createItem(String name, boolean preset);

	/**
	 * @param preset true when a saved profile is shown
	 */
	protected abstract void updateTitle(boolean preset);
}
