package com.solvalio.hb.bookmarks;

import com.solvalio.pdf.OutlineItem;
import com.solvalio.pdf.gui.BookmarkTree;
import com.solvalio.pdf.gui.PageComponent;
import com.solvalio.pdf.gui.ToolButton;
import com.solvalio.pdf.gui.ToolbarSpacer;
import com.solvalio.pdf.gui.ViewerPanel;
import com.solvalio.pdf.model.Outline;
import com.solvalio.pdf.model.PageRef;
import com.solvalio.pdf.text.html.HtmlUtil;
import com.solvalio.pdf.util.Display;
import com.solvalio.pdf.util.DocumentUtil;
import com.solvalio.pdf.util.FileUtil;
import com.solvalio.pdf.util.IconSizes;
import com.solvalio.pdf.util.Messages;
import com.solvalio.pdf.util.MouseDragAdapter;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.viewer.Viewer;
import com.solvalio.viewer.icons.BookmarkIcon;
import com.solvalio.viewer.icons.CollapseIcon;
import com.solvalio.viewer.icons.ExpandIcon;
import com.solvalio.viewer.icons.OptionsIcon;
import com.solvalio.viewer.sidebar.BookmarkView;
import com.solvalio.viewer.sidebar.Toolbar;
import com.solvalio.xml.XmlElement;
import com.solvalio.xml.XmlWriter;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.border.AbstractBorder;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Sidebar panel that shows the document outline as a tree. It navigates on click or Enter, marks
 * the bookmark for the visible page, exports the outline to text or XML, and offers a
 * drag-to-scroll mode.
 */
public class BookmarkPanel extends SidebarPanel implements BookmarkView, ActionListener, ComponentListener, MouseListener, KeyListener {
	/**
	 * Icon factory used for bookmark icons. Defaults to null.
	 */
	private static IconFactory iconFactory = null;

	private JScrollPane scrollPane;

	private BookmarkTree tree;

	private BookmarkToolbar toolbar;

	private ToolButton expandButton;

	private ToolButton collapseButton;

	private String collapseCommand = "CollapseAll";

	private String expandCommand = "ExpandAll";

	private BookmarkHandler listener;

	protected Outline bookmarks;
	protected OptionsButton optionsButton;

	protected boolean dragMode = false;

	/**
	 * Current bookmark highlighting state. If highlighting is enabled, the
	 * current bookmark will be indicated with a special icon. As the user
	 * navigates the document, the current bookmark will be kept up to date.
	 * 
	 * @see BookmarkPanel#setHighlightEnabled(boolean)
	 */
	private OutlineItem currentBookmark;
	private boolean highlightEnabled = true;

	/**
	 * The menu items use these constants as their action commands, and actionPerformed compares
	 * them by reference.
	 */
	private static final String highlightCommand = "HighlightBookmark";
	private static final String expandCurrentCommand = "ExpandCurrent";

	/**
	 * Checkbox item for the 'highlight current bookmark' menu option.
	 */
	private JCheckBoxMenuItem highlightItem;

	/**
	 * Dropdown menu item to reveal the current bookmark.
	 */
	private JMenuItem expandCurrentItem;

	/**
	 * Sets the icon factory shared by bookmark panels.
	 * 
	 * @param iconFactory
	 *            icon factory to set
	 */
	static public void setIconFactory(IconFactory iconFactory) {
		BookmarkPanel.iconFactory = iconFactory;
	}

	static public IconFactory getIconFactory() {
		return iconFactory;
	}

	public BookmarkPanel(BookmarkHandler listener, Viewer viewer, ViewerPanel viewerPanel, JPanel originViewer) {
		super(viewer, viewerPanel, originViewer);

		setLayout(new BorderLayout());
		// A zero minimum size lets the panel be shrunk to nothing.
		setMinimumSize(new Dimension(0, 0));

		this.listener = listener;

		toolbar = new BookmarkToolbar(getToggleButton().getToolTipText());

		toolbar.getButtonPanel().add(getExpandButton());
		toolbar.getButtonPanel().add(getCollapseButton());

		toolbar.getButtonPanel().add(new ToolbarSpacer(ToolbarSpacer.SEPARATOR));

		toolbar.getButtonPanel().add(getOptionsButton());

		add(toolbar, BorderLayout.PAGE_START);

		scrollPane = new JScrollPane();
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		add(scrollPane, BorderLayout.CENTER);

		((OptionsButton) getOptionsButton()).getFirstItem().addActionListener(this);
		((OptionsButton) getOptionsButton()).getSecondItem().addActionListener(this);
		((OptionsButton) getOptionsButton()).getThirdItem().addActionListener(this);

		// Set the tree.
		initTree();

		addComponentListener(this);

		/*
		 * Set up listeners to update the current bookmark as needed
		 */
		getTree().addTreeExpansionListener(new TreeExpansionListener() {
			@Override
			public void treeExpanded(TreeExpansionEvent event) {
				updateHighlight();
			}

			@Override
			public void treeCollapsed(TreeExpansionEvent event) {
				updateHighlight();
			}
		});

		// Update the highlight once scrolling has paused for 100 ms.
		final Timer t = new Timer(100, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateHighlight();
			}
		});
		// Without this the timer would keep firing every 100 ms after its first start.
		t.setRepeats(false);

		this.viewer.getPageScrollPane().getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {
			@Override
			public void adjustmentValueChanged(AdjustmentEvent e) {
				t.restart();
			}
		});

		this.viewer.getPageScroll().getValueModel().addPropertyChangeListener("value", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent e) {
				t.restart();
			}
		});
	}

	protected void initTree() {
		setTree(new BookmarkTree());
	}

	/**
	 * Returns the Options button.
	 **/
	@Override
	public JButton getOptionsButton() {
		// Created once. The separator and both current-bookmark items are added after the menu's
		// existing entries.
		if (optionsButton == null) {

			optionsButton = new OptionsButton(BookmarkToolbar.BUTTON_STYLE, true);
			optionsButton.setToolTipText(Messages.bundle.getString("Options")); //$NON-NLS-1$
			optionsButton.setIcon(new OptionsIcon(IconSizes.size(16)));

			optionsButton.getMenu().addSeparator();
			optionsButton.getMenu().add(getExpandCurrentItem());
			optionsButton.getMenu().add(getHighlightItem());

		}
		return optionsButton;
	}

	/**
	 * Returns the toggle button.
	 **/
	@Override
	public JToggleButton getToggleButton() {
		return ((ViewerPanel) viewerPanel).getBookmarkButton();
	}

	@Override
	protected String getTitle() {
		return "Bookmarks"; //$NON-NLS-1$
	}

	@Override
	public JButton getExpandButton() {
		if (expandButton == null) {
			expandButton = new ToolButton(BookmarkToolbar.BUTTON_STYLE);
			expandButton.setToolTipText(Messages.bundle.getString("Expand")); //$NON-NLS-1$
			expandButton.setIcon(new ExpandIcon(IconSizes.size(16)));
			expandButton.setActionCommand(expandCommand);
			expandButton.addActionListener(this);
		}
		return expandButton;
	}

	@Override
	public JButton getCollapseButton() {
		if (collapseButton == null) {
			collapseButton = new ToolButton(BookmarkToolbar.BUTTON_STYLE);
			collapseButton.setToolTipText(Messages.bundle.getString("Collapse")); //$NON-NLS-1$
			collapseButton.setIcon(new CollapseIcon(IconSizes.size(16)));
			collapseButton.setActionCommand(collapseCommand);
			collapseButton.addActionListener(this);
		}
		return collapseButton;
	}

	@Override
	public JTree getTree() {
		return tree;
	}

	public void clearTree() {
		if (tree != null) {
			tree.clear();
		}
		bookmarks = null;
	}

	/**
	 * Returns true if the bookmark tree is empty.
	 */
	public boolean isTreeEmpty() {
		if (tree != null) {
			return tree.isEmpty();
		}
		return true;
	}

	@Override
	public void componentResized(ComponentEvent e) {
		// Cell text wraps to the scroll pane width, so rows must be re-measured after a resize.
		tree.updateUI();
	}

	@Override
	public void componentMoved(ComponentEvent e) {
	}

	@Override
	public void componentShown(ComponentEvent e) {
		// When the panel is shown with no selection, the first row is selected.
		if (tree.getSelectionPath() == null && tree.getRowCount() > 0) {
			tree.setSelectionRow(0);
		}
	}

	@Override
	public void componentHidden(ComponentEvent e) {
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (ColorUtil.isEqual((Object) e.getActionCommand(), (Object) collapseCommand)) {
			collapseAll();

		} else if (ColorUtil.isEqual((Object) e.getActionCommand(), (Object) expandCommand)) {
			expandAll();
		} else if (e.getActionCommand().equals(OptionsButton.EXPORT_TEXT)) {
			exportBookmarksText();
		} else if (e.getActionCommand().equals(OptionsButton.EXPORT_XML)) {
			exportBookmarksXml();
		} else if (e.getActionCommand().equals(OptionsButton.EXPAND_FIRST)) {
			expandToFirstLevel();
		}
		/*
		 * 'Expand to current bookmark' and 'Highlight current bookmark' menu
		 * options
		 */
		else if (e.getActionCommand() == expandCurrentCommand) {
			revealCurrent();
		} else if (e.getActionCommand() == highlightCommand) {
			setHighlightEnabled(getHighlightItem().isSelected());
			// The hook runs after the new state has been applied.
			handleHighlightItem(getHighlightItem());
		}

	}

	@Override
	public Toolbar getToolbar() {
		return toolbar;
	}

	@Override
	public void collapseAll() {
		if (tree != null) {
			tree.collapseAll();
		}
	}

	@Override
	public void expandAll() {
		if (tree != null) {
			tree.expandAll();
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {

		Point pt = e.getPoint();
		TreePath path = tree.getPathForLocation(pt.x, pt.y);

		// Right-clicks do not navigate.
		if ((e.getModifiers() & MouseEvent.BUTTON3_MASK) == MouseEvent.BUTTON3_MASK) {
			return;
		}

		// Navigates only when exactly one path is selected and the click hit a row.
		if (path != null && tree.getSelectionPaths() != null && tree.getSelectionPaths().length == 1) {
			OutlineItem node = (OutlineItem) path.getLastPathComponent();
			listener.select(node);
			updateHighlight();
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	public void setBookmarks(Outline bookmarks) {
		this.bookmarks = bookmarks;
		// The root is replaced only for a DefaultTreeModel; other models keep their content.
		if (tree.getModel() instanceof DefaultTreeModel) {
			((DefaultTreeModel) tree.getModel()).setRoot(bookmarks.getRoot());
		}
		updateEditable();
		expandAllNodes();
	}

	@Override
	public void revealCurrent() {
		OutlineItem cb = null;
		// Searches without requiring expansion, so a bookmark under a collapsed parent is found
		// and its parent is then expanded.
		if (bookmarks != null && (cb = findVisibleBookmark(false)) == null) {
			// If the current page has no bookmarks, try to go find the previous
			// bookmark.
			int currentPageIndex = viewer.getCurrentPageIndex() - 1;
			PageComponent pg;
			while (cb == null && (pg = (PageComponent) viewer.getPageComponent(currentPageIndex)) != null) {
				cb = findBookmarkForPage(pg.getPageRef(), false);
				currentPageIndex--;
			}
		}
		if (cb != null) {
			// Select the bookmark; a top-level one has no parent node to expand.
			if (cb.getParentItem() != null) {
				// Make sure that the parent node is expanded.
				tree.expand(cb.getParentItem());
			}
			TreePath tp = new TreePath(((BookmarkNode) cb).getPathFromRoot());
			tree.setSelectionPath(tp);
			tree.scrollPathToVisible(tp);
		}
	}

	private void updateHighlight() {
		/*
		 * Find and highlight the current bookmark (if and only if the feature
		 * is enabled)
		 */
		if (highlightEnabled && bookmarks != null) {
			new Thread() {
				@Override
				public void run() {
					final OutlineItem newCurrentBookmark = findVisibleBookmark(false);
					// Compares by identity, and repaints only when the current bookmark actually
					// changes.
					if (newCurrentBookmark != currentBookmark) {
						currentBookmark = newCurrentBookmark;
						getTree().repaint();
					}
				}
			}.start();
		}
	}

	/**
	 * Returns the bookmark that best matches the page currently visible to the
	 * user. If the current page has no bookmarks but the previous or next page
	 * does, that can be returned as well.
	 * 
	 * @param mustBeExpanded
	 *            if true, a bookmark hidden under a collapsed parent is
	 *            replaced by its nearest visible ancestor
	 * @return a bookmark corresponding to the current screen position, or null
	 *         to indicate that no such bookmark exists
	 */
	private OutlineItem findVisibleBookmark(boolean mustBeExpanded) {
		// Get the current visible bounds.
		Rectangle visibleBounds = viewer.getPageScrollPane().getViewport().getViewRect();

		// Array of all page components to check, ordered so that earlier
		// entries should have precedence.
		JComponent pages[];

		// Add top or bottom-first, depending on the visible area center.
		JComponent currentPage = viewer.getPageComponent(viewer.getCurrentPageIndex());
		if (currentPage != null) {

			// Slots 1 and 2 can be null at the first or last page; the loop skips null slots.
			pages = new JComponent[3];
			pages[0] = currentPage;

			// Place checked pages in an order that favors bookmarks towards the
			// center of the screen.
			Rectangle ppBounds = currentPage.getBounds();
			// Compares the vertical centre of the view with the centre of the current page. If the
			// view centre is at or above it, the previous page is tried before the next one.
			// Otherwise the next page goes first.
			if (visibleBounds.y + visibleBounds.height / 2 <= ppBounds.y + ppBounds.height / 2) {
				pages[1] = viewer.getPageComponent(viewer.getCurrentPageIndex() - 1);
				pages[2] = viewer.getPageComponent(viewer.getCurrentPageIndex() + 1);
			} else {
				pages[1] = viewer.getPageComponent(viewer.getCurrentPageIndex() + 1);
				pages[2] = viewer.getPageComponent(viewer.getCurrentPageIndex() - 1);
			}

			// Loop over the possible pages until we find a bookmark.
			OutlineItem b = null;
			// Stops at the first visible page that yields a bookmark, so the array order sets
			// precedence.
			for (int i = 0; i < pages.length && b == null; ++i) {

				if (pages[i] != null) {

					// If any part of this page is visible, check it.
					if (visibleBounds.intersects(pages[i].getBounds())) {
						b = findBookmarkForPage(((PageComponent) pages[i]).getPageRef(), mustBeExpanded);
					}
				}
			}

			return b;
		}

		return null;
	}

	/**
	 * Returns a bookmark corresponding to the given page reference.
	 * 
	 * @param pr
	 *            page reference to get a bookmark for
	 * @param mustBeExpanded
	 *            if true, a bookmark hidden under a collapsed parent is
	 *            replaced by its nearest visible ancestor
	 * @return the bookmark matching that page reference, or null if no such
	 *         bookmark is found
	 */
	private OutlineItem findBookmarkForPage(PageRef pr, boolean mustBeExpanded) {
		if (bookmarks != null && bookmarks.getRoot() != null) {
			OutlineItem b;
			if ((b = ((BookmarkNode) bookmarks.getRoot()).findNode(pr)) != null) {
				if (mustBeExpanded) {
					// Climbs until the parent's path is expanded, so the result is a row the user
					// can see.
					while (b.getParentItem() != null
							&& !getTree().isExpanded(new TreePath(((BookmarkNode) b.getParentItem()).getPathFromRoot()))) {
						b = b.getParentItem();
					}
				}
				return b;
			}
		}

		return null;
	}

	public void updateEditable() {
		boolean edit = DocumentUtil.isEditable(bookmarks);
		tree.setEditable(edit);
		// Drag-and-drop needs an editable outline and must not be in drag mode, where drags
		// scroll.
		tree.setDragEnabled(edit && !dragMode);
	}

	private void expandAllNodes() {
		if (tree != null) {
			Object o = tree.getModel().getRoot();
			if (o instanceof BookmarkNode) {
				expandNode((BookmarkNode) o);
			}
		}
	}

	/**
	 * Descends only through nodes whose isExpandable() is true; the subtrees below any other node
	 * are left as they are.
	 */
	private void expandNode(BookmarkNode node) {
		if (node.isExpandable()) {
			tree.expand(node);
			for (int i = 0; i < node.getChildCount(); i++) {
				expandNode((BookmarkNode) node.getChild(i));
			}
		}
	}

	protected void setTree(BookmarkTree t) {
		// Detaches the previous tree before the new one becomes the viewport view.
		if (tree != null) {
			scrollPane.remove(tree);
		}

		// The outline root is not shown; its children appear as top-level rows with their own
		// handles.
		t.setRootVisible(false);
		t.setShowsRootHandles(true);
		t.setEmptyText(Messages.bundle.getString("NoBookmarks")); //$NON-NLS-1$

		BookmarkCellRenderer renderer = new BookmarkCellRenderer();
		t.setCellRenderer(renderer);
		t.setCellEditor(new BookmarkCellEditor(t, renderer, new TextCellEditor()));

		t.addMouseListener(this);
		t.addKeyListener(this);

		// Leave a little space on the left side of the tree.
		t.setBorder(BorderFactory.createEmptyBorder(0, (int) (Math.max(0, Display.scale() - 1) * 5), 0, 0));

		scrollPane.add(t);
		scrollPane.setViewportView(t);
		// A row height of 0 lets each row take the renderer's preferred height, which wrapped text
		// needs.
		t.setRowHeight(0);
		t.updateUI();

		tree = t;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			TreePath path = tree.getSelectionPath();
			// Enter navigates only when exactly one path is selected.
			if (path != null && tree.getSelectionPaths() != null && tree.getSelectionPaths().length == 1) {
				OutlineItem node = (OutlineItem) path.getLastPathComponent();

				listener.select(node);
				updateHighlight();
			}
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Override
	public void setToolTipRegistered(boolean isReg) {
		if (tree != null) {
			if (isReg) {
				ToolTipManager.sharedInstance().registerComponent(tree);
			} else {
				ToolTipManager.sharedInstance().unregisterComponent(tree);
			}
		}
	}

	private void expandToFirstLevel() {
		if (hasDocument()) {
			// The level expansion runs with drag mode off, and drag mode is restored afterwards.
			if (dragMode) {
				setDragMode(false);
				tree.expandLevel(1);
				setDragMode(true);
			} else {
				tree.expandLevel(1);
			}
		}
	}

	private void exportBookmarksXml() {
		if (hasDocument()) {
			String filename = FileUtil.baseName(viewer.getDocumentName()) + " Bookmarks.xml"; //$NON-NLS-1$
			File file = FileUtil.chooseFile(viewer, filename, true, FileUtil.MODE_SAVE, new String[] { "xml" }, //$NON-NLS-1$
					"xml"); //$NON-NLS-1$
			// If no file was chosen, nothing is written.
			if (file == null) {
				return;
			}

			try {
				BookmarkNode bState = (BookmarkNode) tree.getModel().getRoot();
				if (bState != null) {
					XmlElement bElem = new XmlElement("bookmarks"); //$NON-NLS-1$
					// The root itself is not written; its children go under a single bookmarks
					// element.
					writeXmlNodes((BookmarkNode) bState, bElem);

					FileOutputStream fos = new FileOutputStream(file);
					try {
						XmlWriter writer = new XmlWriter(fos);
						writer.write(bElem, true);
					} finally {
						fos.close();
					}
				}
			} catch (IOException e) {
				viewer.showError(Messages.bundle.getString("BookmarkExportError"), e); //$NON-NLS-1$
			}
		}
	}

	private void writeXmlNodes(BookmarkNode parent, XmlElement elem) {
		Vector children = parent.getChildren();
		for (int i = 0; i < children.size(); i++) {
			BookmarkNode node = (BookmarkNode) children.get(i);
			XmlElement child = node.toXml(bookmarks);
			elem.addChild(child);
			if (node.getChildCount() > 0) {
				writeXmlNodes(node, child);
			}

		}
	}

	private void exportBookmarksText() {
		if (hasDocument()) {
			String filename = FileUtil.baseName(viewer.getDocumentName()) + " Bookmarks.txt"; //$NON-NLS-1$
			File file = FileUtil.chooseFile(viewer, filename, true, FileUtil.MODE_SAVE, new String[] { "txt" }, //$NON-NLS-1$
					"txt"); //$NON-NLS-1$
			if (file == null) {
				return;
			}

			try {
				FileWriter fw = new FileWriter(file);
				try {
					BookmarkNode ritem = (BookmarkNode) tree.getModel().getRoot();
					if (ritem != null) {
						Vector children = ritem.getChildren();
						for (int i = 0; i < children.size(); i++) {
							// Top-level items start with no indent, and the root is not written.
							writeTextNodes((BookmarkNode) children.get(i), "", fw); //$NON-NLS-1$
						}
					}

					fw.flush();
				} finally {
					fw.close();
				}
			} catch (IOException e) {
				viewer.showError(Messages.bundle.getString("BookmarkExportError"), e); //$NON-NLS-1$
			}
		}
	}

	private void writeTextNodes(BookmarkNode item, String tabs, FileWriter fw) throws IOException {
		// Indents one tab per level and ends lines with CRLF. A grandchild of a top-level item
		// gets two tabs.
		fw.write(tabs + item.toText(bookmarks) + "\r\n"); //$NON-NLS-1$

		Vector children = item.getChildren();
		for (int i = 0; i < children.size(); i++) {
			writeTextNodes((BookmarkNode) children.get(i), tabs + "\t", fw); //$NON-NLS-1$
		}
	}

	@Override
	public void setDragMode(boolean mode) {
		if (tree != null) {

			if (mode) {
				tree.addMouseListener(dragHandler);
				tree.addMouseMotionListener(dragHandler);
			} else {
				tree.removeMouseListener(dragHandler);
				tree.removeMouseMotionListener(dragHandler);
			}

			// In drag mode, mouse drags scroll the list through dragHandler, so tree drag-and-drop
			// is switched off.
			tree.setDragEnabled(!mode && DocumentUtil.isEditable(bookmarks));

			if (tree.getCellRenderer() instanceof BookmarkCellRenderer) {
				// This runs only while the renderer has no font yet. On large displays with an
				// empty model, a placeholder root is installed for the UI refresh and then removed
				// again once the font is set.
				boolean setModel = false;
				if (((BookmarkCellRenderer) tree.getCellRenderer()).getFont() == null) {
					setModel = Display.isLarge() && tree.getModel().getRoot() == null;
					if (setModel && tree.getModel() instanceof DefaultTreeModel) {
						((DefaultTreeModel) tree.getModel()).setRoot(new DefaultMutableTreeNode());
					}

					tree.updateUI();
				}

				((BookmarkCellRenderer) tree.getCellRenderer()).applyDragMode(mode);
				// A row height of 0 makes the tree size each row from the renderer. This lets
				// wrapped multi-line titles fit after the font changes.
				tree.setRowHeight(0);
				tree.updateUI();
				if (Display.isLarge()) {
					tree.setFont(((BookmarkCellRenderer) tree.getCellRenderer()).fontForDragMode(mode));

					// Puts the model back to no root, but only if the placeholder was installed
					// above.
					if (setModel && tree.getModel() instanceof DefaultTreeModel) {
						((DefaultTreeModel) tree.getModel()).setRoot(null);
					}
				}

				// Both hooks run only when the renderer is a BookmarkCellRenderer, and
				// notifyDragModeChanged always runs first.
				notifyDragModeChanged();
				onDragModeApplied(mode);
			}

			tree.repaint();
		}

		// Stored even when there is no tree, so a later updateEditable still respects it.
		this.dragMode = mode;
	}

	/**
	 * The drag mode has changed. Called before onDragModeApplied; override
	 * this method to provide any specific behaviour.
	 */
	protected void notifyDragModeChanged() {
	}

	/**
	 * Called after drag mode change has been applied. Override this as needed
	 * to augment drag mode changes.
	 * 
	 * @param mode
	 *            new drag mode state (true to enable)
	 */
	protected void onDragModeApplied(boolean mode) {
	}

	/**
	 * Updates the highlighting state and triggers a repaint of the bookmark
	 * tree. If highlighting is disabled, any current bookmark will no longer be
	 * tracked.
	 * 
	 * @param enabled
	 *            new highlighting state
	 */
	@Override
	public void setHighlightEnabled(boolean enabled) {
		highlightEnabled = enabled;
		if (enabled) {
			updateHighlight();
		} else {
			// Clears the tracked bookmark so nothing stays marked while highlighting is off.
			currentBookmark = null;
		}
		tree.repaint();
	}

	/**
	 * @return true if the Bookmarks panel is currently highlighting the current
	 *         bookmark based on the current scroll position
	 */
	@Override
	public boolean isHighlightEnabled() {
		return highlightEnabled;
	}

	/**
	 * Returns the menu item to reveal current bookmark
	 * 
	 * @return menu item
	 */
	protected JMenuItem getExpandCurrentItem() {
		if (expandCurrentItem == null) {
			expandCurrentItem = new JMenuItem(Messages.bundle.getString("ExpandCurrentBookmark"));
			expandCurrentItem.addActionListener(this);
			expandCurrentItem.setActionCommand(expandCurrentCommand);
		}
		return expandCurrentItem;
	}

	/**
	 * Returns the menu item to highlight current bookmark
	 * 
	 * @return menu item
	 */
	public JCheckBoxMenuItem getHighlightItem() {
		if (highlightItem == null) {
			highlightItem = new JCheckBoxMenuItem(Messages.bundle.getString("HighlightCurrentBookmark"));
			// The checkbox starts out matching the current highlight state.
			highlightItem.setSelected(isHighlightEnabled());
			highlightItem.addActionListener(this);
			highlightItem.setActionCommand(highlightCommand);
		}
		return highlightItem;
	}

	/**
	 * Hook called after the value of the highlight item changes.
	 * 
	 * @param highlightItem
	 *            JMenuItem containing changes, mainly the setSelected value
	 */
	public void handleHighlightItem(JCheckBoxMenuItem highlightItem) {

	}

	/**
	 * 
	 * Bookmark cell renderer
	 *
	 */
	private class BookmarkCellRenderer extends BaseTreeCellRenderer {

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf,
				int row, boolean hasFocus) {
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

			if (value instanceof BookmarkNode) {
				if (((BookmarkNode) value).getColor() != null && !sel) {
					this.setForeground(((BookmarkNode) value).getColor());
				}

				// Set node icon.
				int iconSize = IconSizes.size(getFont().getSize2D() == largeFontSize ? 24 : 16);
				// Identity comparison: only the exact current node gets the marked icon and
				// border.
				setIcon(new BookmarkIcon(iconSize, value == currentBookmark));

				/*
				 * If the node matches the current bookmark, take steps to
				 * highlight it for the user.
				 */
				if (value == currentBookmark) {
					setBorder(new AbstractBorder() {
						@Override
						public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
							Graphics2D g2d = (Graphics2D) g;
							g2d.setColor(new Color(0x4D82B8));
							// A zero-length dash with a 2 px gap and square caps draws a dotted
							// outline.
							g2d.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_SQUARE, 0, 2.0f, new float[] { 0, 2 }, 0));
							g2d.drawRect(x, y, width - 1, height - 1);
						}
					});
				} else {
					setBorder(null);
				}

				// Calculate the indent provided to the node.
				int handleIconWidth = iconSize;
				TreeNode node = (BookmarkNode) value;
				while (node.getParent() != null) {
					handleIconWidth += iconSize + getIconTextGap();
					node = node.getParent();
				}

				// This is the width left for wrapped text after subtracting cell, pane and tree
				// insets, the indent, one icon gap, 4 px and the vertical scrollbar. Example: a
				// 300 px pane with a 16 px scrollbar, a 56 px indent, a gap of 4 and zero insets
				// gives 300-56-4-4-16 = 220.
				int textWidth = scrollPane.getWidth() - getInsets().left - getInsets().right - handleIconWidth - scrollPane.getInsets().left
						- scrollPane.getInsets().right - BookmarkPanel.this.tree.getInsets().left - BookmarkPanel.this.tree.getInsets().right
						- getIconTextGap() - 4 - scrollPane.getVerticalScrollBar().getWidth();

				// A fixed-width div makes the label wrap the title at textWidth pixels. The title is
				// escaped, so markup in it shows as text.
				String text = "<html><div style='width:" + textWidth + "'>";
				String title = HtmlUtil.escape(value.toString());
				String tN = null;
				// Style 1 is italic, 2 is bold, 3 is bold italic; any other value is plain.
				if (((BookmarkNode) value).getStyle() == 1) {
					tN = text + "<i>" + title + "</i>"; //$NON-NLS-1$
				} else if (((BookmarkNode) value).getStyle() == 2) {
					tN = text + "<b>" + title + "</b>"; //$NON-NLS-1$
				} else if (((BookmarkNode) value).getStyle() == 3) {
					tN = text + "<b><i>" + title + "</i></b>"; //$NON-NLS-1$
				} else {
					tN = text + title;
				}

				tN += "</div></html>";

				/*
				 * Set the node (still HTML) into the node text so that HTML will
				 * properly wrap to the scroll pane.
				 */
				setText(tN);

				/*
				 * If the node text is particularly long, use the tool tip to
				 * allow the user to read the full text
				 */
				String rawText = value.toString();
				// Titles longer than 60 characters, or starting with <html>, get an HTML tooltip with
				// the title escaped, so its own markup shows as text.
				if (rawText != null && (rawText.length() > 60 || BasicHTML.isHTMLString(rawText))) {
					setToolTipText("<html>" + HtmlUtil.escape(rawText));
				} else {
					setToolTipText(rawText);
				}
			}

			return this;
		}
	}

	class BookmarkCellEditor extends DefaultTreeCellEditor {

		private Dimension editorSize;

		public BookmarkCellEditor(JTree tree, DefaultTreeCellRenderer renderer, TreeCellEditor editor) {
			super(tree, renderer, editor);
		}

		@Override
		public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf,
				int row) {

			Component editor = super.getTreeCellEditorComponent(tree, value, isSelected, expanded, leaf, row);

			// Records the row's bounds so the editor container takes the same size as the rendered
			// cell.
			Rectangle path = tree.getPathBounds(tree.getPathForRow(row));

			editorSize = new Dimension(path.width, path.height);

			return editor;
		}

		@Override
		protected Container createContainer() {
			return new EditorContainer() {
				@Override
				public Dimension getPreferredSize() {
					// Returns the size recorded by the most recent getTreeCellEditorComponent
					// call.
					return editorSize;
				}
			};
		}
	}

	class TextCellEditor extends DefaultCellEditor {
		TextCellEditor() {
			// The text field only satisfies the constructor. The editor component and delegate are
			// replaced below by a wrapping text area.
			super(new JTextField());

			JTextArea t = new JTextArea();
			t.setLineWrap(true);
			t.setWrapStyleWord(true);
			t.setEditable(true);

			JScrollPane sp = new JScrollPane();
			// There is no vertical scrollbar, so the area fills the fixed-size container.
			sp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
			sp.setViewportView(t);

			editorComponent = sp;

			// A single click is enough to start editing.
			clickCountToStart = 1;
			delegate = new TextEditorDelegate(this, t);

			// The cast holds because TextEditorDelegate extends EditorKeyDelegate; Enter then
			// stops editing.
			t.addKeyListener((EditorKeyDelegate) delegate);
		}

		class EditorKeyDelegate extends EditorDelegate implements KeyListener {
			EditorKeyDelegate() {
				super();
			}

			@Override
			public void keyPressed(KeyEvent e) {
				// Enter ends the edit and commits the value through stopCellEditing.
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					TextCellEditor.this.stopCellEditing();
				}
			}

			@Override
			public void keyTyped(KeyEvent e) {

			}

			@Override
			public void keyReleased(KeyEvent e) {

			}
		}

	}

	/**
	 * While drag mode is on, dragging the tree scrolls the pane instead of starting drag-and-drop.
	 */
	private MouseDragAdapter dragHandler = new MouseDragAdapter() {
		private Point startPoint;

		@Override
		public void mouseDragged(MouseEvent evt) {
			// No press has been seen yet, so the drag is ignored.
			if (startPoint != null) {
				// The scroll moves by the distance dragged since the press, added to the current
				// value. With value 100, a press at y=50 and the pointer now at y=20, the result
				// is 130. Moving the pointer up raises the value.
				int delta = scrollPane.getVerticalScrollBar().getValue() + (int) (startPoint.getY() - evt.getY());
				delta = Math.max(0, delta);
				// Clamps the value to the range 0 to the bar's maximum.
				delta = Math.min(delta, scrollPane.getVerticalScrollBar().getMaximum());
				scrollPane.getVerticalScrollBar().setValue(delta);
			}
		}

		@Override
		public void mousePressed(MouseEvent evt) {
			startPoint = evt.getPoint();
		}
	};
}
