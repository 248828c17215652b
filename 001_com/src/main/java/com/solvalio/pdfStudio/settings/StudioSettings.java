package com.solvalio.pdfStudio.settings;

import com.solvalio.pdfStudio.prefs.AppPreferences;
import com.solvalio.pdfStudio.util.AppDirectories;
import com.solvalio.settings.ActionSettings;
import com.solvalio.xml.XmlElement;

import java.io.File;

/**
 * The settings of the reader, read from and written to settings.xml in its data folder as an
 * XmlElement tree. The values and their keys are those of AppPreferences, which the editor's
 * AppSettings shares; only what the reader keeps on its own is declared here.
 */
public abstract class StudioSettings extends AppPreferences {

	/**
	 * The reader's folder: settings, history, log, stamps, usage file.
	 */
	public static final File dataDir = new File(AppDirectories.getUserDataDirectory(), ".northwind-reader"); //$NON-NLS-1$

	/**
	 * Display scale now over display scale when the sizes were written; stored sizes are multiplied
	 * by it on reading.
	 */
	protected double scaleRatio = 1.0;

	/**
	 * The same tree as a settings node; null for null.
	 */
	protected static ActionSettings toNode(XmlElement element) {
		if (element == null) {
			return null;
		}
		ActionSettings node = new ActionSettings();
		node.parse(element.toString());
		return node;
	}

	/**
	 * The same tree as an XmlElement; null for null.
	 */
	protected static XmlElement toElement(ActionSettings node) {
		if (node == null) {
			return null;
		}
		XmlElement element = new XmlElement();
		element.parse(node.toString());
		return element;
	}
}
