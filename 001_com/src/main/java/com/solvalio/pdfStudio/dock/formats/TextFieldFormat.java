/*
 * Holds a named preset's two scripts and converts it to and from an ActionSettings node tagged
 * "TextFieldFormat". The settings constructor and toSettings are the read and write halves; the
 * base class handles its own part through super(settings) and saveTo.
 */
package com.solvalio.pdfStudio.dock.formats;

import com.solvalio.pdfStudio.gui.ProfileItem;
import com.solvalio.settings.ActionSettings;

/**
 * A named text field format preset: the JavaScript that formats the field's value and the one that
 * checks each keystroke (e.g. AFNumber_Format and AFNumber_Keystroke).
 */
public class TextFieldFormat extends ProfileItem {
	public static final String TAG = "TextFieldFormat"; //$NON-NLS-1$
	private static final String FORMAT_SCRIPT_KEY = "FormatScript"; //$NON-NLS-1$
	private static final String KEYSTROKE_SCRIPT_KEY = "KeystrokeScript"; //$NON-NLS-1$

	private String formatScript;
	private String keystrokeScript;

	public TextFieldFormat(String name, boolean showOnMenu) {
		super(name, showOnMenu);
	}

	/**
	 * The base class reads its own entries first; the two scripts then come from their keys.
	 */
	public TextFieldFormat(ActionSettings settings) {
		super(settings);
		formatScript = settings.get(FORMAT_SCRIPT_KEY);
		keystrokeScript = settings.get(KEYSTROKE_SCRIPT_KEY);
	}

	@Override
	public ActionSettings toSettings() {
		ActionSettings settings = new ActionSettings(TAG);
		saveTo(settings);
		// A null script gets no key at all, so the node holds only the scripts that are set.
		if (formatScript != null) {
			settings.put(FORMAT_SCRIPT_KEY, formatScript);
		}
		if (keystrokeScript != null) {
			settings.put(KEYSTROKE_SCRIPT_KEY, keystrokeScript);
		}
		return settings;
	}

	public String getFormatScript() {
		return formatScript;
	}

	public void setFormatScript(String formatScript) {
		this.formatScript = formatScript;
	}

	public String getKeystrokeScript() {
		return keystrokeScript;
	}

	public void setKeystrokeScript(String keystrokeScript) {
		this.keystrokeScript = keystrokeScript;
	}
}
