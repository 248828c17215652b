package com.solvalio.notes.tree;

import com.solvalio.notes.NotesViewer;
import com.solvalio.pdf.ui.ExpandableTree;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * A tree of a viewer's document whose nodes the user deletes, cuts, pastes and moves by drag and
 * drop. Subclasses say which drops are refused (getDropError) and how selected nodes are removed.
 */
public abstract class EditableTree extends ExpandableTree implements KeyListener {

	/**
	 * The flavor of the dragged paths; drags stay within the tree.
	 */
	protected static final DataFlavor treePathFlavor = new DataFlavor(TreePath[].class, "Tree paths"); //$NON-NLS-1$

	protected final NotesViewer viewer;

	/**
	 * The nodes last cut, pasted by pasteNodes; null when nothing was cut.
	 */
	protected Vector<MutableTreeNode> clipboardNodes;

	public EditableTree(NotesViewer viewer) {
		super();
		this.viewer = viewer;
		addKeyListener(this);
		setDragEnabled(true);
		setDropMode(DropMode.ON_OR_INSERT);
		setTransferHandler(new NodeTransferHandler());
	}

	/**
	 * Why the paths may not be dropped on the target, or null when the drop is allowed. A node
	 * cannot be dropped onto itself or one of its own descendants.
	 */
	protected String getDropError(TreePath dropPath, TreePath[] dragPaths) {
		if (dropPath == null || dragPaths == null || dragPaths.length == 0) {
			return getMoveLabel();
		}
		for (TreePath path : dragPaths) {
			if (path.isDescendant(dropPath)) {
				return getMoveLabel();
			}
			if (path.getParentPath() == null) {
				return getMoveLabel();
			}
		}
		return null;
	}

	protected abstract String getMoveLabel();

	protected abstract String getDeleteLabel();

	/**
	 * Removes the selected nodes from the tree; the flag is handed on by the callers.
	 */
	public abstract void removeSelectedNodes(boolean b);

	/**
	 * Edits are allowed while the tree is enabled and shows a document.
	 */
	public boolean isEditingAllowed() {
		return isEnabled() && getModel() != null && (viewer == null || viewer.getDocument() != null);
	}

	public void deleteSelection(boolean b) {
		if (isEditingAllowed()) {
			removeSelectedNodes(b);
		}
	}

	/**
	 * Keeps the selected nodes for a later paste and removes them from the tree.
	 */
	public void cutSelection() {
		if (!isEditingAllowed()) {
			return;
		}
		TreePath[] paths = getSelectionPaths();
		if (paths == null || paths.length == 0) {
			return;
		}
		Vector<MutableTreeNode> nodes = new Vector<MutableTreeNode>();
		for (TreePath path : paths) {
			if (path.getLastPathComponent() instanceof MutableTreeNode && path.getParentPath() != null) {
				nodes.add((MutableTreeNode) path.getLastPathComponent());
			}
		}
		clipboardNodes = nodes;
		removeSelectedNodes(false);
	}

	public void pasteSelection(boolean intoSelected) {
		pasteNodes(intoSelected);
	}

	/**
	 * Inserts the cut nodes into the selected node (at its end) or after it, as its siblings. The
	 * clipboard is emptied, as the nodes now stand in the tree again.
	 */
	public void pasteNodes(boolean intoSelected) {
		if (!isEditingAllowed() || clipboardNodes == null || clipboardNodes.isEmpty()) {
			return;
		}
		TreePath selection = getSelectionPath();
		if (selection == null || !(getModel() instanceof DefaultTreeModel)) {
			return;
		}
		MutableTreeNode parent;
		int index;
		if (intoSelected) {
			parent = (MutableTreeNode) selection.getLastPathComponent();
			index = parent.getChildCount();
		} else {
			if (selection.getParentPath() == null) {
				return;
			}
			parent = (MutableTreeNode) selection.getParentPath().getLastPathComponent();
			index = parent.getIndex((TreeNode) selection.getLastPathComponent()) + 1;
		}
		DefaultTreeModel model = (DefaultTreeModel) getModel();
		for (MutableTreeNode node : clipboardNodes) {
			insertNode(model, parent, node, index++);
		}
		clipboardNodes = null;
	}

	/**
	 * Puts a node into the tree at the index under the parent.
	 */
	protected void insertNode(DefaultTreeModel model, MutableTreeNode parent, MutableTreeNode node, int index) {
		if (node.getParent() != null) {
			model.removeNodeFromParent(node);
		}
		model.insertNodeInto(node, parent, Math.min(index, parent.getChildCount()));
	}

	/**
	 * Delete removes the selection; the menu shortcut with X cuts and with V pastes into the
	 * selected node.
	 */
	@Override
	public void keyPressed(KeyEvent ke) {
		if (ke.isConsumed()) {
			return;
		}
		int shortcut = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
		if (ke.getKeyCode() == KeyEvent.VK_DELETE) {
			deleteSelection(false);
			ke.consume();
		} else if (ke.getKeyCode() == KeyEvent.VK_X && ke.getModifiers() == shortcut) {
			cutSelection();
			ke.consume();
		} else if (ke.getKeyCode() == KeyEvent.VK_V && ke.getModifiers() == shortcut) {
			pasteNodes(true);
			ke.consume();
		}
	}

	@Override
	public void keyReleased(KeyEvent ke) {
	}

	@Override
	public void keyTyped(KeyEvent ke) {
	}

	/**
	 * Moves dragged nodes within the tree, after getDropError accepts the drop.
	 */
	private class NodeTransferHandler extends TransferHandler {

		@Override
		public int getSourceActions(JComponent c) {
			return MOVE;
		}

		@Override
		protected Transferable createTransferable(JComponent c) {
			final TreePath[] paths = getSelectionPaths();
			if (paths == null) {
				return null;
			}
			return new Transferable() {
				public DataFlavor[] getTransferDataFlavors() {
					return new DataFlavor[] { treePathFlavor };
				}

				public boolean isDataFlavorSupported(DataFlavor flavor) {
					return treePathFlavor.equals(flavor);
				}

				public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
					if (!isDataFlavorSupported(flavor)) {
						throw new UnsupportedFlavorException(flavor);
					}
					return paths;
				}
			};
		}

		@Override
		public boolean canImport(TransferSupport support) {
			if (!support.isDrop() || !support.isDataFlavorSupported(treePathFlavor) || !isEditingAllowed()) {
				return false;
			}
			JTree.DropLocation location = (JTree.DropLocation) support.getDropLocation();
			try {
				TreePath[] dragged = (TreePath[]) support.getTransferable().getTransferData(treePathFlavor);
				return getDropError(location.getPath(), dragged) == null;
			} catch (Exception e) {
				return false;
			}
		}

		@Override
		public boolean importData(TransferSupport support) {
			if (!canImport(support) || !(getModel() instanceof DefaultTreeModel)) {
				return false;
			}
			JTree.DropLocation location = (JTree.DropLocation) support.getDropLocation();
			MutableTreeNode parent = (MutableTreeNode) location.getPath().getLastPathComponent();
			int index = location.getChildIndex() < 0 ? parent.getChildCount() : location.getChildIndex();
			try {
				TreePath[] dragged = (TreePath[]) support.getTransferable().getTransferData(treePathFlavor);
				DefaultTreeModel model = (DefaultTreeModel) getModel();
				for (TreePath path : dragged) {
					MutableTreeNode node = (MutableTreeNode) path.getLastPathComponent();
					// A node moved down within its own parent shifts the target index by one.
					if (node.getParent() == parent && parent.getIndex(node) < index) {
						index--;
					}
					insertNode(model, parent, node, index++);
				}
				return true;
			} catch (Exception e) {
				return false;
			}
		}
	}
}
