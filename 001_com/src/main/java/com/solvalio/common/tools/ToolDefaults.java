package com.solvalio.common.tools;

import com.solvalio.settings.ActionSettings;

/**
 * The default properties the annotation tools give new annotations, kept as the ToolDefaults node
 * of the settings: one attribute per property, Author for the author name.
 */
public class ToolDefaults {

	private static final String ROOT = "ToolDefaults"; //$NON-NLS-1$
	private static final String AUTHOR = "Author"; //$NON-NLS-1$

	private static ActionSettings defaults = new ActionSettings(ROOT);

	private ToolDefaults() {
	}

	/**
	 * Takes the defaults from a ToolDefaults node written by toXML.
	 */
	public static synchronized void fromXML(String xml) {
		ActionSettings node = new ActionSettings();
		node.parse(xml);
		if (node.getName() == null) {
			node.setName(ROOT);
		}
		defaults = node;
	}

	public static synchronized String toXML() {
		return defaults.toString();
	}

	/**
	 * The author new annotations get; null when none is set (the user name is used then).
	 */
	public static synchronized String getAuthor() {
		return defaults.get(AUTHOR);
	}

	public static synchronized void setAuthor(String author) {
		defaults.put(AUTHOR, author);
	}
}
