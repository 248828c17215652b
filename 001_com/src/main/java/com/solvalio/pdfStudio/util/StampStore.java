package com.solvalio.pdfStudio.util;

import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdfStudio.ui2.TreeItemNode;
import com.solvalio.settings.ActionSettings;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.tree.DefaultTreeModel;

/**
 * The stamps and the signatures and initials the user can put on a page, each a tree of folders
 * and stamps, read from and saved to settings files (a folder node whose children are stamps and
 * folders).
 */
public class StampStore {
	private final TreeItemNode stamps = new TreeItemNode(new StampFolder("Stamps")); //$NON-NLS-1$
	private final TreeItemNode signatures = new TreeItemNode(new StampFolder("Signatures&Initials")); //$NON-NLS-1$

	/**
	 * Adds the file's folders and stamps to the stamps (true) or the signatures tree, and returns
	 * the first one marked as default, or null. The scope tells whose folder the file is in.
	 */
	public StampAppearance load(File file, boolean intoStamps, AppDirectories.Scope scope) throws IOException {
		ActionSettings settings = new ActionSettings();
		settings.load(file);
		return addEntries(intoStamps ? stamps : signatures, settings.getChildren());
	}

	/**
	 * The file's stamps go into a new folder of that name in the stamps tree.
	 */
	public void importStamps(File file, String folderName) throws IOException {
		ActionSettings settings = new ActionSettings();
		settings.load(file);
		TreeItemNode folder = new TreeItemNode(new StampFolder(folderName));
		addEntries(folder, settings.getChildren());
		stamps.add(folder);
	}

	/**
	 * Adds stamps and folders kept in the settings (their RubberStampList) to the stamps tree.
	 */
	public void loadStamps(List<ActionSettings> entries) {
		addEntries(stamps, entries);
	}

	/**
	 * Writes the stamps tree to the first file and, when a second is given, the signatures tree
	 * to it.
	 */
	public void save(File stampsFile, File signaturesFile) throws IOException {
		write(stamps, stampsFile);
		if (signaturesFile != null) {
			write(signatures, signaturesFile);
		}
	}

	public void clear() {
		stamps.removeAllChildren();
		signatures.removeAllChildren();
	}

	/**
	 * The stamps tree (true) or the signatures and initials tree.
	 */
	public DefaultTreeModel getTreeModel(boolean stampsTree) {
		return new DefaultTreeModel(stampsTree ? stamps : signatures);
	}

	private static StampAppearance addEntries(TreeItemNode parent, List<ActionSettings> entries) {
		StampAppearance defaultStamp = null;
		for (ActionSettings child : entries) {
			StampAppearance found;
			if (ColorUtil.isEqual(child.getName(), StampFolder.TYPE_NAME)) {
				TreeItemNode folder = new TreeItemNode(new StampFolder(child));
				parent.add(folder);
				found = addEntries(folder, child.getChildren());
			} else {
				found = StampFactory.fromNode(child);
				if (found != null) {
					parent.add(new TreeItemNode(found));
				}
				if (found != null && !found.isDefault()) {
					found = null;
				}
			}
			if (defaultStamp == null) {
				defaultStamp = found;
			}
		}
		return defaultStamp;
	}

	private static void write(TreeItemNode root, File file) throws IOException {
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		root.buildTree().write(file);
	}
}
