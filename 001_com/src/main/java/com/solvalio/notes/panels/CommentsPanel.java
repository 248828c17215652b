package com.solvalio.notes.panels;

import com.solvalio.pdf.annotation.Annotation;

import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

/**
 * The side pane that lists the document's comments (annotations), page by page.
 */
public interface CommentsPanel {

	/**
	 * Sets the state the window's layout gives the pane (1: shown).
	 */
	public void setPaneState(int state);

	/**
	 * The component that shows the list.
	 */
	public JComponent getContentComponent();

	/**
	 * Lays the pane out again after its settings changed.
	 */
	public void refreshLayout();

	/**
	 * The toggle that hides the comments on the pages: selected while they are hidden.
	 */
	public AbstractButton getShowCommentsButton();

	/**
	 * The tree of pages and their comments.
	 */
	public JComponent getAnnotationTree();

	/**
	 * Lists a page's comments again: the given ones, or with null those the page holds now.
	 */
	public void reloadPage(int pageIndex, Vector annotations);

	/**
	 * Shows an annotation's entry again after it changed.
	 */
	public void updateAnnotation(Annotation annotation);

	public void repaint();
}
