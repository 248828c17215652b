package com.solvalio.pdfStudio.gui;

import com.solvalio.settings.ActionSettings;

public abstract class ProfileItem {

	public static final String	NAME_KEY = "Name"; //$NON-NLS-1$
	private static final String PROFILE_NAME_KEY = "ProfileName"; //$NON-NLS-1$
	public static final String SHOW_ON_MENU_KEY = "ShowOnMenu"; //$NON-NLS-1$

	private String name = null;
	private boolean showOnMenu = true;

	protected ProfileItem() {
	}

	protected ProfileItem(String name, boolean bShowOnMenu) {
		this.name = name;
		this.showOnMenu = bShowOnMenu;
	}

	/**
	 * NAME_KEY is tried first, and PROFILE_NAME_KEY is read only when that is null. Show-on-menu
	 * defaults to true when the key is missing.
	 */
	protected ProfileItem(ActionSettings settings) {
		setName(settings.get(NAME_KEY));
		if (getName() == null) {
			setName(settings.get(PROFILE_NAME_KEY)); // fall back to the profile name key
		}
		setShowOnMenu(settings.getBoolean(SHOW_ON_MENU_KEY, Boolean.TRUE.toString(), Boolean.FALSE.toString(), true));
	}

	/**
	 * Always writes the name under NAME_KEY, never under PROFILE_NAME_KEY.
	 */
	protected void saveTo(ActionSettings settings) {
		settings.put(NAME_KEY, getName());
		settings.put(SHOW_ON_MENU_KEY, isShowOnMenu());
	}
	
	public abstract ActionSettings toSettings();

	/**
	 * The item's settings node, from which an independent copy is built.
	 */
	public ActionSettings copy() {
		return toSettings();
	}

	/**
	 * Names the item after the profile chosen for it; the default choice leaves it unnamed.
	 */
	public void applyChoice(Object choice) {
		setName(choice == null || choice == ProfileChoice.DEFAULT_CHOICE ? null : choice.toString());
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final boolean isShowOnMenu() {
		return showOnMenu;
	}

	public final void setShowOnMenu(boolean showOnMenu) {
		this.showOnMenu = showOnMenu;
	}

	@Override
	public final String toString() {
		return name;
	}

}
