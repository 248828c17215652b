package com.solvalio.pdfStudio.settings;

import com.solvalio.notes.GridSettings;
import com.solvalio.notes.RulerSettings;
import com.solvalio.pdfStudio.prefs.AppPreferences;
import com.solvalio.pdfStudio.util.AppDirectories;
import com.solvalio.settings.ActionSettings;
import com.solvalio.xml.XmlElement;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The settings of the reader, read from and written to settings.xml in its data folder as an
 * XmlElement tree. The values and their keys are those of AppPreferences, which the editor's
 * AppSettings shares; only what the reader keeps on its own is declared here.
 */
public abstract class StudioSettings extends AppPreferences {

	/**
	 * The reader's folder: settings, history, log, stamps, usage file.
	 */
	public static final File dataDir = new File(AppDirectories.getDataDir());

	/**
	 * Read from the install folder while the user has no settings file yet.
	 */
	protected static final String defaultSettingsFileName = settingsFileNameConst;

	/**
	 * True while the values came from the install folder's file, not the user's.
	 */
	protected boolean usingDefaultSettings = false;

	/**
	 * Display scale now over display scale when the sizes were written; stored sizes are multiplied
	 * by it on reading.
	 */
	protected double scaleRatio = 1.0;

	protected FolderSettings folderSettings;

	/**
	 * A file of the install folder, whether or not it exists.
	 */
	protected static File getInstallFile(String name) {
		return new File(getInstallDir(), name);
	}

	protected static void copyFile(File from, File to) throws IOException {
		Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * The ruler settings of a node, under the keys rulerSettingsToNode writes; null for no node.
	 */
	protected static RulerSettings readRulerSettings(XmlElement node) {
		return rulerSettingsFromNode(toNode(node));
	}

	protected static XmlElement writeRulerSettings(RulerSettings rulerSettings) {
		return toElement(rulerSettingsToNode(rulerSettings));
	}

	/**
	 * The grid settings of a node, under the keys gridSettingsToNode writes; null for no node.
	 */
	protected static GridSettings readGridSettings(XmlElement node) {
		return gridSettingsFromNode(toNode(node));
	}

	protected static XmlElement writeGridSettings(GridSettings gridSettings) {
		return toElement(gridSettingsToNode(gridSettings));
	}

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
