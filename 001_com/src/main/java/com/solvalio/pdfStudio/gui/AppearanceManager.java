package com.solvalio.pdfStudio.gui;

import com.solvalio.notes.defaults.AnnotationDefaults;
import com.solvalio.pdfStudio.ui2.TreeItemNode;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.UsageStats;
import com.solvalio.pdfStudioViewer.controller.DocumentTabController;

import java.util.GregorianCalendar;
import java.util.Hashtable;

import javax.swing.JMenuItem;

/**
 * Item manager for appearances (signatures and initials): new items are drawn, each item's form
 * comes from createItem, and a deleted subtree is handed to nodeDeleted first.
 */
public abstract class AppearanceManager extends ItemManager {
	private static final String NEW_APPEARANCE = "NewAppearance"; //$NON-NLS-1$

	public AppearanceManager(DocumentTabController frame) {
		super(frame);
		UsageStats.appearanceManagerCount++;
	}

	/**
	 * The form that draws a new item or edits the item of childNode.
	 */
	protected abstract AppearanceItem createItem(Object userObject, TreeItemNode parentNode, TreeItemNode childNode, int instIndex);

	/**
	 * Called for a node before it is removed.
	 */
	protected abstract void nodeDeleted(TreeItemNode node);

	@Override
	protected ItemEditDialog createNode(Object userObject, TreeItemNode parent, TreeItemNode previousSibling, int nodeIndex) {
		return createItem(userObject, parent, previousSibling, nodeIndex);
	}

	@Override
	protected void clearStampSelection(TreeItemNode item) {
		nodeDeleted(item);
	}

	@Override
	protected void showNewItemMenu() {
		// one kind of item only: New draws it at once
		createItem(NEW_APPEARANCE);
	}

	@Override
	protected Hashtable<String, Object> createContext() {
		Hashtable<String, Object> context = new Hashtable<String, Object>();
		context.put("Calendar", new GregorianCalendar()); //$NON-NLS-1$
		context.put("Author", AnnotationDefaults.getAuthor()); //$NON-NLS-1$
		return context;
	}

	@Override
	protected JMenuItem getNewStampMenu() {
		JMenuItem item = new JMenuItem(LabelBundle.lookup.getString("CreateNew")); //$NON-NLS-1$
		item.setActionCommand(NEW_APPEARANCE);
		item.addActionListener(this);
		return item;
	}
}
