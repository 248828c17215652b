/*
 * Shows the pages of the open PDF document as a tree in a dockable side panel, and parses a page's
 * content into item nodes only when that page node is first expanded. setDocument stores the
 * reader and clears the model, and activating the pane through setActive and loadTree builds a
 * root with one node per page. Expanding a page runs the content parser, and addContentNodes nests
 * marked-content sections as container nodes. Selecting nodes highlights their bounds on the page
 * views, the popup menus reorder or edit items, and document events either rebuild the tree or
 * drop a page's children so they are parsed again.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.editing.ContentEditor;
import com.solvalio.editing.EditingViewer;
import com.solvalio.logging.Logger;
import com.solvalio.notes.DocumentFrame;
import com.solvalio.icons.ContainerIcon;
import com.solvalio.notes.resources.Messages;
import com.solvalio.document.OcrDocument;
import com.solvalio.document.OcrUtils;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.ocr.edit.content.ContentItem;
import com.solvalio.ocr.edit.content.ContentObject;
import com.solvalio.ocr.edit.content.ContentParser;
import com.solvalio.ocr.edit.content.DocumentPanelListener;
import com.solvalio.ocr.edit.content.FormData;
import com.solvalio.ocr.edit.content.ImageData;
import com.solvalio.ocr.edit.content.ItemChangeListener;
import com.solvalio.ocr.edit.content.PathData;
import com.solvalio.ocr.edit.content.ShadingData;
import com.solvalio.ocr.edit.content.TextRun;
import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.IDocumentListener;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.content.operators.PdfMarkedContentBegin;
import com.solvalio.pdf.content.operators.PdfMarkedContentEnd;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.ui.SidePanel;
import com.solvalio.pdfStudio.icons.LayersIcon;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.UsageStats;
import com.solvalio.properties.dialogs.ImageActions;
import com.solvalio.properties.dialogs.ItemActions;
import com.solvalio.properties.dialogs.PathActions;
import com.solvalio.properties.dialogs.ShadingActions;
import com.solvalio.properties.dialogs.TextActions;
import com.solvalio.viewer.toolbar.Viewer;
import com.solvalio.mb.icons.ItemTypeIcon;
import com.solvalio.mb.icons.ToolbarIcon;
import com.solvalio.viewer.sidepanel.base.DockablePanel;
import com.solvalio.viewer.panels.side.BaseTreeCellRenderer;
import com.solvalio.viewer.state.ViewerState;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Shape;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * 
 * Side panel view that shows the content items of each page as a tree.
 *
 */
public class ContentTreeView extends DockablePanel implements ItemChangeListener, DocumentPanelListener, TreeSelectionListener, IDocumentListener, TreeExpansionListener {

	/**
	 * Created on first use by getTree, so other code reaches it through that method.
	 */
	private JTree tree;
	private PdfDocumentReader document;
	/**
	 * Set only by loadTree after a successful build, and reset by setDocument so that the next
	 * activation builds the tree again.
	 */
	private boolean treeBuilt = false;

	/**
	 * Popup menu for content item nodes: the four reorder actions and Properties.
	 */
	private JPopupMenu contextMenu;
	private JMenuItem bringForwardItem;
	private JMenuItem bringToFrontItem;
	private JMenuItem sendBackwardsItem;
	private JMenuItem sendToBackItem;
	private JMenuItem propertiesItem;

	/**
	 * Popup menu for page nodes, with Expand and Collapse.
	 */
	private JPopupMenu pageMenu;
	private JMenuItem expandItem;
	private JMenuItem collapseItem;

	public ContentTreeView(Viewer viewer, SidePanel sidePanel, JPanel sideToolbarPanel) {
		super(viewer, sidePanel, sideToolbarPanel);
		// listed in the side panel under its name, which expand selects
		setName(LabelBundle.lookup.getString("Content")); //$NON-NLS-1$
		sidePanel.addPane(getName(), this);

		// The tree is built lazily here, with an empty model until a document is loaded.
		JScrollPane spContent = new JScrollPane(getTree());
		spContent.setBorder(BorderFactory.createEmptyBorder());

		add(spContent, BorderLayout.CENTER);

		getTree().addTreeSelectionListener(this);
		// With single selection, each selection-based method works on at most one path.
		getTree().getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

		// A double-click on a row opens the editor for that item, and getPathForLocation returns
		// null on empty space, so such clicks are ignored.
		getTree().addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent me) {
				if (me.getClickCount() == 2) {
					TreePath treePath = getTree().getPathForLocation((int) me.getPoint().getX(), (int) me.getPoint().getY());
					if (treePath != null) {
						Object selected = treePath.getLastPathComponent();
						editSelected(selected);
					}
				}
			}

		});

		// When another side pane is chosen, the page highlights painted by this view are removed.
		sidePanel.addPropertyChangeListener("paneselected", (evt) -> {
			clearHighlights();
		});

		// Popups are checked on both press and release because Swing reports isPopupTrigger on
		// different events on different platforms.
		getTree().addMouseListener(new MouseAdapter() {

			@Override
			public void mouseReleased(MouseEvent me) {
				handlePopup(me);
			}

			@Override
			public void mousePressed(MouseEvent me) {
				handlePopup(me);
			}

		});

		addMenuListeners();
	}

	private void addMenuListeners() {
		// Each reorder action follows the same steps: count the use, find the page of the first
		// selected item, stop when that index is -1, act on page view pi + 1 (views are numbered
		// from 1) and repaint its overlay.
		getBringToFrontItem().addActionListener((event) -> {

				UsageStats.reorderCount++;

				int pi = selectedPageIndex();
				if (pi < 0)
					return;

				PageView pv = (PageView) viewer.getPageView(pi + 1);

				ContentEditor.forDocument((EditingViewer) viewer).bringToFront(selectedItems(), pv);

				pv.refreshOverlay();

		});

		getSendToBackItem().addActionListener((event) -> {

				// Only expandNode throws PDFException here, and it is logged.
				try {
					UsageStats.reorderCount++;

					int pi = selectedPageIndex();
					if (pi < 0)
						return;

					PageView pv = (PageView) viewer.getPageView(pi + 1);

					ContentEditor.forDocument((EditingViewer) viewer).sendToBack(selectedItems(), pv);

					// Parses page pi while its node has no children and appends its nodes under the
					// page node. The root's child at pi is that page, since pages are added in index order.
					DefaultMutableTreeNode pageNode = (DefaultMutableTreeNode) ((DefaultMutableTreeNode) getTree().getModel().getRoot()).getChildAt(pi);
					if (pageNode.getChildCount() == 0)
						expandNode(pageNode);

					pv.refreshOverlay();
				} catch (PDFException e) {
					Logger.error(e);
				}
		});

		getBringForwardItem().addActionListener((event) -> {

				UsageStats.reorderCount++;

				int pi = selectedPageIndex();
				if (pi < 0)
					return;

				PageView pv = (PageView) viewer.getPageView(pi + 1);

				ContentEditor.forDocument((EditingViewer) viewer).bringForward(selectedItems(), pv);

				pv.refreshOverlay();

		});

		getSendBackwardsItem().addActionListener((event) -> {

				UsageStats.reorderCount++;

				int pi = selectedPageIndex();
				if (pi < 0)
					return;

				PageView pv = (PageView) viewer.getPageView(pi + 1);

				ContentEditor.forDocument((EditingViewer) viewer).sendBackwards(selectedItems(), pv);

				pv.refreshOverlay();

		});

		// Expand parses the page if it has no children yet, then expands the page row and the rows
		// below it.
		getExpandItem().addActionListener((event) -> {

				try {
					// The selection path is set because handlePopup selects the clicked row before
					// it shows this menu.
					Object obj = getTree().getSelectionPath().getLastPathComponent();

					if (obj instanceof DefaultMutableTreeNode) {
						if (((DefaultMutableTreeNode) obj).getChildCount() == 0) {
							expandNode((DefaultMutableTreeNode) obj);
						}
					}

					int[] rows = getTree().getSelectionRows();
					if (rows != null && rows.length > 0) {
						// Counts the node itself plus all of its descendants in the model; for a
						// page with one path and one form holding three items, this gives 1 + 1 +
						// (1 + 3) = 6.
						int existingVisibleRowCount = countVisibleNodes(getTree().getModel(), getTree().getSelectionPath().getLastPathComponent());
						expandRows(rows[0], existingVisibleRowCount);
					}
				} catch (PDFException e) {
					Logger.error(e);
				}
		});

		// Collapse walks the same row range from the bottom up, since collapsing a lower row
		// leaves the indices of the rows above unchanged.
		getCollapseItem().addActionListener((event) -> {

				int[] rows = getTree().getSelectionRows();
				if (rows != null && rows.length > 0) {
					int existingVisibleRowCount = countVisibleNodes(getTree().getModel(), getTree().getSelectionPath().getLastPathComponent());
					collapseRows(rows[0], existingVisibleRowCount);
				}
		});

		getPropertiesItem().addActionListener((event) -> {

				editSelected(getTree().getSelectionPath().getLastPathComponent());
		});

	}

	/**
	 * Returns the ContentItem user objects of the selected paths, skipping page, document and
	 * container nodes; the list is empty when nothing is selected.
	 */
	private List<ContentItem> selectedItems() {
		List<ContentItem> items = new Vector<ContentItem>();

		TreePath[] sel = getTree().getSelectionPaths();
		if (sel == null)
			return items;

		for (TreePath tp : sel) {
			if (tp.getLastPathComponent() instanceof DefaultMutableTreeNode) {
				if (((DefaultMutableTreeNode) tp.getLastPathComponent()).getUserObject() instanceof ContentItem) {
					items.add((ContentItem) ((DefaultMutableTreeNode) tp.getLastPathComponent()).getUserObject());
				}
			}
		}

		return items;
	}

	@Override
	public void setDocument(IPDFDocument document) {
		// The reader is cast to PdfDocumentReader, so other IPDFDocument types cause a
		// ClassCastException; clearing the model and the flag makes the next setActive(true) build
		// a new tree.
		this.document = (PdfDocumentReader) document;
		getTree().setModel(null);
		treeBuilt = false;
		// Registers for documentChanged; closeDocument removes this listener.
		this.document.addDocumentListener(this);
	}

	/**
	 * Builds the page tree once per document; on any Throwable the error is logged and treeBuilt
	 * stays false, so the next activation tries again.
	 */
	private synchronized void loadTree() {
		if (document != null && !treeBuilt) {
			try {
				buildTree();
				treeBuilt = true;
			} catch (Throwable e) {
				Logger.error(e);
			}
		}
	}

	@Override
	public void setActive(boolean active) {
		super.setActive(active);
		if (active) {
			// a pane made on demand, while the open document was not given to it, shows that document
			if (document == null && viewer.getDocument() != null)
				setDocument(viewer.getDocument());
			loadTree();
		}
	}

	/**
	 * Replaces the model with a fresh tree, dropping every parsed page; documentChanged calls this
	 * directly and does not touch treeBuilt.
	 */
	private void buildTree() throws PDFException {
		if (document != null) {
			// The root is labelled with the name of the document's data source.
			DefaultMutableTreeNode root = new DocumentNode(document.getDataSource().getName());
			for (int i = 0; i < document.getPageCount(); i++) {
				// Each page node holds its zero-based index as an Integer, and its label adds one,
				// so index 0 shows as "Page 1".
				root.add(new DefaultMutableTreeNode(i) {

					@Override
					public String toString() {
						return Localizer.AnnotationStrings.getString("Page") + " " + ((int) (Integer) getUserObject() + 1);
					}

				});
			}

			DefaultTreeModel model = new DefaultTreeModel(root);
			// With asksAllowsChildren, the leaf icon follows allowsChildren, so unparsed page
			// nodes still show an expand handle while item leaves (set to false below) do not.
			model.setAsksAllowsChildren(true);
			getTree().setModel(model);
		}
	}

	/**
	 * Only page nodes, which hold an Integer, are parsed; any other node is left unchanged.
	 */
	private void expandNode(DefaultMutableTreeNode root) throws PDFException {
		if (document == null)
			return;

		if (root.getUserObject() instanceof Integer) {
			OcrDocument docPage = (OcrDocument) document.getPage((Integer) root.getUserObject());

			ContentParser parser = new ContentParser(docPage, this);
			// The parsed list mixes marked-content begin and end operators with content items, in
			// stream order.
			List<?> conts = parser.parse(docPage.getContents());
			addContentNodes(root, conts);
		}
	}

	/**
	 * The variable root holds the current parent, and the stack holds the parents to return to at
	 * each end operator; for example, Begin A, item1, End, item2 gives Container <A> holding
	 * item1, with item2 after it under the page.
	 */
	private void addContentNodes(DefaultMutableTreeNode root, List<?> contents) {
		Deque<DefaultMutableTreeNode> stack = new ArrayDeque<DefaultMutableTreeNode>();

		for (Object conto : contents) {
			if (conto instanceof PdfMarkedContentBegin) {
				// The current parent is pushed even for the tag that gets no container, so its
				// matching end pops back to the same parent.
				stack.push(root);
				if ("WI5dtTmiNf".equals(((PdfMarkedContentBegin) conto).getTag())) {
					continue;
				}
				root = new ContainerNode(((PdfMarkedContentBegin) conto).getTag());
				((DefaultTreeModel) getTree().getModel()).insertNodeInto(root, stack.peek(), stack.peek().getChildCount());
			} else if (conto instanceof PdfMarkedContentEnd) {
				// An end with no matching begin moves up one level and logs a warning instead of
				// popping.
				if (stack.size() > 0) {
					root = stack.pop();
				} else {
					root = (DefaultMutableTreeNode) root.getParent();
					Logger.warn("MC nesting appears to be invalid in this content stream");
				}
			} else if (conto instanceof ContentItem) {
				DefaultMutableTreeNode leaf = new DefaultMutableTreeNode(conto);
				((DefaultTreeModel) getTree().getModel()).insertNodeInto(leaf, root, root.getChildCount());
				((ContentItem) conto).addItemListener(this);
				if (conto instanceof FormData) {
					// A form's children are added under its own leaf with a new stack; other items
					// are marked as unable to hold children.
					addContentNodes(leaf, ((FormData) conto).getChildren());
				} else {
					leaf.setAllowsChildren(false);
				}
			}
		}
	}

	private void highlightSelection() {
		// Earlier highlights are cleared first, so only the current selection is shown.
		clearHighlights();

		TreePath[] sels = getTree().getSelectionPaths();
		if (sels == null || sels.length <= 0)
			return;

		// A single selected page node goes to that page and highlights the bounding box of its
		// direct item children; items inside containers are not included.
		if (sels.length == 1 && ((DefaultMutableTreeNode) sels[0].getLastPathComponent()).getUserObject() instanceof Integer) {
			DefaultMutableTreeNode page = ((DefaultMutableTreeNode) sels[0].getLastPathComponent());
			int pageIndex = (Integer) ((DefaultMutableTreeNode) sels[0].getLastPathComponent()).getUserObject();
			viewer.gotoPage(pageIndex + 1);

			GeneralPath gp = new GeneralPath();
			for (Enumeration<?> path = page.children(); path.hasMoreElements();) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.nextElement();
				if (node.getUserObject() instanceof ContentItem) {
					Rectangle2D bounds = ((ContentItem) node.getUserObject()).getBounds();
					// Items with no bounds or with zero width or height are left out of the union.
					if (bounds == null || bounds.getWidth() == 0 || bounds.getHeight() == 0)
						continue;
					gp.append(bounds, false);
				}
			}
			PageView pv = (PageView) viewer.getPageView(pageIndex + 1);
			pv.setHighlight(gp.getBounds());
			pv.refreshOverlay();

		} else {

			// Otherwise the bounds are grouped by page: items use their own bounds, and containers
			// use the union of their contents.
			Map<Integer, GeneralPath> pagesToPath = new Hashtable<Integer, GeneralPath>();

			for (TreePath sel : sels) {

				DefaultMutableTreeNode node = (DefaultMutableTreeNode) sel.getLastPathComponent();

				int pageIndex = pageIndexOf(node);

				Rectangle2D bounds = null;
				if (node.getUserObject() instanceof ContentItem) {
					bounds = ((ContentItem) node.getUserObject()).getBounds();
				} else if (node instanceof ContainerNode) {
					bounds = computeBounds((ContainerNode) node, null);
				}

				if (bounds != null && (bounds.getWidth() == 0 || bounds.getHeight() == 0))
					continue;

				// Nodes without a page (index -1, such as the document root) or without bounds are
				// skipped.
				if (pageIndex >= 0 && bounds != null) {

					GeneralPath gp = pagesToPath.get(pageIndex);
					if (gp == null) {
						gp = new GeneralPath();
						pagesToPath.put(pageIndex, gp);
					}

					gp.append(bounds, false);
				}
			}

			boolean scrollToHighlight = true;
			// Hashtable key order is not specified, so which page gets scrolled into view is
			// whichever key comes first.
			for (Integer sel : pagesToPath.keySet()) {
				PageView pv = (PageView) viewer.getPageView(sel + 1);
				Shape highlight = pagesToPath.get(sel);

				// Moves the shape by minus the page's display x and plus its display y before it
				// is used as the highlight.
				AffineTransform at = AffineTransform.getTranslateInstance(-pv.getPage().getDisplayX(), pv.getPage().getDisplayY());
				Shape transShape = at.createTransformedShape(highlight);

				pv.setHighlight(transShape);
				pv.refreshOverlay();

				if (scrollToHighlight) {
					DocumentFrame df = (DocumentFrame) viewer;
					ViewerState vs = df.getState();
					// The viewer state is activated on the page first if it is not active yet,
					// then the transformed bounds are scrolled into view.
					if (!vs.isActive()) {
						vs.activate(viewer, sel);
					}
					pv.scrollRectToVisible(pv.getTransform().createTransformedShape(transShape.getBounds()).getBounds());

					scrollToHighlight = false;
				}
			}
		}

	}

	/**
	 * Returns the union of the given bounds with the bounds of all items inside the container.
	 */
	private Rectangle2D computeBounds(ContainerNode cn, Rectangle2D bounds) {

		// Nested containers get the running bounds and return a union that already includes them,
		// so the second union adds nothing new; with items at (0,0,10,10) and (20,0,5,5), the
		// result is (0,0,25,10), and it is null when there are no items.
		for (Enumeration<?> path = cn.children(); path.hasMoreElements();) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.nextElement();

			if (node instanceof ContainerNode) {
				Rectangle2D neu = computeBounds((ContainerNode) node, bounds);

				if (bounds == null) {
					bounds = neu;
				} else {
					bounds = bounds.createUnion(neu);
				}
			} else if (node instanceof DefaultMutableTreeNode && node.getUserObject() instanceof ContentItem) {
				ContentItem ci = (ContentItem) node.getUserObject();
				if (bounds == null) {
					bounds = ci.getBounds();
				} else {
					bounds = bounds.createUnion(ci.getBounds());
				}
			}
		}

		return bounds;
	}

	private int selectedPageIndex() {
		// Returns -1 when nothing is selected or when the first selected node is not a content
		// item.
		int pi = -1;

		TreePath[] sel = getTree().getSelectionPaths();

		// We can handle only one node at a time
		if (sel != null && sel.length > 0) {
			if (((DefaultMutableTreeNode) sel[0].getLastPathComponent()).getUserObject() instanceof ContentItem) {
				pi = pageIndexOf((DefaultMutableTreeNode) sel[0].getLastPathComponent());
			}
		}

		return pi;
	}

	/**
	 * Walks up through item and container nodes until it reaches a page node; items inside forms
	 * pass up through the form's leaf, and the document root or null gives -1.
	 */
	private int pageIndexOf(DefaultMutableTreeNode node) {
		if (node != null) {
			if (node.getUserObject() instanceof Integer) {
				return (Integer) node.getUserObject();
			} else if (node.getUserObject() instanceof ContentItem || node instanceof ContainerNode) {
				return pageIndexOf((DefaultMutableTreeNode) node.getParent());
			}
		}
		return -1;
	}

	@Override
	public void clearHighlights() {
		if (viewer.getDocument() == null)
			return;

		// Page views that have not been created come back as null and are skipped.
		for (int i = 0; i < viewer.getDocument().getPageCount(); i++) {
			PageView pv = (PageView) viewer.getPageView(i + 1);
			if (pv != null) {
				pv.setHighlight(null);
				pv.repaint();
			}
		}
	}

	private void editSelected(Object selected) {
		// Only item nodes are edited; the page is found from the parent, which has the same page
		// index as the item.
		if (selected instanceof DefaultMutableTreeNode && (((DefaultMutableTreeNode) selected).getUserObject() instanceof ContentItem)) {
			UsageStats.editCount++;

			DefaultMutableTreeNode formNode = (DefaultMutableTreeNode) ((DefaultMutableTreeNode) selected).getParent();

			PageView pv = null;
			int pageIndex = pageIndexOf(formNode);
			if (pageIndex >= 0) {
				pv = (PageView) viewer.getPageView(pageIndex + 1);
			}

			ContentItem item = (ContentItem) ((DefaultMutableTreeNode) selected).getUserObject();

			ItemActions itemActions = null;

			// Images and shadings have their own apply calls; paths and text go through
			// applyToItems with a one-element list; other item types, such as forms, open no
			// dialog.
			if (item instanceof ImageData) {
				new ImageActions((EditingViewer) viewer).apply((ImageData) item, pv);
			} else if (item instanceof ShadingData) {
				new ShadingActions((EditingViewer) viewer).apply((ShadingData) item);
			}else {
				if (item instanceof PathData) {
					itemActions = new PathActions((EditingViewer) viewer);
				} else if (item instanceof TextRun) {
					itemActions = new TextActions((EditingViewer) viewer);
				}
				if (itemActions != null) {
					List<ContentObject> task = new Vector<ContentObject>();
					task.add((ContentObject) item);
					itemActions.applyToItems(task, pv, false, this);
				}
			}
			try {
				// The page's text is refreshed after the edit.
				OcrUtils.refreshText((OcrDocument) pv.getPage());
			} catch (PDFException e) {
				Logger.error(e);
			}
		}
	}

	/**
	 * Creates the tree on first call, along with its renderer, expansion listener and Escape key
	 * handler.
	 */
	private JTree getTree() {
		if (tree == null) {
			tree = new JTree();
			tree.setModel(null);
			tree.setShowsRootHandles(true);
			tree.setCellRenderer(new BaseTreeCellRenderer() {

				@Override
				public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
					Component comp = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

					if (comp instanceof JLabel) {
						// Document, page, container and form icons are 24 when the font is the
						// large size and 16 otherwise, scaled by DPI; item-type icons always use
						// 16.
						int size = CursorIcons.scaleByDpi(getFont().getSize2D() == largeFontSize ? 24 : 16);
						if (value instanceof DefaultMutableTreeNode) {
							Object userObject = ((DefaultMutableTreeNode) value).getUserObject();
							// The node class is checked before the user object, so container
							// nodes, whose user object is a tag, get the container icon.
							if (value instanceof DocumentNode) {
								((JLabel) comp).setIcon(new ToolbarIcon(size, ToolbarIcon.pdfIcon));
							} else if (value instanceof ContainerNode) {
								((JLabel) comp).setIcon(new ContainerIcon(size, false));
							} else if (userObject instanceof Integer) {
								((JLabel) comp).setIcon(new ToolbarIcon(size));
							} else if (userObject instanceof PathData) {
								((JLabel) comp).setIcon(new ItemTypeIcon(CursorIcons.scaleByDpi(16), ItemTypeIcon.PATH, false));
							} else if (userObject instanceof TextRun) {
								((JLabel) comp).setIcon(new ItemTypeIcon(CursorIcons.scaleByDpi(16), ItemTypeIcon.TEXT, false));
							} else if (userObject instanceof ImageData) {
								((JLabel) comp).setIcon(new ItemTypeIcon(CursorIcons.scaleByDpi(16), ItemTypeIcon.IMAGE, false));
							} else if (userObject instanceof ShadingData) {
								((JLabel) comp).setIcon(new ItemTypeIcon(CursorIcons.scaleByDpi(16), ItemTypeIcon.SHADE, false));
							} else if (userObject instanceof FormData) {
								((JLabel) comp).setIcon(new LayersIcon(size));
							} else {
								((JLabel) comp).setIcon(new ItemTypeIcon(CursorIcons.scaleByDpi(16), ItemTypeIcon.ALL, false));
							}
						}
					}

					return comp;
				}

			});

			// Expansion drives lazy parsing through treeExpanded.
			tree.addTreeExpansionListener(this);

			tree.addKeyListener(new KeyAdapter() {

				@Override
				public void keyPressed(KeyEvent ke) {
					// Escape removes the page highlights but leaves the tree selection as it is.
					if (ke.getKeyCode() == KeyEvent.VK_ESCAPE) {
						clearHighlights();
					}
				}

			});
		}
		return tree;
	}

	// An item changed; reload the nodes of the selected page
	@Override
	public void itemChanged(ContentItem item, boolean newInsert) {
		// When no item is selected the index is -1, and refreshPage does nothing.
		refreshPage(selectedPageIndex());
	}

	/**
	 * Runs later on the Swing event thread, and only when the page has already been parsed.
	 */
	private void refreshPage(final int pageIndex) {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				if (pageIndex < 0 || getTree().getModel() == null)
					return;

				DefaultMutableTreeNode page = (DefaultMutableTreeNode) (((DefaultMutableTreeNode) getTree().getModel().getRoot()).getChildAt(pageIndex));
				if (page instanceof DefaultMutableTreeNode && page.getChildCount() > 0) {
					// Dropping the children makes the next expansion parse the page again.
					page.removeAllChildren();
					((DefaultTreeModel) getTree().getModel()).reload();
					// After the reload the pages sit collapsed under the root row, so page i is
					// row i + 1, and expanding it triggers treeExpanded, which parses it.
					getTree().expandRow(pageIndex + 1);
				}
			}

		});
	}

	@Override
	public void itemRemoved(ContentItem item) {

	}

	@Override
	public void valueChanged(TreeSelectionEvent tse) {
		// Only selection events from this tree update the highlights.
		if (tse.getSource() == getTree()) {
			highlightSelection();
		}
	}

	@Override
	public void documentChanged(DocumentEvent de) {
		try {
			// These three event codes rebuild the whole tree, while the next two refresh only the
			// affected page.
			if (de.getEventType() == 7
					|| de.getEventType() == 3
					|| de.getEventType() == 4) {
				buildTree();
			} else if (de.getEventType() == 1
					|| de.getEventType() == 18) {
				pageChanged(de.getPageIndex());
			}
		} catch (PDFException ex) {
			Logger.error(ex);
		}
	}

	@Override
	public void treeExpanded(TreeExpansionEvent tee) {
		try {
			// The wait cursor is shown on the root pane during parsing, and the finally block puts
			// back the default cursor even when parsing fails.
			getRootPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			setCursor(null);

			if (tee.getPath() != null) {
				Object obj = tee.getPath().getLastPathComponent();
				if (obj instanceof DefaultMutableTreeNode) {
					if (((DefaultMutableTreeNode) obj).getUserObject() instanceof Integer) {
						// A page with children is not parsed again; refreshPage empties it first
						// when its content has changed.
						if (((DefaultMutableTreeNode) obj).getChildCount() == 0) {
							expandNode((DefaultMutableTreeNode) obj);
						}
					}
				}
			}
		} catch (PDFException ex) {
			Logger.error(ex);
		} finally {
			getRootPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	@Override
	public void treeCollapsed(TreeExpansionEvent tee) {
		// Do Nothing
	}

	/**
	 * Marks the root so the renderer gives it the document icon.
	 */
	@SuppressWarnings("serial")
	private static class DocumentNode extends DefaultMutableTreeNode {

		public DocumentNode(Object userObject) {
			super(userObject);
		}

	}

	/**
	 * A node for a marked-content section, holding its tag as the user object.
	 */
	@SuppressWarnings("serial")
	private static class ContainerNode extends DefaultMutableTreeNode {

		public ContainerNode(Object userObject) {
			super(userObject);
		}

		@Override
		public String toString() {
			// The label is "Container <tag>" followed by the labels of its non-container children,
			// each with a space before it.
			String val = LabelBundle.PropertyStrings.getString("Container") + " <" + getUserObject() + ">";

			String desc = "";
			for (Enumeration<?> path = children(); path.hasMoreElements();) {
				Object child = path.nextElement();

				// don't need to show nested containers here
				if (child instanceof ContainerNode)
					continue;

				desc = desc + " " + child;
			}

			return val + desc;
		}
	}

	/**
	 * Created on first use, with the four reorder items, then a separator, then Properties.
	 */
	private JPopupMenu getContextMenu() {
		if (contextMenu == null) {
			contextMenu = new JPopupMenu();
			contextMenu.add(getBringToFrontItem());
			contextMenu.add(getSendToBackItem());
			contextMenu.add(getBringForwardItem());
			contextMenu.add(getSendBackwardsItem());
			contextMenu.addSeparator();
			contextMenu.add(getPropertiesItem());
		}
		return contextMenu;
	}

	private JMenuItem getPropertiesItem() {
		if (propertiesItem == null) {
			propertiesItem = new JMenuItem(Messages.getString("Properties"));
		}
		return propertiesItem;
	}

	private JMenuItem getSendToBackItem() {
		if (sendToBackItem == null) {
			sendToBackItem = new JMenuItem(Messages.getString("SendToBack"));
		}
		return sendToBackItem;
	}

	private JMenuItem getBringForwardItem() {
		if (bringForwardItem == null) {
			bringForwardItem = new JMenuItem(Messages.getString("BringForward"));
		}
		return bringForwardItem;
	}

	private JMenuItem getBringToFrontItem() {
		if (bringToFrontItem == null) {
			bringToFrontItem = new JMenuItem(Messages.getString("BringToFront"));
		}
		return bringToFrontItem;
	}

	private JMenuItem getSendBackwardsItem() {
		if (sendBackwardsItem == null) {
			sendBackwardsItem = new JMenuItem(Messages.getString("SendBackwards"));
		}
		return sendBackwardsItem;
	}

	private JPopupMenu getPageMenu() {
		if (pageMenu == null) {
			pageMenu = new JPopupMenu();
			pageMenu.add(getExpandItem());
			pageMenu.add(getCollapseItem());
		}
		return pageMenu;
	}

	private JMenuItem getExpandItem() {
		if (expandItem == null) {
			expandItem = new JMenuItem(Localizer.AnnotationStrings.getString("Expand"));
		}

		return expandItem;
	}

	private JMenuItem getCollapseItem() {
		if (collapseItem == null) {
			collapseItem = new JMenuItem(Localizer.AnnotationStrings.getString("Collapse"));
		}
		return collapseItem;
	}

	/**
	 * A right-click on an unselected row selects it first so the menu acts on it; item nodes get
	 * the item menu, page nodes get the page menu, and other nodes get none.
	 */
	private void handlePopup(MouseEvent event) {
		if (event.isPopupTrigger() && event.getSource() == getTree()) {
			TreePath tp = getTree().getPathForLocation(event.getX(), event.getY());
			if (tp != null) {
				if (!getTree().isPathSelected(tp)) {
					getTree().setSelectionPath(tp);
				}
				if (((DefaultMutableTreeNode) tp.getLastPathComponent()).getUserObject() instanceof ContentItem) {
					getContextMenu().show(getTree(), event.getX(), event.getY());
				} else if (((DefaultMutableTreeNode) tp.getLastPathComponent()).getUserObject() instanceof Integer) {
					getPageMenu().show(getTree(), event.getX(), event.getY());
				}
			}
		}
	}

	@Override
	public void closeDocument() {
		// Setting the document to null makes setActive fetch the viewer's document again, and
		// setDocument then resets treeBuilt.
		getTree().setModel(null);
		if (document != null) {
			document.removeDocumentListener(this);
		}
		document = null;
	}

	@Override
	public void pageChanged(int pageIndex) {
		refreshPage(pageIndex);
	}

	/**
	 * Collapses row indices from rowIndex + existingVisibleRowCount - 1 down to rowIndex.
	 */
	public void collapseRows(int rowIndex, int existingVisibleRowCount) {
		for (int i = rowIndex + existingVisibleRowCount - 1; i >= rowIndex; i--) {
			getTree().collapseRow(i);
		}
	}

	/**
	 * Expands row indices from rowIndex up to rowIndex + existingVisibleRowCount - 1, in that
	 * order.
	 */
	public void expandRows(int rowIndex, int existingVisibleRowCount) {
		for (int i = rowIndex; i < rowIndex + existingVisibleRowCount; i++) {
			getTree().expandRow(i);
		}
	}

	/**
	 * Counts a node plus all of its descendants in the model, whether or not they are expanded; a
	 * leaf counts as 1.
	 */
	private int countVisibleNodes(TreeModel model, Object root) {
		int numVisible = 1;
		int childCount = model.getChildCount(root);
		for (int i = 0; i < childCount; i++) {
			Object child = model.getChild(root, i);
			numVisible += countVisibleNodes(model, child);
		}
		return numVisible;
	}
}
