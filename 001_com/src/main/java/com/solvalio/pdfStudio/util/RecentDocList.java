package com.solvalio.pdfStudio.util;

import com.solvalio.pdfStudio.gui.MainWindowApi;
import com.solvalio.settings.ActionSettings;

import java.io.File;
import java.util.Vector;

/**
 * The user's recent documents, newest first, as kept in the settings: a "RecentFiles" node with
 * one child per document (see RecentFileAction.toDictionary).
 */
public class RecentDocList {
	/** Client property that tags a recent-files menu or button with the window it opens into. */
	public static final String OWNER_KEY = "solvalio.recentFilesOwner"; //$NON-NLS-1$

	private static final int MAX_FILES = 200;

	private MainWindowApi owner;
	private final Vector<RecentFileAction> actions = new Vector<RecentFileAction>();
	private final Vector<com.solvalio.pdfStudio.ribbon.RecentFilesListener> listeners = new Vector<com.solvalio.pdfStudio.ribbon.RecentFilesListener>();

	public RecentDocList(MainWindowApi owner) {
		this.owner = owner;
	}

	public void clear() {
		actions.clear();
		fireChanged();
	}

	/**
	 * The listener is given the list at once, and told each time a document is added or the list
	 * is cleared.
	 */
	public void addListener(com.solvalio.pdfStudio.ribbon.RecentFilesListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
			listener.recentFilesChanged(this);
		}
	}

	private void fireChanged() {
		for (com.solvalio.pdfStudio.ribbon.RecentFilesListener listener : listeners) {
			listener.recentFilesChanged(this);
		}
	}

	/**
	 * Adds the documents under node, after those already in the list. A document already listed
	 * under the same name is kept once.
	 */
	public void load(MainWindowApi owner, ActionSettings node) {
		this.owner = owner;
		for (int i = 0; i < node.getChildCount(); i++) {
			RecentFileAction action = RecentFileAction.fromDictionary(owner, node.getChild(i));
			if (indexOf(action.getDisplayName()) < 0 && actions.size() < MAX_FILES) {
				actions.add(action);
			}
		}
	}

	public ActionSettings toNode() {
		ActionSettings node = new ActionSettings("RecentFiles"); //$NON-NLS-1$
		for (RecentFileAction action : actions) {
			node.addChild(action.toDictionary());
		}
		return node;
	}

	/**
	 * Puts the file at the top of the list, moving it there if it is already listed. A null file
	 * is ignored.
	 */
	public void addRecentFile(File file) {
		if (file == null) {
			return;
		}
		String path = file.getAbsolutePath();
		int index = indexOf(path);
		if (index >= 0) {
			actions.remove(index);
		}
		actions.add(0, new RecentFileAction(owner, path, path, System.currentTimeMillis()));
		if (actions.size() > MAX_FILES) {
			actions.setSize(MAX_FILES);
		}
		fireChanged();
	}

	/** The most recent document's file, or null when the list is empty. */
	public File getFile() {
		return actions.isEmpty() ? null : actions.get(0).getFile();
	}

	/** The most recent document's file, as getFile. */
	public File getLastFile() {
		return getFile();
	}

	public boolean showRecentFiles() {
		return !actions.isEmpty();
	}

	public int getCount() {
		return actions.size();
	}

	public RecentFileAction getAction(int index) {
		return actions.get(index);
	}

	private int indexOf(String displayName) {
		for (int i = 0; i < actions.size(); i++) {
			if (actions.get(i).getDisplayName().equals(displayName)) {
				return i;
			}
		}
		return -1;
	}
}
