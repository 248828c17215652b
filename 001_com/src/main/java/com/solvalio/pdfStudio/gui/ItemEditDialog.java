package com.solvalio.pdfStudio.gui;

import com.solvalio.pdfStudio.ui2.TreeItemNode;
import com.solvalio.pdfStudioViewer.controller.DocumentTabController;

import javax.swing.JDialog;

/**
 * Creates or edits one item of an item manager's tree. Without a node to edit the item is new and
 * goes into the parent folder at the index given; on OK the edited or new node is returned.
 */
public abstract class ItemEditDialog {

	protected final DocumentTabController controller;
	protected final TreeItemNode parentNode;
	protected final TreeItemNode editNode;
	protected final int nodeIndex;

	/**
	 * The node made or changed by the last OK, or null.
	 */
	protected TreeItemNode resultNode;

	public ItemEditDialog(DocumentTabController controller, TreeItemNode parentNode, TreeItemNode editNode, int nodeIndex) {
		this.controller = controller;
		this.parentNode = parentNode;
		this.editNode = editNode;
		this.nodeIndex = nodeIndex;
	}

	/**
	 * The window of the form.
	 */
	public abstract JDialog getDialog();

	/**
	 * Shows the form until it is closed.
	 * 
	 * @return the node made or edited, or null when the form was cancelled
	 */
	public TreeItemNode showDialog() {
		resultNode = null;
		getDialog().setModal(true);
		getDialog().setLocationRelativeTo(getDialog().getOwner());
		getDialog().setVisible(true);
		return resultNode;
	}

	/**
	 * Puts an item into the tree: into the node edited, or as a new node of the parent at the
	 * index given (at the end when the index is out of range).
	 */
	protected TreeItemNode storeItem(Object item) {
		if (editNode != null) {
			editNode.setUserObject(item);
			resultNode = editNode;
		} else {
			TreeItemNode node = new TreeItemNode(item);
			if (parentNode != null) {
				int index = nodeIndex >= 0 && nodeIndex <= parentNode.getChildCount() ? nodeIndex : parentNode.getChildCount();
				parentNode.insert(node, index);
			}
			resultNode = node;
		}
		return resultNode;
	}
}
