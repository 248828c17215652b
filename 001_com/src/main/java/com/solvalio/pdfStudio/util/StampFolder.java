/*
 * Saves and restores a folder's name as a settings node named by TYPE_NAME with one Name key;
 * StampStore.addEntries recognises that node name to rebuild the folder and read its children.
 */
package com.solvalio.pdfStudio.util;

import com.solvalio.settings.ActionSettings;

/**
 * A named folder of the stamp tree; its stamps and sub-folders are the tree node's children.
 */
public class StampFolder implements StampEntry {
	public static final String TYPE_NAME = "StampFolder"; //$NON-NLS-1$
	private static final String NAME_KEY = "Name"; //$NON-NLS-1$

	private String name;

	public StampFolder(String name) {
		this.name = name;
	}

	public StampFolder(ActionSettings settings) {
		this(settings.get(NAME_KEY));
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public boolean isDefault() {
		return false;
	}

	@Override
	public boolean isUserDefined() {
		return true;
	}

	@Override
	public boolean isStamp() {
		return false;
	}

	@Override
	public ActionSettings toSettings() {
		ActionSettings settings = new ActionSettings(TYPE_NAME);
		// With a null name no key is written, and toString then returns null too.
		if (name != null) {
			settings.put(NAME_KEY, name);
		}
		return settings;
	}

	/**
	 * Folders draw nothing, so the render mode is ignored.
	 */
	@Override
	public void setRenderMode(AppDirectories.RenderMode rm) {
	}

	@Override
	public String toString() {
		return name;
	}
}
