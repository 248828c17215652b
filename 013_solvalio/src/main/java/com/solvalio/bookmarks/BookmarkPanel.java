/*
 * Shows a document's bookmark outline in a sidebar tree, lets the user jump to pages from it, and
 * tracks which bookmark matches the pages now in view. The constructor builds a toolbar with
 * expand, collapse and options buttons above a scroll pane, then installs the tree through
 * setTree; every button and menu command comes back through actionPerformed. setOutline puts the
 * outline's root into the tree model and restores saved expansion, while refresh and
 * updateHighlight map the viewer's visible pages to a bookmark by searching each node's links for
 * the page's outline item. The highlighted node is state shared with the inner cell renderer, and
 * setExpanded switches an edit mode that changes the renderer, drag-and-drop and drag-to-scroll
 * behaviour. The options menu can also export the tree as tab-indented text or as XML.
 */
package com.solvalio.bookmarks;

import com.solvalio.pdf.OutlineNode;
import com.solvalio.pdf.annotation.freetext.TextUtils;
import com.solvalio.pdf.misc.DragAdapter;
import com.solvalio.pdf.misc.FileDialogs;
import com.solvalio.pdf.misc.IconLoader;
import com.solvalio.pdf.misc.LocalizedStrings.Strings;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.misc.SystemInfo;
import com.solvalio.pdf.misc.ViewerUtils;
import com.solvalio.pdf.outline.Outline;
import com.solvalio.pdf.outline.OutlineItem;
import com.solvalio.pdf.print.BookmarkButton;
import com.solvalio.pdf.print.BookmarkSeparatorItem;
import com.solvalio.pdf.print.BookmarkTree;
import com.solvalio.pdf.print.PageView;
import com.solvalio.pdf.print.PanelHost;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.viewer.links.OutlineLink;
import com.solvalio.ui.sidebar.OutlinePanel;
import com.solvalio.ui.sidebar.ToolbarHolder;
import com.solvalio.xml.XmlElement;
import com.solvalio.xml.XmlWriter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class BookmarkPanel extends SidebarPanel implements OutlinePanel,
		ActionListener, ComponentListener, MouseListener, KeyListener {

	/**
	 * Shared instance, set through setSharedTree.
	 */
	private static FileOpener sharedTree = null;

	/**
	 * Sets the shared instance.
	 */
	public static void setSharedTree(FileOpener fo) {
		sharedTree = fo;
	}

	/**
	 * Returns the current shared tree. Null if none has been set.
	 */
	public static FileOpener getSharedTree() {
		return sharedTree;
	}

	private static final ImageIcon bookmarkIcon16 = IconLoader.getIcon(
			"bookmark.png", "16x16");
	private static final ImageIcon bookmarkIcon24 = IconLoader.getIcon(
			"bookmark.png", "24x24");
	/**
	 * The renderer chooses between the two highlight icons by editMode: the 24-pixel icon in edit
	 * mode, the 16-pixel one otherwise.
	 */
	private static final ImageIcon highlightIcon16 = IconLoader.getIcon(
			"bookmark_highlight.png", "16x16");
	private static final ImageIcon highlightIcon24 = IconLoader.getIcon(
			"bookmark_highlight.png", "24x24");

	private JScrollPane scrollPane;
	private BookmarkTree tree;
	private ToolbarPanel toolBar;
	private BookmarkButton expandButton;
	private BookmarkButton collapseButton;
	/**
	 * Both commands are set on the toolbar buttons and matched again in actionPerformed, so they
	 * must stay distinct from each other and from the options-menu commands.
	 */
	private String collapseAllCommand = "CollapseAll";
	private String expandAllCommand = "ExpandAll";
	private BookmarkNavigator navigator;
	protected Outline outline;
	protected OptionsButton optionsButton;
	/**
	 * Are we in edit mode currently?
	 */
	protected boolean editMode = false;
	/**
	 * The node that the renderer draws with the highlight icon, matched by identity. Only
	 * updateHighlight sets it, and setDragEnabled(false) clears it.
	 */
	private OutlineNode highlightedItem;
	/**
	 * Gates updateHighlight; it is toggled through setDragEnabled and reported by isDragging, so
	 * "drag" in those names refers to this highlight flag.
	 */
	private boolean highlightEnabled = true;

	/**
	 * actionPerformed matches these two commands with == rather than equals, so an event matches
	 * only if it carries this same String instance, as the menu items built here do.
	 */
	private static final String highlightCommand = "HighlightBookmark"; //$NON-NLS-1$
	private static final String expandCurrentCommand = "ExpandCurrent"; //$NON-NLS-1$

	private JCheckBoxMenuItem highlightMenuItem;

	private JMenuItem expandCurrentMenuItem;

	/**
	 * Active only in edit mode, when setExpanded(true) attaches it to the tree; dragging
	 * vertically scrolls the bookmark list instead of moving nodes.
	 */
	private DragAdapter dragListener = new DragAdapter() {

		private Point dragOrigin;

		@Override
		public void mouseDragged(MouseEvent e) {
			// A drag event with no recorded press is ignored, so a drag that began outside the
			// tree does nothing.
			if (dragOrigin != null) {

				int val = scrollPane.getVerticalScrollBar().getValue();

				// The offset is measured from the press point, and dragOrigin is not moved during
				// the drag: pressing at y=100 and dragging to y=80 adds 20 to the scroll value, so
				// the list scrolls down as the pointer moves up.
				val += (int) (dragOrigin.getY() - e.getY());
				val = Math.max(0, val);
				val = Math.min(scrollPane.getVerticalScrollBar().getMaximum(),
						val);

				scrollPane.getVerticalScrollBar().setValue(val);
			}
		}

		@Override
		public void mousePressed(MouseEvent e) {
			dragOrigin = e.getPoint();
		}
	};

	public BookmarkPanel(BookmarkNavigator navigator, PdfViewerPanel viewer,
			PanelHost host, JPanel sidePanel) {
		super(viewer, host, sidePanel);
		setLayout(new BorderLayout());
		setMinimumSize(new Dimension(0, 0));
		this.navigator = navigator;
		toolBar = new ToolbarPanel();
		// The toolbar order is expand, collapse, a separator, then the options button; the getters
		// create each button and attach this panel as its listener on first call.
		toolBar.getLeftToolBar().add(getFirstButton());
		toolBar.getLeftToolBar().add(getLastButton());
		toolBar.getLeftToolBar().add(
				new BookmarkSeparatorItem(BookmarkSeparatorItem.SEPARATOR));
		toolBar.getLeftToolBar().add(getCloseButton());

		add(toolBar, BorderLayout.PAGE_START);

		scrollPane = new JScrollPane();
		add(scrollPane, BorderLayout.CENTER);

		((OptionsButton) getCloseButton()).getExportTextItem().setActionCommand(
				OptionsButton.EXPORT_TEXT);
		((OptionsButton) getCloseButton()).getExportTextItem().addActionListener(
				this);
		((OptionsButton) getCloseButton()).getExportXmlItem().setActionCommand(
				OptionsButton.EXPORT_XML);
		((OptionsButton) getCloseButton()).getExportXmlItem().addActionListener(
				this);
		((OptionsButton) getCloseButton()).getExpandFirstLevelItem().setActionCommand(
				OptionsButton.EXPAND_FIRST_LEVEL);
		((OptionsButton) getCloseButton()).getExpandFirstLevelItem().addActionListener(
				this);

		// initTree must run after scrollPane exists, because setTree adds the new tree to
		// scrollPane and removes any previous one from it.
		initTree();

		addComponentListener(this);

		// Expanding or collapsing changes which rows are on screen, so the highlight is worked out
		// again after either event.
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

		this.viewer.getScrollPane().getVerticalScrollBar().addAdjustmentListener(
				new AdjustmentListener() {

					@Override
					public void adjustmentValueChanged(AdjustmentEvent e) {
						// Deferred with invokeLater so that the highlight is computed on a later
						// event-queue turn, after the current scroll adjustment has been handled.
						SwingUtilities.invokeLater(new Runnable() {

							@Override
							public void run() {
								updateHighlight();
							}
						});
					}
				});

	}

	/**
	 * Subclasses can override this to install a different BookmarkTree; it runs during
	 * construction, before the listeners below are attached to getTree().
	 */
	protected void initTree() {
		setTree(new BookmarkTree());
	}

	/**
	 * Returns the options button, creating it on first use.
	 * 
	 * @return The options button.
	 */
	@Override
	public JButton getCloseButton() {
		// Created lazily on first call. The constructor casts this result to OptionsButton, so an
		// override that returns another button type would break construction.
		if (optionsButton == null) {
			optionsButton = new OptionsButton(ToolbarPanel.CLOSE_SIZE);
			optionsButton.setToolTipText(Strings.get("Options")); //$NON-NLS-1$
			optionsButton.setIcon(IconLoader.getIcon("equalizer.png", "16x16")); //$NON-NLS-1$
			// Viewer Option: Expand Current Bookmark
			optionsButton.getMenu().addSeparator();
			optionsButton.getMenu().add(getExpandCurrentItem());
			optionsButton.getMenu().add(getHighlightItem());
		}
		return optionsButton;
	}

	/**
	 * Get the toggle button for this sidebar.
	 * 
	 * @return The toggle button.
	 */
	@Override
	public JToggleButton getToggleButton() {
		return buttonGroup.getToggleButton();
	}

	@Override
	protected String getTitle() {
		return "Bookmarks"; //$NON-NLS-1$
	}

	/**
	 * Get the first button.
	 * 
	 * @return The first button.
	 */
	@Override
	public JButton getFirstButton() {
		if (expandButton == null) {
			// Expand Tree
			expandButton = new BookmarkButton(ToolbarPanel.CLOSE_SIZE);
			expandButton.setToolTipText(Strings.get("Expand")); //$NON-NLS-1$
			expandButton.setIcon(IconLoader.getIcon("expand.png", "16x16")); //$NON-NLS-1$
			expandButton.setActionCommand(expandAllCommand);
			expandButton.addActionListener(this);

		}
		return expandButton;
	}

	/**
	 * Get the last button.
	 * 
	 * @return The last button.
	 */
	@Override
	public JButton getLastButton() {
		if (collapseButton == null) {
			// Collapse Tree
			collapseButton = new BookmarkButton(ToolbarPanel.CLOSE_SIZE);
			collapseButton.setToolTipText(Strings.get("Collapse")); //$NON-NLS-1$
			collapseButton.setIcon(IconLoader.getIcon("collapse.png", "16x16")); //$NON-NLS-1$
			collapseButton.setActionCommand(collapseAllCommand);
			collapseButton.addActionListener(this);
		}
		return collapseButton;
	}

	/**
	 * Get the JTree object for this sidebar.
	 * 
	 * @return The JTree object.
	 */
	@Override
	public JTree getTree() {
		return tree;
	}

	/**
	 * After a reset the outline is null, which turns refresh and updateHighlight into no-ops until
	 * setOutline runs again.
	 */
	public void reset() {
		if (tree != null) {
			tree.clear();
		}
		outline = null;
	}

	/**
	 * With no tree there is nothing left to expand, so true is reported.
	 */
	public boolean isExpandedAll() {
		if (tree != null)
			return tree.isExpandedAll();

		return true;
	}

	@Override
	public void componentResized(ComponentEvent e) {
	}

	@Override
	public void componentMoved(ComponentEvent e) {
	}

	@Override
	public void componentShown(ComponentEvent e) {
		// When the panel is shown with nothing selected, the first row is selected so the
		// keyboard, including Enter navigation, has a starting point; an empty tree is left alone.
		if (tree.getSelectionPath() == null) {
			if (tree.getRowCount() > 0) {
				tree.setSelectionRow(0);
			}
		}
	}

	@Override
	public void componentHidden(ComponentEvent e) {
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Each command arrives here: the toolbar buttons, the three export and expand options, and
		// the two menu items built by getExpandCurrentItem and getHighlightItem.
		if (ColorUtil.isEqual(e.getActionCommand(), collapseAllCommand)) {
			collapseAll();
		} else if (ColorUtil.isEqual(e.getActionCommand(), expandAllCommand)) {
			expandAll();
		} else if (e.getActionCommand().equals(OptionsButton.EXPORT_TEXT)) {
			exportText();
		} else if (e.getActionCommand().equals(OptionsButton.EXPORT_XML)) {
			exportXml();
		} else if (e.getActionCommand().equals(OptionsButton.EXPAND_FIRST_LEVEL)) {
			expandFirstLevel();
		} else if (e.getActionCommand() == expandCurrentCommand) {
			refresh();
		} else if (e.getActionCommand() == highlightCommand) {
			// The check box's new state turns highlighting on or off, then the subclass hook is
			// told about it.
			setDragEnabled(getHighlightItem().isSelected());
			onHighlightToggled(getHighlightItem());
		}
	}

	@Override
	public ToolbarHolder getToolbar() {
		return toolBar;
	}

	@Override
	public void expandAll() {
		if (tree != null) {
			tree.expandAll();
		}
	}

	@Override
	public void collapseAll() {
		if (tree != null) {
			tree.collapseAll();
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		Point loc = e.getPoint();
		TreePath foundPath = tree.getPathForLocation(loc.x, loc.y);
		// Right-button clicks are ignored entirely, even over a node, and never navigate.
		if ((e.getModifiers() & InputEvent.BUTTON3_MASK) == InputEvent.BUTTON3_MASK) {
			return;
		}
		if (foundPath != null) {
			// Navigation happens only when exactly one path is selected, so a click that extends a
			// multiple selection does not move the viewer.
			if (tree.getSelectionPaths() != null
					&& tree.getSelectionPaths().length == 1) {
				OutlineNode selectedNode = (OutlineNode) foundPath.getLastPathComponent();
				navigator.navigateTo(selectedNode);
				updateHighlight();
			}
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


	/**
	 * outline must not be null while the model is a DefaultTreeModel, since its root is read
	 * directly. The field is assigned first because updateEditable reads it.
	 */
	public void setOutline(Outline outline) {
		this.outline = outline;
		if (tree.getModel() instanceof DefaultTreeModel) {
			((DefaultTreeModel) tree.getModel()).setRoot(outline.getRoot());
		}
		updateEditable();
		// Runs after the root is set, so that expansion flags stored on the new nodes are applied
		// to the new model.
		expandTree();
	}

	@Override
	public void refresh() {
		if (outline != null) {
			OutlineNode bm = findVisibleBookmark(false);
			if (bm == null) {// Without a visible match, search backwards from the page
					// before the current one
				int topPageIndex = viewer.getCurrentPage() - 1;
				JComponent comp;
				// Walks backwards page by page until a match is found or getPage returns null;
				// with current page 5 it tries pages 4, 3, 2 and so on.
				while (bm == null && (comp = viewer.getPage(topPageIndex)) != null) {
					bm = findBookmark(((PageView) comp).getOutlineItem(), false);
					topPageIndex--;
				}
			}
			// A match at the top level has no parent node to expand, but it is still selected
			// and scrolled to.
			if (bm != null) {
				if (bm.getParentNode() != null) {
					tree.expand(bm.getParentNode());
				}
				// This cast requires every OutlineNode found in the tree to be a BookmarkTreeNode.
				TreePath tp = new TreePath(((BookmarkTreeNode) bm).getNodePath());
				tree.setSelectionPath(tp);
				tree.scrollPathToVisible(tp);
			}
		}
	}

	private void updateHighlight() {
		if (highlightEnabled && outline != null) {
			OutlineNode visibleNode = findVisibleBookmark(false);
			// Nodes are compared by identity, and the tree repaints only when the highlighted node
			// actually changes, which keeps frequent scroll events cheap.
			if (visibleNode != highlightedItem) {
				highlightedItem = visibleNode;
				getTree().repaint();
			}
		}
	}

	/**
	 * Returns the bookmark for the pages visible around the current page.
	 */
	private OutlineNode findVisibleBookmark(boolean expanded) {
		// The visible rectangle is in the viewer's view coordinates, the same space as the page
		// components' bounds, so the two can be tested for intersection directly.
		Rectangle visibleRect = viewer.getScrollPane().getViewport().getViewRect();

		// Check the current page first, then the neighbouring page nearest to
		// the centre of the view, then the other neighbouring page.
		JComponent comps[] = new JComponent[3];
		JComponent curComp = viewer.getPage(viewer.getCurrentPage());
		if (curComp != null) {
			comps[0] = curComp;
			Rectangle curBounds = curComp.getBounds();
			// For example, a view at y=0 with height 800 has its centre at 400; a current page at
			// y=200 with height 1000 has its centre at 700; 400 is at or above 700, so the
			// previous page is tried before the next.
			if (visibleRect.y + visibleRect.height / 2 <= curBounds.y
					+ curBounds.height / 2) {
				// Get previous page
				comps[1] = viewer.getPage(viewer.getCurrentPage() - 1);
				comps[2] = viewer.getPage(viewer.getCurrentPage() + 1);
			} else {
				comps[1] = viewer.getPage(viewer.getCurrentPage() + 1);
				comps[2] = viewer.getPage(viewer.getCurrentPage() - 1);
			}
		} else {
			return null;
		}

		OutlineNode visibleBookmark = null;
		// Only pages that intersect the view are searched, and the first page that yields a
		// bookmark wins.
		for (int i = 0; i < comps.length && visibleBookmark == null; i++) {
			if (comps[i] != null && visibleRect.intersects(comps[i].getBounds())) {
				visibleBookmark = findBookmark(((PageView) comps[i]).getOutlineItem(),
						expanded);
			}
		}

		return visibleBookmark;

	}

	private OutlineNode findBookmark(OutlineItem topPageItem, boolean expanded) {
		OutlineNode bm;
		if (outline == null || outline.getRoot() == null)
			return null;

		// The outline tree is searched from the root on every call, so the cost grows with the
		// number of bookmarks.
		bm = searchBookmark(topPageItem, outline.getRoot());
		if (bm == null)
			return null;

		// Walk up until the node's parent is expanded, so the node is visible
		if (expanded) {
			// For example, if a match three levels deep has a collapsed parent but an expanded
			// grandparent, the result moves up to the parent, the deepest node still showing as a
			// row.
			while (bm.getParentNode() != null
					&& !getTree().isExpanded(new TreePath(((BookmarkTreeNode) bm.getParentNode()).getNodePath()))) {
				bm = bm.getParentNode();
			}
		}
		return bm;
	}

	private OutlineNode searchBookmark(OutlineItem item, OutlineNode node) {
		// Check all the links for this tree node
		Vector links = node.getLinks();
		if (links != null) {
			for (int j = 0; j < links.size(); j++) {
				// Links are matched by identity against the page's outline item, not by equals,
				// and links of other types are skipped.
				if (links.get(j) instanceof OutlineLink
						&& ((OutlineLink) links.get(j)).getOutlineItem() == item) {
					return node;
				}
			}
		}

		// Depth-first pre-order: a node's own links are checked before its children, so the first
		// match in document order is returned.
		for (int i = 0; i < node.getChildCount(); i++) {
			OutlineNode resultNode = searchBookmark(item, node.getChildNodeAt(i));
			if (resultNode != null) {
				return resultNode;
			}
		}

		return null;

	}

	/**
	 * Updates the tree based on whether the current outline is editable.
	 */
	public void updateEditable() {
		boolean canEdit = ViewerUtils.isEditable(outline);
		tree.setEditable(canEdit);
		// Drag-and-drop is allowed only for an editable outline outside edit mode; in edit mode a
		// drag scrolls the list instead.
		tree.setDragEnabled(canEdit && !editMode);
	}

	/**
	 * Expands the tree nodes that are marked as expanded.
	 */
	private void expandTree() {
		if (tree != null) {
			Object rootObj = tree.getModel().getRoot();
			if (rootObj instanceof BookmarkTreeNode) {
				BookmarkTreeNode root = (BookmarkTreeNode) rootObj;
				expandNode(root);
			}
		}
	}

	/**
	 * Expands a node marked as expanded, then its children.
	 */
	private void expandNode(BookmarkTreeNode node) {
		// Recursion stops at a node not marked expanded, so flagged descendants of a collapsed
		// node stay closed.
		if (node.isExpanded()) {
			tree.expand(node);
			for (int i = 0; i < node.getChildCount(); i++) {
				expandNode((BookmarkTreeNode) node.getChildNode(i));
			}
		}
	}

	protected void setTree(BookmarkTree tree) {
		// The old tree is taken out of the scroll pane before the new one is configured and added.
		if (this.tree != null) {
			scrollPane.remove(this.tree);
		}
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		tree.setEmptyText(Strings.get("NoBookmarks"));
		tree.setCellRenderer(new BookmarkCellRenderer());
		// Mouse and key events on the tree reach this panel for click and Enter navigation.
		tree.addMouseListener(this);
		tree.addKeyListener(this);
		scrollPane.add(tree);
		scrollPane.setViewportView(tree);

		this.tree = tree;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// Enter navigates to the selected bookmark.
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			TreePath foundPath = tree.getSelectionPath();
			if (foundPath != null) {
				// Same rule as mouseClicked: Enter navigates only when exactly one path is
				// selected.
				if (tree.getSelectionPaths() != null
						&& tree.getSelectionPaths().length == 1) {
					OutlineNode selectedNode = (OutlineNode) foundPath.getLastPathComponent();
					navigator.navigateTo(selectedNode);
					updateHighlight();
				}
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
	public void setShowIcons(boolean show) {
		if (tree != null) {
			if (show == true) {
				// The renderer sets a tooltip on every row, but the tooltips show only while the
				// tree is registered with the shared ToolTipManager.
				ToolTipManager.sharedInstance().registerComponent(tree);
			} else {
				ToolTipManager.sharedInstance().unregisterComponent(tree);
			}
		}
	}

	private void expandFirstLevel() {
		if (!checkDocumentOpen())
			return;

		// In edit mode, edit mode is left before the level-1 expansion and restored afterwards, so
		// the expansion runs with the normal renderer settings and drag listeners.
		if (editMode) {
			setExpanded(false);
			tree.expandLevel(1);
			setExpanded(true);
		}
		else {
			tree.expandLevel(1);
		}
	}
	
	private void exportXml() {
		if (!checkDocumentOpen())
			return;

		String pdf = FileDialogs.documentBaseName(viewer.getDocument());
		String suggestedFile = pdf + " Bookmarks.xml"; //$NON-NLS-1$

		File file = FileDialogs.chooseFile(viewer, suggestedFile, true, FileDialogs.FILE_FILTER, new String[] { "xml" }, "xml"); //$NON-NLS-1$
		// A null file means the dialog was cancelled, so nothing is written.
		if (file == null) {
			return;
		}

		try {
			BookmarkTreeNode root = (BookmarkTreeNode) tree.getModel().getRoot();
			// The output file is opened only when a root exists, so an empty tree creates no file.
			if (root != null) {
				XmlElement rootElement = new XmlElement("bookmarks"); //$NON-NLS-1$
				writeXmlNode(root, rootElement);
				FileOutputStream outputStream = new FileOutputStream(file);
				try {
					new XmlWriter(outputStream).write(rootElement, true);
				} finally {
					outputStream.close();
				}
			}
		} catch (IOException ex) {
			// Viewer Message: Bookmark Export Failed
			viewer.showError(Strings.get("BookmarkExportError"), ex); //$NON-NLS-1$
		}
	}

	private void writeXmlNode(BookmarkTreeNode treeNode, XmlElement xElem) {
		// The root itself is not written; its children become the direct children of the bookmarks
		// element, and each deeper level nests inside its parent's element.
		Vector children = treeNode.getChildren();
		for (int i = 0; i < children.size(); i++) {
			BookmarkTreeNode childNode = (BookmarkTreeNode) children.get(i);

			XmlElement childElem = childNode.toXmlNode();
			xElem.addChild(childElem);

			if (childNode.getChildCount() > 0)
				writeXmlNode(childNode, childElem);
		}
	}

	private void exportText() {
		if (!checkDocumentOpen())
			return;

		String pdf = FileDialogs.documentBaseName(viewer.getDocument());
		String suggestedFile = pdf + " Bookmarks.txt"; //$NON-NLS-1$

		File file = FileDialogs.chooseFile(viewer, suggestedFile, true, FileDialogs.FILE_FILTER, new String[] { "txt" }, "txt"); //$NON-NLS-1$
		if (file == null) {
			return;
		}

		try {
			// The writer opens the file before the root is checked, so an empty tree still creates
			// or truncates the file, leaving it empty. FileWriter uses the platform's default
			// character encoding.
			FileWriter writer = new FileWriter(file);
			try {
				BookmarkTreeNode root = (BookmarkTreeNode) tree.getModel().getRoot();
				if (root != null) {
					Vector children = root.getChildren();
					for (int i = 0; i < children.size(); i++) {
						BookmarkTreeNode child = (BookmarkTreeNode) children.get(i);
						writeTextNode(child, "", writer); //$NON-NLS-1$
					}
				}
				writer.flush();
			} finally {
				writer.close();
			}
		} catch (IOException ex) {
			// Viewer Message: Bookmark Export Failed
			viewer.showError(Strings.get("BookmarkExportError"), ex); //$NON-NLS-1$
		}
	}

	private void writeTextNode(BookmarkTreeNode treeNode, String indent,
			FileWriter writer) throws IOException {
		// Each level adds one tab and every line ends in CRLF: a top-level "A" with a child "B"
		// gives "A\r\n\tB\r\n".
		writer.write(indent + treeNode.getText() + "\r\n"); //$NON-NLS-1$

		Vector children = treeNode.getChildren();
		for (int i = 0; i < children.size(); i++) {
			BookmarkTreeNode child = (BookmarkTreeNode) children.get(i);
			writeTextNode(child, indent + '\t', writer);
		}
	}

	@Override
	public void setExpanded(boolean state) {
		if (tree != null) {
			if (state) {
				// Doubles as the edit-mode switch: true attaches the drag-to-scroll listener,
				// false detaches it.
				tree.addMouseListener(dragListener);
				tree.addMouseMotionListener(dragListener);
			} else {
				tree.removeMouseListener(dragListener);
				tree.removeMouseMotionListener(dragListener);
			}
			// Drag-and-drop is on only outside edit mode and only for an editable outline,
			// matching updateEditable.
			tree.setDragEnabled(!state && ViewerUtils.isEditable(outline));
			if (tree.getCellRenderer() instanceof BookmarkCellRenderer) {
				boolean showTree = false;
				// When the renderer has no font and the font fix applies, an empty model is
				// briefly given a placeholder root so that updateUI has a row to measure; the
				// placeholder is removed again after the tree font is set below.
				if (((BookmarkCellRenderer) tree.getCellRenderer()).getFont() == null) {
					showTree = SystemInfo.requiresFontFix() && tree.getModel().getRoot() == null;
					if (showTree && tree.getModel() instanceof DefaultTreeModel) {
						((DefaultTreeModel) tree.getModel()).setRoot(new DefaultMutableTreeNode());
					}
					tree.updateUI();
				}
				((BookmarkCellRenderer) tree.getCellRenderer()).setEditMode(state);
				// After changing the cell renderer, reset the row height so the
				// tree recalculates its row heights.
				tree.setRowHeight(0);
				tree.updateUI();
				// Only on systems that need the font fix is the tree font taken from the renderer,
				// and only there is the placeholder root removed.
				if (SystemInfo.requiresFontFix()) {
					// Set the tree font explicitly from the renderer.
					tree.setFont(((BookmarkCellRenderer) tree.getCellRenderer()).getCellFont(state));
					if (showTree && tree.getModel() instanceof DefaultTreeModel) {
						((DefaultTreeModel) tree.getModel()).setRoot(null);
					}
				}
				
				// Both hooks run before the editMode field is updated, so inside them the field
				// still holds the old mode while onEditChanged receives the new one.
				onBeforeEditChange();
				onEditChanged(state);
			}
			tree.repaint();
		}
		// Assigned last, so it changes even when there is no tree.
		editMode = state;
	}

	protected void onBeforeEditChange() {

	}

	protected void onEditChanged(boolean editMode) {

	}

	@Override
	public void setDragEnabled(boolean dragEnabled) {
		// Enabling recomputes the highlight at once; disabling clears the node so that no
		// highlight icon is drawn on the next repaint.
		highlightEnabled = dragEnabled;
		if (dragEnabled) {
			updateHighlight();
		} else {
			highlightedItem = null;
		}
		tree.repaint();
	}

	@Override
	public boolean isDragging() {
		return highlightEnabled;
	}


	private class BookmarkCellRenderer extends TreeCellRendererBase {

		/**
		 * All three node states share the 16-pixel bookmark icon; only the highlighted node gets a
		 * different icon.
		 */
		BookmarkCellRenderer() {
			super(bookmarkIcon16, bookmarkIcon24);
			setLeafIcon(bookmarkIcon16);
			setOpenIcon(bookmarkIcon16);
			setClosedIcon(bookmarkIcon16);
		}

		@Override
		public Component getTreeCellRendererComponent(JTree theTree, Object node, boolean selected,
				boolean expanded, boolean leaf, int row, boolean hasFocus) {
			Component com = super.getTreeCellRendererComponent(theTree, node, selected, expanded,
					leaf, row, hasFocus);

			if (node instanceof BookmarkTreeNode) {
				// The node's own colour is skipped for selected rows, so selected text keeps the
				// look's selection colour.
				if (((BookmarkTreeNode) node).getColor() != null && !selected) {
					com.setForeground(((BookmarkTreeNode) node).getColor());
				}
				// Matched by identity with the node chosen by updateHighlight; the icon size
				// follows the current edit mode.
				if (node == highlightedItem) {
					if (editMode) {
						((JLabel) com).setIcon(highlightIcon24);
					} else {
						((JLabel) com).setIcon(highlightIcon16);
					}
				}

				// Node text is wrapped in HTML only when a style is set or the title already looks
				// like HTML; a plain title with style 0 keeps the default label text.
				if (((BookmarkTreeNode) node).getStyle() != 0 || BasicHTML.isHTMLString(node.toString())) {
					String html = "<html>"; //$NON-NLS-1$
					// The title is escaped before being wrapped in HTML, so markup characters in a
					// bookmark title show as text. Style 1 is italic, 2 is bold, and 3 is bold
					// italic; a plain title that starts with <html> is escaped the same way.
					String title = TextUtils.escapeHtml(node.toString());
					// Style values other than 1, 2 and 3, such as 4, take the final branch: the
					// escaped title is wrapped in HTML with no font markup.
					if (((BookmarkTreeNode) node).getStyle() == 1)
						html += "<i>" + title + "</i></html>"; //$NON-NLS-1$
					else if (((BookmarkTreeNode) node).getStyle() == 2)
						html += "<b>" + title + "</b></html>"; //$NON-NLS-1$
					else if (((BookmarkTreeNode) node).getStyle() == 3)
						html += "<b><i>" + title + "</i></b></html>"; //$NON-NLS-1$
					else
						html += title + "</html>"; //$NON-NLS-1$

					if (com instanceof JLabel)
						((JLabel) com).setText(html);
				}
				if (com instanceof JLabel) {
					String txt = node.toString();
					// Tooltip text longer than 60 characters, or starting with <html>, is escaped and
					// prefixed with html.
					if (txt != null && (txt.length() > 60 || BasicHTML.isHTMLString(txt))) {
						// For example, a 61-character plain title becomes "<html>" followed by its
						// escaped text, while a 60-character one is used unchanged.
						txt = "<html>" + TextUtils.escapeHtml(txt); //$NON-NLS-1$
					}
					((JLabel) com).setToolTipText(txt);
				}
			}
			return com;
		}
	}

	public JCheckBoxMenuItem getHighlightItem() {
		if (highlightMenuItem == null) {
			// Viewer Option: Highlight Current Bookmark
			highlightMenuItem = new JCheckBoxMenuItem(Strings.get("HighlightCurrentBookmark")); //$NON-NLS-1$
			// The initial tick comes from isDragging, which is true by default, so highlighting
			// starts enabled.
			highlightMenuItem.setSelected(isDragging());
			highlightMenuItem.addActionListener(this);
			highlightMenuItem.setActionCommand(highlightCommand);
		}
		return highlightMenuItem;
	}

	protected JMenuItem getExpandCurrentItem() {
		if (expandCurrentMenuItem == null) {
			// Viewer Option: Expand Current Bookmark
			expandCurrentMenuItem = new JMenuItem(Strings.get("ExpandCurrentBookmark")); //$NON-NLS-1$
			expandCurrentMenuItem.addActionListener(this);
			expandCurrentMenuItem.setActionCommand(expandCurrentCommand);
		}
		return expandCurrentMenuItem;
	}

	/**
	 * Empty hook called from actionPerformed after the highlight option is toggled; subclasses can
	 * use it, for example to save the setting.
	 */
	public void onHighlightToggled(JCheckBoxMenuItem menuItem) {

	}

}
