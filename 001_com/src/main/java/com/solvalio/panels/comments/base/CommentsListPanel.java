package com.solvalio.panels.comments.base;

import com.solvalio.notes.menu.NotesPopupMenu;
import com.solvalio.notes.panels.impl.NotesCommentsPanel;
import com.solvalio.pdf.PageSettings;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.markup.view.MarkupComponent;
import com.solvalio.pdf.ui.HintTextField;
import com.solvalio.pdf.ui.SidePanel;
import com.solvalio.pdf.ui.comments.CommentTree;
import com.solvalio.viewer.toolbar.Viewer;
import com.solvalio.viewer.toolbar.menu.MenuButton;
import com.solvalio.viewer.toolbar.menu.MenuButtonKind;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * The comments pane with a toolbar: a search field that finds comments by their text, author or
 * type, and an options button whose menu expands and collapses the list. The pane is active while
 * it shows; a right click on a comment opens the comment's context menu.
 */
public abstract class CommentsListPanel extends NotesCommentsPanel implements ActionListener, KeyListener, DocumentListener {

	protected static final String settingsCommand = "CommentSettings"; //$NON-NLS-1$
	protected static final String expandAllCommand = "ExpandAll"; //$NON-NLS-1$
	protected static final String collapseAllCommand = "CollapseAll"; //$NON-NLS-1$

	/**
	 * The context menu tool of the comments, made by the subclass on first use.
	 */
	protected Object commentTool;
	protected MenuButton optionsButton;
	protected HintTextField searchField;

	private JMenuItem expandAllItem;
	private JMenuItem collapseAllItem;
	private boolean panelActive;
	private boolean initialized;
	private DefaultMutableTreeNode lastMatch;

	public CommentsListPanel(Viewer viewer, SidePanel sidePanel, JPanel panelOptions, JPanel commentsOptions) {
		super(viewer, sidePanel, panelOptions, commentsOptions);

		getAnnotationTree().addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				maybeShowPopup(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				maybeShowPopup(e);
			}
		});

		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				setPanelActive(true);
			}

			@Override
			public void componentHidden(ComponentEvent e) {
				setPanelActive(false);
			}
		});
	}

	/**
	 * Puts the search field and the options button on the pane's toolbar; runs once.
	 */
	public void initialize() {
		if (initialized) {
			return;
		}
		initialized = true;
		buildOptionsMenu();
		Container toolbar = getToolbar();
		if (toolbar != null) {
			toolbar.add(createSearchComponent());
			toolbar.add(getOptionsButton());
			toolbar.revalidate();
		}
	}

	private Container getToolbar() {
		return (Container) ((BorderLayout) getLayout()).getLayoutComponent(BorderLayout.NORTH);
	}

	/**
	 * Adds the expand and collapse items to the options menu.
	 */
	protected void buildOptionsMenu() {
		getOptionsButton().getPopupMenu().add(getExpandAllItem());
		getOptionsButton().getPopupMenu().add(getCollapseAllItem());
	}

	public MenuButton getOptionsButton() {
		if (optionsButton == null) {
			optionsButton = new MenuButton(MenuButtonKind.POPUP, false);
			optionsButton.setToolTipText(Localizer.AnnotationStrings.getString("Options")); //$NON-NLS-1$
		}
		return optionsButton;
	}

	public JMenuItem getExpandAllItem() {
		if (expandAllItem == null) {
			expandAllItem = new JMenuItem(Localizer.AnnotationStrings.getString("Expand")); //$NON-NLS-1$
			expandAllItem.setActionCommand(expandAllCommand);
			expandAllItem.addActionListener(this);
		}
		return expandAllItem;
	}

	public JMenuItem getCollapseAllItem() {
		if (collapseAllItem == null) {
			collapseAllItem = new JMenuItem(Localizer.AnnotationStrings.getString("Collapse")); //$NON-NLS-1$
			collapseAllItem.setActionCommand(collapseAllCommand);
			collapseAllItem.addActionListener(this);
		}
		return collapseAllItem;
	}

	/**
	 * The context menu of the comments; this pane has none of its own.
	 */
	public NotesPopupMenu getPopupMenu() {
		return null;
	}

	/**
	 * Shows the context menu of a comment's component; this pane has none of its own.
	 */
	public void showPopupMenu(MarkupComponent component, MouseEvent e) {
	}

	private void maybeShowPopup(MouseEvent e) {
		if (!e.isPopupTrigger()) {
			return;
		}
		CommentTree tree = getTree();
		TreePath path = tree.getPathForLocation(e.getX(), e.getY());
		if (path == null) {
			return;
		}
		tree.setSelectionPath(path);
		Object o = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
		if (o instanceof Annotation && ((Annotation) o).getComponent() instanceof MarkupComponent) {
			showPopupMenu((MarkupComponent) ((Annotation) o).getComponent(), e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (expandAllCommand.equals(e.getActionCommand())) {
			expandAll();
		} else if (collapseAllCommand.equals(e.getActionCommand())) {
			collapseAll();
		} else if (settingsCommand.equals(e.getActionCommand())) {
			showSettings();
		}
	}

	/**
	 * Shows the settings of the comments list; a pane with settings shows them.
	 */
	protected void showSettings() {
	}

	protected CommentTree getTree() {
		return (CommentTree) getAnnotationTree();
	}

	/**
	 * @return true if the list holds at least one comment
	 */
	public boolean hasComments() {
		return ((DefaultMutableTreeNode) getTree().getModel().getRoot()).getChildCount() > 0;
	}

	/**
	 * The component that shows all comments, for printing it to pages.
	 */
	public Component getCommentsComponent() {
		return getAnnotationTree();
	}

	protected Component createSearchComponent() {
		Component search = getSearchField();
		Dimension dim = getSearchFieldSize();
		search.setPreferredSize(dim);
		search.setMaximumSize(dim);
		return search;
	}

	protected Dimension getSearchFieldSize() {
		return new Dimension(CursorIcons.scaleByDpi(150), getSearchField().getPreferredSize().height);
	}

	public JTextField getSearchField() {
		if (searchField == null) {
			searchField = new HintTextField();
			searchField.setHint(Localizer.AnnotationStrings.getString("Find")); //$NON-NLS-1$
			searchField.addKeyListener(this);
			searchField.getDocument().addDocumentListener(this);
		}
		return searchField;
	}

	/**
	 * Lists the comments of a document; null empties the list.
	 */
	public void setDocument(IPDFDocument doc, PageSettings pageSettings) {
		getTree().setDocument(doc);
		lastMatch = null;
	}

	public void clearDocument() {
		setDocument(null, null);
	}

	/**
	 * @return true while the list waits to load its document
	 */
	public boolean isLoading() {
		return false;
	}

	public boolean isPanelActive() {
		return panelActive;
	}

	public void setPanelActive(boolean active) {
		panelActive = active;
	}

	public void expandAll() {
		JComponent tree = getAnnotationTree();
		for (int i = 0; i < getTree().getRowCount(); i++) {
			getTree().expandRow(i);
		}
		tree.repaint();
	}

	public void collapseAll() {
		for (int i = getTree().getRowCount() - 1; i >= 0; i--) {
			getTree().collapseRow(i);
		}
	}

	/**
	 * Selects the next comment after the last one found whose text, author or type holds the
	 * search text; an empty search clears the selection.
	 */
	protected void findNext() {
		String text = getSearchField().getText().trim().toLowerCase();
		CommentTree tree = getTree();
		if (text.length() == 0) {
			lastMatch = null;
			tree.clearSelection();
			return;
		}
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
		DefaultMutableTreeNode first = null;
		boolean passedLast = lastMatch == null;
		Enumeration<?> e = root.preorderEnumeration();
		while (e.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
			if (!(node.getUserObject() instanceof Annotation) || !matches((Annotation) node.getUserObject(), text)) {
				if (node == lastMatch) {
					passedLast = true;
				}
				continue;
			}
			if (first == null) {
				first = node;
			}
			if (passedLast && node != lastMatch) {
				select(node);
				return;
			}
			if (node == lastMatch) {
				passedLast = true;
			}
		}
		if (first != null) {
			select(first);
		} else {
			lastMatch = null;
			tree.clearSelection();
		}
	}

	private void select(DefaultMutableTreeNode node) {
		lastMatch = node;
		TreePath path = new TreePath(node.getPath());
		getTree().setSelectionPath(path);
		getTree().scrollPathToVisible(path);
	}

	private static boolean matches(Annotation a, String text) {
		return contains(a.getContents(), text) || contains(a.getTitle(), text) || contains(a.getTypeName(), text);
	}

	private static boolean contains(String s, String text) {
		return s != null && s.toLowerCase().contains(text);
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			findNext();
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		lastMatch = null;
		findNext();
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		lastMatch = null;
		findNext();
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
	}
}
