/*
 * Base for sequence steps whose options are a ProfileItem plus an optional profile choice.
 * toDictionary writes the item as one child node and adds the profile name under "ProfileName"
 * unless the choice is empty or the default. loadFromDictionary reads the first child back through
 * EditableItem.fromNode.
 */
package com.solvalio.pdfStudio.actions;

import com.solvalio.settings.ActionSettings;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdfStudio.profiles.EditableItem;
import com.solvalio.pdfStudio.gui.ProfileChoice;
import com.solvalio.pdfStudio.gui.ProfileItem;

/**
 * These actions have a profile option that stores settings.
 *
 */
public abstract class ProfiledAction extends Action2 {

	static final String PROFILE_NAME_KEY = "ProfileName";

	/**
	 * createSettings runs while this class's fields initialize, before subclass constructors, so
	 * an override must not rely on subclass fields, which are still unassigned.
	 */
	protected ProfileItem settings = createSettings();
	protected Object profileChoice;

	public abstract ProfileItem createSettings();

	@Override
	public boolean hasDialog() {
		return true;
	}

	@Override
	public boolean allowsRepeat() {
		return false;
	}

	@Override
	public boolean isModifying() {
		return false;
	}

	@Override
	public ActionSettings toDictionary() {
		ActionSettings as = super.toDictionary();

		if (settings != null) {
			ActionSettings as2 = settings.toSettings();

			if (!ColorUtil.isEmpty(profileChoice) && ProfileChoice.DEFAULT_CHOICE != profileChoice) {
				as2.put(PROFILE_NAME_KEY, ColorUtil.asString(profileChoice));
			}

			as.addChild(as2);
		}

		return as;
	}

	@Override
	public void loadFromDictionary(ActionSettings as) {
		super.loadFromDictionary(as);

		if (as.getChildren().size() > 0) {
			ActionSettings as2 = as.getChild(0);
			settings = EditableItem.fromNode(as2);
			// A node without a stored name leaves profileChoice null.
			profileChoice = as2.getString(PROFILE_NAME_KEY, null);
		}
	}

}
