/*
 * A tree of TreeItemNode entries that are moved by drag and drop and by keyboard cut, copy and
 * paste. dragOver handles each new pointer position: it rejects drags that carry no tree paths or
 * that checkDropTarget refuses, and otherwise paints a 2-pixel insertion line under the target
 * row. drop repeats the same placement rule and moves the dragged nodes through the
 * DefaultTreeModel, then selects them. Paste inserts clones of the inherited clipboard vector and
 * empties it afterwards. The action map's "cut" entry is a no-op, so cutting goes only through
 * keyPressed.
 */
package com.solvalio.pdfStudio.ui2;

import com.solvalio.notes.NotesViewer;
import com.solvalio.notes.components.EditableTree;
import com.solvalio.pdf.ui.PdfDocument;
import com.solvalio.pdfStudio.util.StampAppearance;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class DragDropTree extends EditableTree {

	public DragDropTree(NotesViewer notesViewer) {
		super(notesViewer);

		// Replacing the "cut" action stops the tree's standard cut binding. keyPressed then
		// decides whether cutting is allowed.
		getActionMap().put("cut", new AbstractAction() { //$NON-NLS-1$
			@Override
			public void actionPerformed(ActionEvent e) {
				// NOP.
			}
		});
	}

	public void setDocument(PdfDocument document) {
	}

	@Override
	public void dragOver(DropTargetDragEvent e) {
		try {
			Point classClientOffset = e.getLocation();
			updateDropLocation(classClientOffset);
			// Drag events repeat while the pointer rests. An unchanged location returns right
			// after updateDropLocation, so the transfer data is not read and the line is not
			// redrawn each time.
			if (classClientOffset.equals(m_lastDragLocation)) {
				return;
			}

			m_lastDragLocation = classClientOffset;
			// This drop event is built only to reach the drag's Transferable. Its actions are
			// ACTION_NONE and it is never dispatched.
			DropTargetDropEvent drop = new DropTargetDropEvent(e.getDropTargetContext(), e.getLocation(),
					DnDConstants.ACTION_NONE, DnDConstants.ACTION_NONE);
			Transferable t = drop.getTransferable();

			if (!t.isDataFlavorSupported(treePathFlavor)) {
				e.rejectDrag();
				// Repainting the previous indicator bounds erases the old line before the drag is
				// refused.
				paintImmediately(m_dropIndicator.getBounds());
				return;
			}
			TreePath path = getClosestPathForLocation(classClientOffset.x, classClientOffset.y);

			if (path != m_lastDropPath) {
				m_lastDropPath = path;
			}

			TreePath[] tp = (TreePath[]) t.getTransferData(treePathFlavor);
			// Any non-null result from checkDropTarget is treated as an invalid target for the
			// dragged paths.
			TreePath check = checkDropTarget(path, tp);
			if (check != null) {
				e.rejectDrag();
				paintImmediately(m_dropIndicator.getBounds());
				return;
			}

			Rectangle bounds = getPathBounds(path);
			int insertXOffset = bounds.x;
			// A pointer within 10 pixels of the row's left edge means "after this row, in its
			// parent", so the offset becomes the parent row's x. For a row at x=40, pointer x=45
			// takes the parent's x, while pointer x=60 keeps 40.
			if (classClientOffset.x < (bounds.x + 10)) {
				insertXOffset = getPathBounds(path.getParentPath()).x;
			}

			paintImmediately(m_dropIndicator.getBounds());
			Graphics2D g2 = (Graphics2D) getGraphics();

			// The line sits at the bottom edge of the row, starts 20 pixels right of the offset,
			// and runs to the tree's right edge.
			m_dropIndicator.setRect(insertXOffset + 20, bounds.y + bounds.getHeight(),
					getWidth() - (insertXOffset + 20), 2d);

			g2.setColor(m_indicatorColor);
			g2.fill(m_dropIndicator);
			g2.dispose();

			if (path.getLastPathComponent() instanceof DefaultMutableTreeNode) {
				// Folders, or a pointer near the left edge, keep the indented line. A leaf with
				// the pointer away from the edge gets the line redrawn at the row's own x, because
				// the drop goes after the leaf, not into it.
				if ((!((DefaultMutableTreeNode) path.getLastPathComponent()).isLeaf()) || classClientOffset.x < (bounds.x + 10)) {
					e.acceptDrag(e.getDropAction());
				} else {
					e.acceptDrag(e.getDropAction());

					paintImmediately(m_dropIndicator.getBounds());

					g2 = (Graphics2D) getGraphics();

					m_dropIndicator.setRect(insertXOffset, bounds.y + bounds.getHeight(),
							getWidth() - insertXOffset, 2d);

					g2.setColor(m_indicatorColor);
					g2.fill(m_dropIndicator);
					g2.dispose();
				}
			} else {
				e.acceptDrag(e.getDropAction());
			}
		} catch (UnsupportedFlavorException e1) {
			e.rejectDrag();
		} catch (IOException e2) {
			e.rejectDrag();
		}
	}

	@Override
	public void drop(DropTargetDropEvent e) {
		Transferable t = e.getTransferable();
		Vector<TreePath> pathsList = new Vector<TreePath>();
		boolean success = false;

		try {
			if (!t.isDataFlavorSupported(treePathFlavor)) {
				e.rejectDrop();
				paintImmediately(m_dropIndicator.getBounds());
				return;
			}

			Point classClientOffset = e.getLocation();
			TreePath path = getClosestPathForLocation(classClientOffset.x, classClientOffset.y);

			Rectangle bounds = getPathBounds(path);

			TreeNode node = (TreeNode) path.getLastPathComponent();

			int childIndex = 0;

			// The same rule as in dragOver applies. Near the left edge or on a leaf, the target
			// becomes the row's parent and childIndex the slot after the row; dropping on the
			// child at index 2 gives childIndex 3. Otherwise the nodes go in at index 0 of the
			// folder row.
			if (classClientOffset.x < (bounds.x + 10) || ((TreeItemNode) node).isLeaf()) {
				TreeNode target = node;
				node = node.getParent();
				childIndex = node.getIndex(target) + 1;
				path = path.getParentPath();
			}

			TreePath[] tp = (TreePath[]) t.getTransferData(treePathFlavor);

			TreePath check = checkDropTarget(path, getSelectionPaths());
			if (check != null) {
				e.rejectDrop();
				paintImmediately(m_dropIndicator.getBounds());
				return;

			}

			if (tp != null) {
				for (int i = 0; i < tp.length; i++) {
					if (tp[i] != null) {
						TreeNode child = (TreeNode) tp[i].getLastPathComponent();
						// Removing a node that sits before the slot in the same parent shifts the
						// later indices down by one. Moving index 0 to slot 3 of the same folder
						// therefore inserts at 2.
						if (child.getParent() == node && node.getIndex(child) < childIndex) {
							childIndex--;
						}
						MutableTreeNode parent = (MutableTreeNode) child.getParent();
						// check to see if the item to move is collapsed or
						// not before moving.
						boolean childCollapsed = isCollapsed(tp[i]);
						// dropNode is the child itself, found through its parent.
						// removeNodeFromParent fires the removal event before insert and
						// nodesWereInserted report the new position.
						DefaultMutableTreeNode dropNode = (DefaultMutableTreeNode) parent.getChildAt(parent.getIndex(child));
						( (DefaultTreeModel) getModel()).removeNodeFromParent(dropNode);
						( (MutableTreeNode) node).insert((MutableTreeNode) child, childIndex);
						( (DefaultTreeModel) getModel()).nodesWereInserted(node, new int[] { childIndex });
						refreshNode(node);
						pathsList.add(new TreePath(((DefaultMutableTreeNode) child).getPath()));

						// If the node was not collapsed before the move,
						// refresh the moved node as well.
						if (!childCollapsed) {
							refreshNode(child);
						}
						// Each following dragged node goes right after the previous one, so the
						// transferred order is kept.
						childIndex++;
					}
				}
			}
			e.acceptDrop(DnDConstants.ACTION_MOVE);
			success = true;
			// The selection moves to the new paths of the moved nodes.
			if (pathsList.size() > 0) {
				TreePath aBuilder[] = new TreePath[pathsList.size()];
				for (int i = 0; i < pathsList.size(); ++i) {
					aBuilder[i] = (TreePath) pathsList.get(i);
				}

				setSelectionPaths(aBuilder);
			}
		} catch (IllegalStateException e1) {
			e.rejectDrop();
		} catch (UnsupportedFlavorException e2) {
			e.rejectDrop();
		} catch (IOException e3) {
			e.rejectDrop();
		} finally {
			// The drop is reported as failed when it was rejected or an exception was caught.
			e.getDropTargetContext().dropComplete(success);
		}
	}

	@Override
	public void keyPressed(KeyEvent e) {

		// The modifiers must equal the platform menu shortcut mask exactly, so combinations with
		// extra keys such as Shift are ignored.
		if (e.getKeyCode() == KeyEvent.VK_X && e.getModifiers() == Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) {

			// Cutting is not allowed when the selection contains a folder.
			if (containsFolder()) {
				return;
			}
			cutNodes();
		} else if (e.getKeyCode() == KeyEvent.VK_V && e.getModifiers() == Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) {
			pasteNodes();
		} else if (e.getKeyCode() == KeyEvent.VK_C && e.getModifiers() == Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) {
			copyNodes(false);
		}
	}

	/**
	 * Paste the nodes in the clipboard to the tree
	 */
	public void pasteNodes() {
		// The clipboard is set to null after every paste, so a cut or copied set is pasted only
		// once.
		if (clipboard == null) {
			return;
		}

		int targetParentIndex;
		TreeItemNode targetParent;

		Vector<TreePath> pathsList = new Vector<TreePath>();

		if (getSelectionPath() != null) {
			targetParentIndex = -1;
			targetParent = (TreeItemNode) getSelectionPath().getLastPathComponent();
			// If it is leaf we use it's parent as the source node and then
			// insert the target node at the
			// index of the selected node plus one
			if (targetParent.isLeaf()) {
				// A selected leaf without a parent leaves nowhere to insert, so nothing is pasted.
				targetParent = (TreeItemNode) targetParent.getParent();
				if (targetParent == null) {
					return;
				}

				targetParentIndex = targetParent.getIndex((TreeItemNode) getSelectionPath().getLastPathComponent()) + 1;
			}

			// -1 marks a folder selection, where the pasted nodes are appended after its last
			// child.
			if (targetParentIndex == -1) {
				targetParentIndex = targetParent.getChildCount();
			}
		} else // Nothing is pasted without a selection.
		{
			return;
		}

		for (int n = 0; n < clipboard.size(); n++) {
			TreeItemNode newNode = (TreeItemNode) clipboard.get(n);
			// DefaultMutableTreeNode.clone copies no parent or children and shares the user
			// object. A StampAppearance is therefore duplicated, so the pasted node does not share
			// it with the clipboard original.
			newNode = (TreeItemNode) newNode.clone();

			if (newNode.getUserObject() instanceof StampAppearance) {
				StampAppearance sa = ((StampAppearance) newNode.getUserObject());
				sa = sa.duplicate();
				newNode.setUserObject(sa);
			}

			// Sanity check. We should always get a valid node, but just in
			// case we make sure newNode is not null
			if (newNode != null) {
				targetParent.insert(newNode, targetParentIndex);
				( (DefaultTreeModel) getModel()).nodesWereInserted(targetParent, new int[] { targetParentIndex });
				// Advancing the index keeps several pasted nodes in clipboard order.
				targetParentIndex++;
				pathsList.add(new TreePath(newNode.getPath()));
			}

		}
		refreshNode(targetParent);

		clipboard = null;
		if (pathsList.size() > 0) {
			TreePath[] aBuilder = new TreePath[pathsList.size()];
			for (int i = 0; i < pathsList.size(); ++i) {
				aBuilder[i] = (TreePath) pathsList.get(i);
			}
			setSelectionPaths(aBuilder);
		}
	}

	public Vector<MutableTreeNode> getClipboard() {
		return clipboard;
	}

	/**
	 * Returns true as soon as any selected non-null node is not a leaf. Returns false for an empty
	 * or null selection list.
	 */
	public boolean containsFolder() {
		List<MutableTreeNode> list = getSelectedNodeList();
		if (list != null) {
			for (Iterator<MutableTreeNode> i = list.iterator(); i.hasNext();) {
				MutableTreeNode node = (MutableTreeNode) i.next();
				if (node != null && !node.isLeaf()) {
					return true;
				}
			}
		}
		return false;
	}
}
