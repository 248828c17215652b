package com.solvalio.pdfStudio.util;

import com.solvalio.logging.Logger;
import com.solvalio.pdfStudio.model.PageInfo;
import com.solvalio.pdfStudio.model.Restriction;
import com.solvalio.settings.ActionSettings;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The stored placements of a window's toolbar groups, one entry per group id, kept in a file.
 * The defaults come from initDefaults; a saved file replaces the placements it holds.
 */
public class PageMap {
	protected final List<PageInfo> entries = new ArrayList<PageInfo>();
	private final File file;

	public PageMap(File file) {
		this.file = file;
		initDefaults();
		if (file != null && file.exists()) {
			try {
				load();
			} catch (IOException | RuntimeException x) {
				// An unreadable layout falls back to the defaults.
				Logger.warn(x);
				initDefaults();
			}
		}
	}

	/** Fills the default placements; this map has none. */
	public void initDefaults() {
		entries.clear();
	}

	/** The placement of the group with this id, or null when there is none. */
	public PageInfo getPageInfo(int id) {
		return id >= 0 && id < entries.size() ? entries.get(id) : null;
	}

	public void setPageInfo(int id, PageInfo info) {
		while (entries.size() <= id) {
			entries.add(null);
		}
		entries.set(id, info);
	}

	private void load() throws IOException {
		ActionSettings root = new ActionSettings();
		root.load(file);
		for (int i = 0; i < root.getChildCount(); i++) {
			ActionSettings group = root.getChild(i);
			Restriction position = new Restriction(group.getInt("side"), group.getInt("row"), group.getInt("index")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			setPageInfo(group.getInt("id"), new PageInfo(position, group.getInt("x"), group.getInt("y"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					"true".equals(group.get("floating")))); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public void save() throws IOException {
		if (file == null) {
			return;
		}
		ActionSettings root = new ActionSettings("Dock"); //$NON-NLS-1$
		for (int id = 0; id < entries.size(); id++) {
			PageInfo info = entries.get(id);
			if (info == null) {
				continue;
			}
			ActionSettings group = new ActionSettings("Group"); //$NON-NLS-1$
			group.putInt("id", id); //$NON-NLS-1$
			group.putInt("side", info.position.getSide()); //$NON-NLS-1$
			group.putInt("row", info.position.getRow()); //$NON-NLS-1$
			group.putInt("index", info.position.getIndex()); //$NON-NLS-1$
			group.putInt("x", info.x); //$NON-NLS-1$
			group.putInt("y", info.y); //$NON-NLS-1$
			group.put("floating", Boolean.toString(info.floating)); //$NON-NLS-1$
			root.addChild(group);
		}
		root.write(file);
	}
}
