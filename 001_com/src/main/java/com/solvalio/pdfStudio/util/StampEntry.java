package com.solvalio.pdfStudio.util;

import com.solvalio.settings.ActionSettings;

/**
 * An entry of the stamp tree: a stamp, or a folder that holds stamps. The entry is saved as the
 * settings node toSettings gives.
 */
public interface StampEntry {
	public String getName();

	public boolean isDefault();

	public boolean isUserDefined();

	public ActionSettings toSettings();

	public void setRenderMode(AppDirectories.RenderMode rm);

	/** True for a stamp, false for a folder of stamps. */
	public default boolean isStamp() {
		return true;
	}

	/** A stamp has no children in the stamp tree. */
	public default boolean isLeaf() {
		return isStamp();
	}

	public default ActionSettings getActionSettings() {
		return toSettings();
	}
}
