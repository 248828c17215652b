package com.solvalio.pdfStudio.dock.fields;

import com.solvalio.settings.ActionSettings;

/**
 * The form designer's saved field settings: the "FieldSettings" node of the settings file, one
 * child per kind of field, kept as read and written back as they are.
 */
public class FieldSettings {
	public static final String TAG = "FieldSettings"; //$NON-NLS-1$

	private static ActionSettings node = new ActionSettings(TAG);

	public static void load(ActionSettings settings) {
		node = new ActionSettings(TAG);
		for (ActionSettings child : settings.getChildren()) {
			node.addChild(child);
		}
	}

	public static ActionSettings toNode() {
		return node;
	}

}
