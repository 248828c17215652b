package com.solvalio.pdfStudio.prefs;

import com.solvalio.settings.ActionSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * The font replacements used when documents are converted: which font takes the place of a font
 * that is missing (or always, when so marked), and whether replacement is on at all. Kept in the
 * settings under ReplacementFonts.
 */
public class FontReplacementSettings {

	private static final String NODE_NAME = "FontReplacement"; //$NON-NLS-1$
	private static final String ENTRY_NAME = "Font"; //$NON-NLS-1$
	private static final String ENABLED_KEY = "Enabled"; //$NON-NLS-1$
	private static final String NAME_KEY = "Name"; //$NON-NLS-1$
	private static final String REPLACEMENT_KEY = "Replacement"; //$NON-NLS-1$
	private static final String ALWAYS_KEY = "Always"; //$NON-NLS-1$

	/**
	 * One replacement: the font, the font that replaces it, whether it is replaced even when
	 * present, and whether the entry is in use.
	 */
	public static class FontMapping {
		public final String fontName;
		public final String replacement;
		public final boolean always;
		public final boolean enabled;

		public FontMapping(String fontName, String replacement, boolean always, boolean enabled) {
			this.fontName = fontName;
			this.replacement = replacement;
			this.always = always;
			this.enabled = enabled;
		}
	}

	private List<FontMapping> replacements = new ArrayList<FontMapping>();
	private boolean enabled = true;

	public List<FontMapping> getReplacements() {
		return replacements;
	}

	public void setReplacements(List<FontMapping> replacements) {
		this.replacements = replacements;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Reads the settings written by toNode, from that node or from the node that holds it.
	 */
	public static FontReplacementSettings fromNode(ActionSettings node) {
		ActionSettings own = node.getChild(NODE_NAME);
		if (own != null) {
			node = own;
		}
		FontReplacementSettings settings = new FontReplacementSettings();
		settings.enabled = node.getBoolean(ENABLED_KEY, "true", "false", true); //$NON-NLS-1$ //$NON-NLS-2$
		for (ActionSettings entry : node.getChildren(ENTRY_NAME)) {
			settings.replacements.add(new FontMapping(entry.get(NAME_KEY), entry.get(REPLACEMENT_KEY),
					entry.getBoolean(ALWAYS_KEY, "true", "false", false), //$NON-NLS-1$ //$NON-NLS-2$
					entry.getBoolean(ENABLED_KEY, "true", "false", true))); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return settings;
	}

	public static ActionSettings toNode(FontReplacementSettings settings) {
		ActionSettings node = new ActionSettings(NODE_NAME);
		node.put(ENABLED_KEY, Boolean.toString(settings.enabled));
		for (FontMapping mapping : settings.replacements) {
			ActionSettings entry = new ActionSettings(ENTRY_NAME);
			entry.put(NAME_KEY, mapping.fontName);
			entry.put(REPLACEMENT_KEY, mapping.replacement);
			entry.put(ALWAYS_KEY, Boolean.toString(mapping.always));
			entry.put(ENABLED_KEY, Boolean.toString(mapping.enabled));
			node.addChild(entry);
		}
		return node;
	}
}
