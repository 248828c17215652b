package com.solvalio.pdfStudio.history;

import com.solvalio.pdfStudio.prefs.AppPreferences;
import com.solvalio.pdfStudio.util.AppLog;
import com.solvalio.settings.ActionSettings;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * The state of the window's bars kept beside the settings in .qatb: the commands on the quick
 * access toolbar in their order, the commands taken off it, and for the normal and the full
 * screen view which bars show and the size and theme of the ribbon icons.
 */
public class RecentFiles {

	private static final String FILE_NAME = ".qatb"; //$NON-NLS-1$
	private static final String ITEM = "Item"; //$NON-NLS-1$
	private static final String REMOVED = "Removed"; //$NON-NLS-1$
	private static final String COMMAND = "Command"; //$NON-NLS-1$
	private static final String FULL_SCREEN_SUFFIX = "FullScreen"; //$NON-NLS-1$
	private static final String ICON_SIZE = "IconSize"; //$NON-NLS-1$
	private static final String ICON_THEME = "IconTheme"; //$NON-NLS-1$
	private static final String SPELL_CHECK = "SpellCheck"; //$NON-NLS-1$

	private final File file;
	private final Vector<String> items = new Vector<String>();
	private final Vector<String> removedItems = new Vector<String>();
	private ActionSettings values = new ActionSettings("Bars"); //$NON-NLS-1$
	private boolean compact = true;

	/**
	 * The state kept in the given settings folder, for the program whose settings are given.
	 */
	public RecentFiles(File dir, AppPreferences settings) {
		this.file = new File(dir, FILE_NAME);
		load();
	}

	private void load() {
		if (!file.exists()) {
			return;
		}
		try {
			ActionSettings root = new ActionSettings();
			root.load(file);
			for (ActionSettings item : root.getChildren(ITEM)) {
				items.add(item.get(COMMAND));
			}
			for (ActionSettings item : root.getChildren(REMOVED)) {
				removedItems.add(item.get(COMMAND));
			}
			for (java.util.Enumeration<String> keys = root.getPropertyNames(); keys.hasMoreElements();) {
				String key = keys.nextElement();
				values.put(key, root.get(key));
			}
		} catch (IOException x) {
			AppLog.logError(x, file.getPath());
		}
	}

	/**
	 * Takes the view the window starts in: ribbon (compact) or toolbars, and whether the spell
	 * checker runs, so its bar shows.
	 */
	public void setup(boolean fullScreen, boolean compact, boolean spellCheckStarted) {
		this.compact = compact;
		if (values.get(SPELL_CHECK) == null) {
			values.put(SPELL_CHECK, Boolean.toString(spellCheckStarted));
		}
	}

	/**
	 * A paid command is kept off the quick access toolbar.
	 */
	public void addRestrictedFeature(String command) {
		items.remove(command);
		if (!removedItems.contains(command)) {
			removedItems.add(command);
		}
	}

	/**
	 * Writes the state to .qatb.
	 */
	public void commit() throws IOException {
		ActionSettings root = new ActionSettings(values.getName());
		for (java.util.Enumeration<String> keys = values.getPropertyNames(); keys.hasMoreElements();) {
			String key = keys.nextElement();
			root.put(key, values.get(key));
		}
		for (String command : items) {
			ActionSettings item = new ActionSettings(ITEM);
			item.put(COMMAND, command);
			root.addChild(item);
		}
		for (String command : removedItems) {
			ActionSettings item = new ActionSettings(REMOVED);
			item.put(COMMAND, command);
			root.addChild(item);
		}
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		root.write(file);
	}

	/**
	 * Back to the program's defaults: no commands added or removed, every bar as first shown.
	 */
	public void reset() {
		items.clear();
		removedItems.clear();
		values = new ActionSettings(values.getName());
	}

	/**
	 * The quick access commands in their order; separators are kept as their command.
	 */
	public Vector<String> getItems() {
		return items;
	}

	/**
	 * The commands taken off the quick access toolbar.
	 */
	public Vector<String> getRemovedItems() {
		return removedItems;
	}

	/**
	 * Whether a bar (MiniToolbar, CursorPosition, ...) shows in the normal or the full screen
	 * view; every bar shows in the normal view and none in full screen until set otherwise.
	 */
	public boolean getBoolean(String key, boolean fullScreen) {
		String value = values.get(fullScreen ? key + FULL_SCREEN_SUFFIX : key);
		return value == null ? !fullScreen : Boolean.parseBoolean(value);
	}

	/**
	 * Sets whether a bar shows in the normal or the full screen view; commit writes it.
	 */
	public void putBoolean(boolean fullScreen, String key, boolean value) {
		values.put(fullScreen ? key + FULL_SCREEN_SUFFIX : key, Boolean.toString(value));
	}

	/**
	 * The size of the ribbon's large icons before scaling: 32 in the ribbon, 24 with toolbars and
	 * in full screen.
	 */
	public int getIconSize(boolean fullScreen) {
		return values.getInt(fullScreen ? ICON_SIZE + FULL_SCREEN_SUFFIX : ICON_SIZE, compact && !fullScreen ? 32 : 24);
	}

	/**
	 * The icon theme of the view: 0, the settings' colour set, unless set otherwise.
	 */
	public int getIconTheme(boolean fullScreen) {
		return values.getInt(fullScreen ? ICON_THEME + FULL_SCREEN_SUFFIX : ICON_THEME, 0);
	}
}
