package com.solvalio.notes.panels.impl;

import com.solvalio.notes.panels.CommentsPanel;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.ui.SidePanel;
import com.solvalio.pdf.ui.comments.CommentTree;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * The viewer's comments pane: a tree of the document's pages and their comments, with a toggle
 * that hides the comments on the pages. A double click on a comment goes to its page.
 */
public class NotesCommentsPanel extends JPanel implements CommentsPanel {

	protected final Viewer viewer;
	private final CommentTree tree = new CommentTree();
	private final com.solvalio.pdf.ui.comments.CommentsListView content = new com.solvalio.pdf.ui.comments.CommentsListView(tree);
	private final JToggleButton hideComments = new JToggleButton("Hide comments");
	private final JToolBar toolBar = new JToolBar();
	private int paneState;

	/**
	 * @param sidePanel the side panel that gets this pane as "Comments"; may be null
	 * @param panelOptions the panel above the side panes
	 * @param commentsOptions the panel above this pane; the pane keeps its buttons on its own toolbar
	 */
	public NotesCommentsPanel(Viewer viewer, SidePanel sidePanel, JPanel panelOptions, JPanel commentsOptions) {
		super(new BorderLayout());
		this.viewer = viewer;

		toolBar.setFloatable(false);
		hideComments.addActionListener(e -> viewer.setShowComments(!hideComments.isSelected()));
		toolBar.add(hideComments);
		add(toolBar, BorderLayout.NORTH);
		add(content, BorderLayout.CENTER);

		tree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					goToSelected();
				}
			}
		});

		if (sidePanel != null) {
			sidePanel.addPane("Comments", this);
		}
		viewer.addPropertyChangeListener("document", e -> tree.setDocument(viewer.getDocument()));
		tree.setDocument(viewer.getDocument());
	}

	private void goToSelected() {
		TreePath path = tree.getSelectionPath();
		if (path == null || path.getPathCount() < 2) {
			return;
		}
		Object page = ((DefaultMutableTreeNode) path.getPathComponent(1)).getUserObject();
		if (page instanceof Integer) {
			viewer.setPage((Integer) page + 1);
		}
	}

	@Override
	public void setPaneState(int state) {
		paneState = state;
		setVisible(state != 0);
	}

	public int getPaneState() {
		return paneState;
	}

	@Override
	public JComponent getContentComponent() {
		return content;
	}

	@Override
	public void refreshLayout() {
		revalidate();
		repaint();
	}

	@Override
	public AbstractButton getShowCommentsButton() {
		return hideComments;
	}

	@Override
	public JComponent getAnnotationTree() {
		return tree;
	}

	@Override
	public void reloadPage(int pageIndex, Vector annotations) {
		tree.reloadPage(pageIndex, annotations);
	}

	@Override
	public void updateAnnotation(Annotation annotation) {
		tree.updateAnnotation(annotation);
	}
}
