package com.solvalio.pdf.ui.comments;

import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.dom.IPDFPage;

import java.awt.Component;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The tree of a document's comments: one node for each page that has comments, under it one node
 * for each annotation that is shown in the list (not hidden, not a form widget or popup).
 */
public class CommentTree extends JTree {

	private final DefaultMutableTreeNode root = new DefaultMutableTreeNode();
	private IPDFDocument document;

	public CommentTree() {
		setModel(new DefaultTreeModel(root));
		setRootVisible(false);
		setShowsRootHandles(true);
		setCellRenderer(new DefaultTreeCellRenderer() {
			@Override
			public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean focus) {
				return super.getTreeCellRendererComponent(tree, labelOf(value), sel, expanded, leaf, row, focus);
			}
		});
	}

	/**
	 * Lists the comments of a document; null empties the tree.
	 */
	public void setDocument(IPDFDocument document) {
		this.document = document;
		root.removeAllChildren();
		if (document != null) {
			for (int i = 0; i < document.getPageCount(); i++) {
				reloadPage(i, null);
			}
		}
		((DefaultTreeModel) getModel()).reload();
		expandAll();
	}

	/**
	 * Adds an annotation to its page's node.
	 */
	public void addAnnotation(Annotation annotation, int pageIndex) {
		if (!isListed(annotation) || findNode(annotation) != null) {
			return;
		}
		boolean added = pageNode(pageIndex, false) == null;
		DefaultMutableTreeNode page = pageNode(pageIndex, true);
		page.add(new DefaultMutableTreeNode(annotation));
		if (added) {
			((DefaultTreeModel) getModel()).nodesWereInserted(root, new int[] { root.getIndex(page) });
		} else {
			((DefaultTreeModel) getModel()).reload(page);
		}
		expandPath(new TreePath(page.getPath()));
	}

	/**
	 * Lists a page's comments again: the given annotations, or with null those the page holds now.
	 */
	public void reloadPage(int pageIndex, Vector annotations) {
		if (annotations == null && document != null && pageIndex >= 0 && pageIndex < document.getPageCount()) {
			try {
				IPDFPage page = document.getIPage(pageIndex);
				annotations = page == null ? null : page.getAnnotations();
			} catch (PDFException e) {
				Logger.log(e);
			}
		}
		DefaultMutableTreeNode page = pageNode(pageIndex, false);
		if (page != null) {
			root.remove(page);
		}
		if (annotations != null) {
			for (Object a : annotations) {
				if (a instanceof Annotation && isListed((Annotation) a)) {
					if (page == null || page.getParent() == null) {
						page = pageNode(pageIndex, true);
					}
					page.add(new DefaultMutableTreeNode(a));
				}
			}
		}
		((DefaultTreeModel) getModel()).reload();
		expandAll();
	}

	/**
	 * Scrolls the list to a page's comments, index 0-based; a page with none leaves it as it is.
	 */
	public void scrollToPage(int pageIndex) {
		DefaultMutableTreeNode page = pageNode(pageIndex, false);
		if (page != null && page.getParent() != null) {
			scrollPathToVisible(new TreePath(page.getPath()));
		}
	}

	/**
	 * Shows an annotation's node again after the annotation changed.
	 */
	public void updateAnnotation(Annotation annotation) {
		DefaultMutableTreeNode node = findNode(annotation);
		if (node != null) {
			((DefaultTreeModel) getModel()).nodeChanged(node);
		}
	}

	private boolean isListed(Annotation annotation) {
		return annotation != null && !annotation.isHidden() && !"Popup".equals(annotation.getTypeName()) && !"Widget".equals(annotation.getTypeName());
	}

	private DefaultMutableTreeNode findNode(Annotation annotation) {
		Enumeration e = root.depthFirstEnumeration();
		while (e.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
			if (node.getUserObject() == annotation) {
				return node;
			}
		}
		return null;
	}

	/**
	 * The node of a page; made, in page order, when create is set.
	 */
	private DefaultMutableTreeNode pageNode(int pageIndex, boolean create) {
		int at = root.getChildCount();
		for (int i = 0; i < root.getChildCount(); i++) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) root.getChildAt(i);
			int index = (Integer) node.getUserObject();
			if (index == pageIndex) {
				return node;
			}
			if (index > pageIndex && at == root.getChildCount()) {
				at = i;
			}
		}
		if (!create) {
			return null;
		}
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(Integer.valueOf(pageIndex));
		root.insert(node, at);
		return node;
	}

	private void expandAll() {
		for (int i = 0; i < getRowCount(); i++) {
			expandRow(i);
		}
	}

	private static Object labelOf(Object value) {
		Object o = value instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) value).getUserObject() : value;
		if (o instanceof Integer) {
			return "Page " + (((Integer) o) + 1);
		}
		if (o instanceof Annotation) {
			Annotation a = (Annotation) o;
			String text = a.getContents();
			String title = a.getTitle();
			return a.getTypeName() + (title != null && title.length() > 0 ? " (" + title + ")" : "") + (text != null && text.length() > 0 ? ": " + text : "");
		}
		return o;
	}
}
