/*
 * Drives a profile combo box, save, save-as and delete buttons, and a macro checkbox on a
 * ProfilePanel, keeping them in step with a Vector of profiles. The Vector is held by reference,
 * so additions and deletions are seen by whoever passed it in. Subclasses move settings between
 * the GUI and a profile through loadProfile and applyProfile, and make new profiles through
 * createProfile. The constructor only stores references; init must be called afterwards to
 * register listeners and fill the combo, which always begins with the NEW_PROFILE_LABEL entry.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdfStudio.util.Messages.MessageLookup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;

/**
 * This class is a superclass for profile selectors. It does the standard profile selector actions but
 * requires a subclass to handle loading and saving from outside the class
 */

public abstract class ProfileSelector extends CopyrightPanelBase implements ActionListener, ItemListener {

	private ProfilePanel panel;
	private Vector<ProfileItem> profiles;
	
	/**
	 * The combo holds this exact String instance as its first entry, which is what
	 * updateForSelection compares against.
	 */
	public final static String NEW_PROFILE_LABEL = "<" + MessageLookup.get("NewProfile") + ">"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/**
	 * Creates a new profile with the given settings
	 */
	public abstract ProfileItem createProfile(String name, boolean isRecordMacros);
			
	/**
	 * load a settings profile into the dialog
	 */
	public abstract void loadProfile(Object value);
	
	/**
	 * apply the current settings in the GUI to a profile
	 */
	public abstract void applyProfile(Object value);
	
	/**
	 * set the controls to be editable or not.
	 */
	protected abstract void setEditable (boolean editable);
	
	/**
	 * Constructor to create the profile selector for a given panel and set of profiles
	 * @param panel
	 * @param profiles
	 */
	public ProfileSelector(ProfilePanel panel, Vector<ProfileItem> profiles){
		this.panel = panel;
		this.profiles = profiles;
	}
	
	/**
	 * This only swaps the reference. Listeners that init registered stay on the old panel's
	 * controls.
	 */
	public void setPanel(ProfilePanel panel2) {
		this.panel = panel2;
	}

	public void init(){
		panel.getSaveButton().addActionListener(this);
		panel.getDeleteButton().addActionListener(this);
		panel.getSaveAsButton().addActionListener(this);

		refreshProfileList();
		// The item listener is added after the first fill, so the initial selection of the
		// new-profile entry does not call loadProfile.
		panel.getProfileComboBox().addItemListener(this);

		panel.getMacroCheckBox().setSelected(true);
	
	}
	
	@Override
	public void itemStateChanged(ItemEvent e){
		// A selection change also fires DESELECTED for the old item; reacting only to SELECTED
		// loads the profile once.
		if (e.getSource().equals(panel.getProfileComboBox()) && e.getStateChange() == ItemEvent.SELECTED){
			updateForSelection();
		}
	}
	
	public void updateForSelection(){
		// The new-profile entry loads a freshly created, unnamed profile for editing and disables
		// Delete and Save As, which need a stored profile.
		if (getProfileCombo().getSelectedItem() == NEW_PROFILE_LABEL) {
			loadProfile(createProfile(null, true));
			setEditable(true);
			panel.getDeleteButton().setEnabled(false);
			panel.getSaveAsButton().setEnabled(false);
		} else {
			loadProfile(getProfileCombo().getSelectedItem());
			setEditable(false);
			panel.getDeleteButton().setEnabled(true);
			panel.getSaveAsButton().setEnabled(true);
		}		
	}
	
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(panel.getDeleteButton())){
			deleteProfile();
		} else if (e.getSource().equals(panel.getSaveButton())){
			saveProfile(false);
		} else if (e.getSource().equals(panel.getSaveAsButton())){
			saveProfile(true);
		}	
	}
	
	/**
	 * force is true for Save As: it always prompts for a name and asks before overwriting, even
	 * when a stored profile is selected.
	 */
	protected void saveProfile(boolean force){
		Object selectedProfile = getProfileCombo().getSelectedItem();

		boolean done = false;
		String profileName = null;
		// The macro checkbox is read once, before any prompt, and is used only if a new profile is
		// created.
		boolean enableMacros = panel.getMacroCheckBox().isSelected();
		
		while (!done) {
			boolean createNew = false;

			if (!ColorUtil.isEqual(selectedProfile, NEW_PROFILE_LABEL)) {
				profileName = ColorUtil.asString(selectedProfile);
			} else {
				createNew = true;
			}
			// A stored profile saved with plain Save skips the prompt and keeps its own name.
			// Otherwise the prompt opens with the current name, or with suggestProfileName() when
			// there is none.
			if (createNew || force || profileName == null) {
				if (profileName == null) {
					profileName = suggestProfileName();
				}
				profileName = MessageDialog.promptInputWithDefault(panel, MessageLookup.get("EnterName") + ":", profileName); //$NON-NLS-1$ //$NON-NLS-2$
			}

			// Cancelling the prompt returns null and leaves everything unchanged.
			if (profileName == null) {
				return;//Cancel
			}

			// A blank name, or one equal to the new-profile label, is rejected and the prompt
			// opens again.
			if (ColorUtil.isBlank(profileName) ||
				ColorUtil.isEqual(profileName, NEW_PROFILE_LABEL)) {
				MessageDialog.showWarning(panel, MessageLookup.get("Invalid")); //$NON-NLS-1$
				profileName = null;	//Try again
				continue;
			}
			
			if (findProfile(profileName) != null && (createNew || force)) {
				// Overwrite dialog results: 0 (yes) keeps the name, 2 (cancel) aborts, and any
				// other answer (no) goes back to the prompt.
				int ret = MessageDialog.showConfirm(panel, MessageFormat.format(MessageLookup.get("OverwriteProfile"), profileName), MessageDialog.YES_NO_CANCEL); //$NON-NLS-1$
				if (ret == 0) {
					break;
				} else if (ret == 2) {
					return; // Cancel
				} else {
					continue;
				}
			} else {
				done = true;
			}
		}
		
		// Three outcomes: save into the selected profile; save into another existing profile and
		// select it; or create a new one.
		if (ColorUtil.isEqual(profileName, selectedProfile)) {
			applyProfile(selectedProfile);
			if (!force) {
				MessageDialog.showMessage(panel, MessageLookup.get("ProfileSaved")); //$NON-NLS-1$
			}
		} else if (findProfile(profileName) != null) {
			Object profile = findProfile(profileName);
			applyProfile(profile);
			getProfileCombo().setSelectedItem(profile);
		} else { //create new profile
			// applyProfile runs before refreshProfileList because the rebuild selects the
			// new-profile entry. That fires the item listener, which loads a fresh profile into
			// the GUI. Selecting p afterwards reloads the settings just applied.
			ProfileItem p = createProfile(profileName, enableMacros);
			applyProfile(p);
			
			profiles.add(p);
			// The list is kept sorted by each profile's string form, so the combo order matches
			// after the rebuild.
			Collections.sort(profiles, new ProfileComparator());
			refreshProfileList();
			getProfileCombo().setSelectedItem(p);
		}
	}
	
	protected JComboBox getProfileCombo() {
		return panel.getProfileComboBox();
	}
	
	protected JCheckBox getCheckBox(){
		return panel.getMacroCheckBox();
	}
	
	/**
	 * Linear scan that returns the first profile whose name matches, or null.
	 */
	private Object findProfile (String name)
	{
		for (int i =0; i < profiles.size(); i++) {
			if (ColorUtil.isEqual(profiles.get(i), name)) {
				return profiles.get(i);
			}
		}
		return null;
	}
	
	private void refreshProfileList(){
		// A new empty model drops every entry, so the combo ends up with the label followed by the
		// profiles in list order.
		getProfileCombo().setModel(new DefaultComboBoxModel());
		
		getProfileCombo().addItem(NEW_PROFILE_LABEL);
		if (profiles != null){
			for (int i = 0; i < profiles.size(); i++){
				getProfileCombo().addItem(profiles.get(i));
			}
		}
		
		getProfileCombo().setSelectedIndex(0);
	}
	
	private void deleteProfile(){
		Object selected = getProfileCombo().getSelectedItem();
		// The delete button is disabled while the new-profile entry is selected, so here the
		// selection is normally a stored profile. It is removed from both the list and the combo
		// after the user confirms with yes (0).
		if (selected != null){
			int ret = MessageDialog.showConfirm(panel, MessageLookup.get("Confirmdelete"), MessageDialog.YES_NO); //$NON-NLS-1$
			if (ret == 0){
				profiles.remove(selected);
				getProfileCombo().removeItem(selected);				
			}
		}
	}
	
	public Vector<ProfileItem> getProfiles(){
		return profiles;
	}
	
	/**
	 * Subclasses that will suggest names for new profiles should override this method
	 */
	protected String suggestProfileName(){
		return null;
	}
	
	public class ProfileComparator implements Comparator<Object> {
		@Override
		public int compare(Object o1, Object o2) {
			return (ColorUtil.compare(o1.toString(), o2.toString()));
			
		}
		
	}
	
	/**
	 * Show/hide the checkbox.
	 */
	public void setCheckBoxVisible(boolean b){
		// This is the panel's profile checkbox, separate from the macro checkbox used in
		// saveProfile.
		panel.getProfileCheckBox().setVisible(b);
	}


	/**
	 * A non-null profile ticks the profile checkbox and selects that profile in the combo. Null
	 * only unticks the checkbox and leaves the combo as it is.
	 */
	public void setSelectedProfile(ProfileItem selectedProfile) {
		if (selectedProfile != null) {
			panel.getProfileCheckBox().setSelected(true);
			panel.getProfileComboBox().setSelectedItem(selectedProfile);
		} else {
			panel.getProfileCheckBox().setSelected(false);
		}
	}

}
