/*
 * Side-panel pane that shows a PDF's logical structure tree on one tab and its artifact-marked
 * text on another, and lets the user edit the structure. Loading starts from setActive or
 * componentShown. loadTags then uses two background threads: one reads the catalog's
 * StructTreeRoot, the other scans every page for Artifact marked content, and both install their
 * tree models on the event thread. Edits in the tag tree go through its DefaultTreeModel, whose
 * insert and remove events this panel receives and passes on to the ContentNode objects. Selecting
 * nodes gathers their page-space bounds per page and draws them as highlight shapes on the page
 * panels, and the marking tool reports new content back through the StructTreeListener callbacks.
 */
package com.solvalio.pdfStudio.speech;

import com.jidesoft.swing.JideTabbedPane;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.engine.RegistrationResult;
import com.solvalio.document.OcrDocument;
import com.solvalio.document.OcrUtils;
import com.solvalio.document.PageItems;
import com.solvalio.engine.text.items.MarkedTextItem;
import com.solvalio.engine.text.items.TextItem;
import com.solvalio.logging.Logger;
import com.solvalio.notes.DocumentFrame;
import com.solvalio.notes.NotesViewer;
import com.solvalio.notes.resources.Messages;
import com.solvalio.viewer.toolbar.Viewer;
import com.solvalio.viewer.state.ViewerState;
import com.solvalio.viewer.sidepanel.base.DockablePanel;
import com.solvalio.viewer.panels.side.SidePanelToolbar;
import com.solvalio.mb.icons.DocumentsIcon;
import com.solvalio.mb.icons.SwitchIcon;
import com.solvalio.mb.icons.CutIcon;
import com.solvalio.mb.icons.TagIcon;
import com.solvalio.mb.icons.TrashIcon;
import com.solvalio.mb.icons.BookmarkIcon2;
import com.solvalio.mb.icons.NodeIcon;
import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.IDocumentListener;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.operators.MarkedContentWithProperties;
import com.solvalio.pdf.content.operators.PdfMarkedContentBegin;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.PDFGraphics2D;
import com.solvalio.pdf.dialogs.PdfParseException;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.ui.AnnotationTool;
import com.solvalio.pdf.ui.ExpandableTree;
import com.solvalio.pdf.ui.PagePanel;
import com.solvalio.pdf.ui.SidePanel;
import com.solvalio.pdf.ui.VerticalSeparator;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdfStudio.icons.EmailIcon;
import com.solvalio.pdfStudio.tagging.TagMarkingTool;
import com.solvalio.pdfStudio.tagging.TagMarkingTool.MarkMode;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.UsageStats;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JPopupMenu.Separator;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import net.miginfocom.swing.MigLayout;

/**
 * The panel is its own listener for every toolbar button and menu item, for both trees' selection,
 * the tag model, the tag popup, the attached document and the marking tool, so most behaviour
 * enters through the overridden callbacks below.
 */
public class TagPanel extends DockablePanel implements ActionListener, TreeSelectionListener, TreeModelListener, PopupMenuListener, IDocumentListener, StructTreeListener {
	private StructTreePanel tagTree;
	private com.solvalio.pdf.gui.ToolbarButton expandButton, collapseButton;
	private JButton addTagButton, deleteButton;
	private JButton optionsButton;
	/**
	 * actionPerformed matches action commands by reference with ==, so every sender must be given
	 * these constant objects, not equal strings built elsewhere.
	 */
	private static final String collapseAllCommand = "CollapseAllTags";
	private static final String expandAllCommand = "ExpandAllTags";
	private static final String addNewCommand = "AddNew";
	private static final String deleteCommand = "Delete";
	private static final String cutCommand = "Cut";
	private static final String pasteCommand = "Paste";
	private static final String pasteChildCommand = "PasteChild";
	private static final String tagPropertiesCommand = "TagProperties";
	private static final String optionsCommand = "Options";
	private static final String createTagCommand = "CreateTag";
	private static final String flagTaggedPdfCommand = "FlagTaggedPDF";
	private static final String highlightContentCommand = "HighlightContent";
	private static final String artifactPropertiesCommand = "ArtifactProperties";
	private JToggleButton tagContentButton;
	private JPopupMenu tagMenu;
	private JMenuItem createTagItem, cutItem, pasteItem, pasteChildItem, deleteItem, propertiesItem;
	private JCheckBoxMenuItem tagContentItem, taggedPdfItem, highlightItem;
	private Separator firstSeparator, secondSeparator, thirdSeparator, fourthSeparator;
	private PdfDocumentReader document;
	/**
	 * tagsRequested lets loadTags run once per attached document and is reset by attachDocument.
	 * loadingTags stays true while the structure tree loads; during that time actionPerformed
	 * ignores every command and the tags tab paints a loading hint.
	 */
	private boolean tagsRequested = false, loadingTags = false;
	private JPanel tagsPanel, artifactsPanel;
	private ExpandableTree artifactTree;
	private JideTabbedPane tabbedPane;
	private JSeparator firstToolbarSeparator, secondToolbarSeparator;
	private JPopupMenu artifactMenu;
	
	private JMenuItem artifactPropertiesItem;
	private SidePanelToolbar toolbar;
	
	/**
	 * Builds the toolbar in a fixed left-to-right order, puts both trees into tabs inside one
	 * scroll pane, and wires the commands. Nothing is read from the document here; the tags are
	 * first loaded when the pane is shown or activated.
	 */
	public TagPanel(Viewer viewer, SidePanel parentToolbar, JPanel viewerContainer) {
		super(viewer, parentToolbar, viewerContainer);
		// listed in the side panel under its name, which expand selects
		setName(LabelBundle.lookup.getString("Tags")); //$NON-NLS-1$
		parentToolbar.addPane(getName(), this);
		
		((SidePanelToolbar) getToolbar()).getButtonPanel().add(getExpandButton());
		((SidePanelToolbar) getToolbar()).getButtonPanel().add(getCollapseButton());
		((SidePanelToolbar) getToolbar()).getButtonPanel().add(firstToolbarSeparatorItem());
		((SidePanelToolbar) getToolbar()).getButtonPanel().add(getTagContentButton());
		((SidePanelToolbar) getToolbar()).getButtonPanel().add(getAddTagButton());
		((SidePanelToolbar) getToolbar()).getButtonPanel().add(getDeleteButton());
		((SidePanelToolbar) getToolbar()).getButtonPanel().add(secondToolbarSeparatorItem());
		((SidePanelToolbar) getToolbar()).getButtonPanel().add(getOptionsButton());
		
		add((SidePanelToolbar) getToolbar(), BorderLayout.PAGE_START);
		JScrollPane containerScrollPane = new JScrollPane();
		containerScrollPane.setBorder(BorderFactory.createEmptyBorder());		
		// The tags tab is selected before updateForTab runs, so the toolbar starts in its
		// tag-editing layout.
		getTabbedPane().addTab(Localizer.bundle.getString("Tags"), getTagsPanel());
		getTabbedPane().addTab(com.solvalio.pdfStudio.util.LabelBundle.lookup.getString("Artifacts"), getArtifactsPanel());
		getTabbedPane().setSelectedComponent(getTagsPanel());
		updateForTab();
		getTabbedPane().addChangeListener(e -> updateForTab() );
		
		containerScrollPane.setViewportView(getTabbedPane());
		add(containerScrollPane, BorderLayout.CENTER);
		
		getTagTree().addTreeSelectionListener(this);
		getArtifactTree().addTreeSelectionListener(this);
		
		// The popup trigger is tested on both press and release because platforms differ in which
		// of the two events reports it.
		MouseAdapter ma = new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent me) {
				showContextMenu(me);
			}
			
			@Override
			public void mousePressed(MouseEvent me) {
				showContextMenu(me);
			}
		};
		getTagTree().addMouseListener(ma);
		getArtifactTree().addMouseListener(ma);
		
		getCutItem().addActionListener(this);
		getCutItem().setActionCommand(cutCommand);
		getPasteItem().addActionListener(this);
		getPasteItem().setActionCommand(pasteCommand);
		getPasteChildItem().addActionListener(this);
		getPasteChildItem().setActionCommand(pasteChildCommand);
		getDeleteItem().addActionListener(this);
		getDeleteItem().setActionCommand(deleteCommand);
		getPropertiesItem().addActionListener(this);
		getPropertiesItem().setActionCommand(tagPropertiesCommand);
		getOptionsButton().addActionListener(this);
		getOptionsButton().setActionCommand(optionsCommand);
		getCreateTagItem().addActionListener(this);
		getCreateTagItem().setActionCommand(createTagCommand);
		getTaggedPdfItem().addActionListener(this);
		getTaggedPdfItem().setActionCommand(flagTaggedPdfCommand);
		getHighlightItem().addActionListener(this);
		getHighlightItem().setActionCommand(highlightContentCommand);
		getTagContentButton().addActionListener(this);
		getTagContentButton().setActionCommand(createTagCommand);
		getAddTagButton().addActionListener(this);
		getAddTagButton().setActionCommand(addNewCommand);
		getArtifactPropertiesItem().addActionListener(this);
		getArtifactPropertiesItem().setActionCommand(artifactPropertiesCommand);
		getTagMenu().addPopupMenuListener(this);
		
		// Loading waits until the pane is shown, so a pane that stays hidden never parses the
		// structure tree.
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				loadTags();
			}
		});
	}
	
	/**
	 * Created on first call; the constructor fills its button panel and then places it at the top
	 * of this panel.
	 */
	private JPanel getToolbar() {
		if (toolbar == null)
			toolbar = new SidePanelToolbar();
		return toolbar;
	}

	/**
	 * Shows or hides the controls that edit the tags; the tree stays readable either way.
	 */
	public void setVisibleTags(boolean visible) {
		// The options popup recomputes Create Tag's visibility from this toggle button each time
		// it opens, so hiding the button here also keeps that menu item hidden.
		getTagContentButton().setVisible(visible);
		getAddTagButton().setVisible(visible);
		getDeleteButton().setVisible(visible);
		getCreateTagItem().setVisible(visible);
		getCutItem().setVisible(visible);
		getPasteItem().setVisible(visible);
		getPasteChildItem().setVisible(visible);
		getDeleteItem().setVisible(visible);
	}

	/**
	 * Right-clicking an unselected row replaces the selection with that row. Right-clicking a row
	 * that is already selected keeps a multiple selection, so menu commands act on all of it.
	 * Clicks that hit no row show no menu.
	 */
	private void showContextMenu(MouseEvent me) {
		if (me.isPopupTrigger()) {
			if (me.getSource() == getTagTree()) {
				TreePath tp = getTagTree().getPathForLocation(me.getX(), me.getY());
				if (tp != null) {
					if (!getTagTree().isPathSelected(tp))
						getTagTree().setSelectionPath(tp);
					
					getTagMenu().show(getTagTree(), me.getX(), me.getY());
				}
			} else if (me.getSource() == getArtifactTree()) {
				TreePath tp = getArtifactTree().getPathForLocation(me.getX(), me.getY());
				if (tp != null) {
					if (!getArtifactTree().isPathSelected(tp))
						getArtifactTree().setSelectionPath(tp);
					
					getArtifactMenu().show(getArtifactTree(), me.getX(), me.getY());
				}
			}
		}
	}

	/**
	 * Only swaps the reference and drops the old document's listener. The new document gets this
	 * listener when loadTags finds a structure tree. Resetting tagsRequested lets the next show or
	 * activation load both trees. A null document clears both trees instead.
	 */
	public void attachDocument(PdfDocumentReader doc) {
		tagsRequested = false;
		
		if (doc != null) {
			if (document != null)
				document.removeDocumentListener(this);
			document = doc;
		} else
			clearDocument();
	}

	public void clearDocument() {
		// With null models each tab paints its empty hint over the blank tree.
		getTagTree().setModel(null);
		getArtifactTree().setModel(null);
		
		if (document != null)
			document.removeDocumentListener(this);
		
		document = null;
	}
	
	@Override
	public void actionPerformed(ActionEvent ae) {
		// Commands arriving while the structure tree loads are dropped, because the tag model is
		// replaced when the load ends.
		if (loadingTags) return;
		
		// Expand and collapse act on whichever tab is showing.
		if (ae.getActionCommand() == expandAllCommand) {
			if (getTabbedPane().getSelectedComponent() == getTagsPanel())
				getTagTree().expandAll();
			else if (getTabbedPane().getSelectedComponent() == getArtifactsPanel())
				getArtifactTree().expandAll();
		} else if (ae.getActionCommand() == collapseAllCommand) {
			if (getTabbedPane().getSelectedComponent() == getTagsPanel())
				getTagTree().collapseAll();
			else if (getTabbedPane().getSelectedComponent() == getArtifactsPanel())
				getArtifactTree().collapseAll();
		} else if (ae.getActionCommand() == addNewCommand) {
			try {
				addNewTag();
			} catch (PDFException | PdfParseException e) {
				Logger.log(e);
			}
		} else if (ae.getActionCommand() == deleteCommand) {
			// Delete, cut and paste always act on the tag tree's selection, whichever tab is
			// showing.
			getTagTree().deleteSelection(false);
		} else if (ae.getActionCommand() == cutCommand) {
			getTagTree().cutSelection();
		} else if (ae.getActionCommand() == pasteCommand) {
			getTagTree().pasteSelection(false);
		} else if (ae.getActionCommand() == pasteChildCommand) {
			getTagTree().pasteSelection(true);
		} else if (ae.getActionCommand() == tagPropertiesCommand) {
			editTagProperties();
		} else if (ae.getActionCommand() == optionsCommand) {
			getTagMenu().show(getOptionsButton(), 0, getOptionsButton().getHeight());
		} else if (ae.getActionCommand() == createTagCommand) {
			// The toggle button and the Create Tag item both send this command, so it works as a
			// switch. An active marking tool is turned off; otherwise a new one starts in the mode
			// for the current tab.
			AnnotationTool tool = ((PageView) viewer.getRootPane().getGlassPane()).getActiveTool();
			if (tool instanceof TagMarkingTool) {
				tool.deactivate();
			} else {
				if (getTabbedPane().getSelectedComponent() == getTagsPanel()) {
					startMarking(MarkMode.MARK_CONTENT);
				} else if (getTabbedPane().getSelectedComponent() == getArtifactsPanel()) {
					startMarking(MarkMode.MARK_ARTIFACT);
				}
			}
		} else if (ae.getActionCommand() == flagTaggedPdfCommand) {
			try {
				// Does nothing without an attached document. The checkbox state at the moment of
				// the click is written as the document's tagged flag.
				if (document != null) {
					UsageStats.taggedPdfFlagCount++;
					RegistrationResult.setTaggedPDF(document, getTaggedPdfItem().isSelected());
				}
			} catch (PDFException e) {
				Logger.log(e);
			}
		} else if (ae.getActionCommand() == highlightContentCommand) {
			highlightSelectedContent();
		} else if (ae.getActionCommand() == artifactPropertiesCommand) {
			// Only artifact leaves carry StructAttributes; page-group nodes hold plain labels and
			// open nothing.
			Object selection = getArtifactTree().getLastSelectedPathComponent();
			if (selection instanceof DefaultMutableTreeNode && ((DefaultMutableTreeNode) selection).getUserObject() instanceof StructAttributes) {
				ArtifactPropertiesDialog.showDialog(SwingUtilities.windowForComponent(viewer), (StructAttributes) ((DefaultMutableTreeNode) selection).getUserObject());
			}
		}
	}

	/**
	 * Uses the first selected path. When that path ends at a content item or object reference, the
	 * dialog edits the struct element that holds it. Afterwards nodesChanged on the element's
	 * parent repaints its row so edited values show; an element without a parent gets no refresh.
	 */
	private void editTagProperties() {
		TreePath tp = getTagTree().getSelectionPath();
		Object node = tp.getLastPathComponent();
		
		if (node instanceof ContentItem2 || node instanceof ObjectRefNode)
			if (tp.getParentPath() != null)
				node = tp.getParentPath().getLastPathComponent();
			
		if (node instanceof StructElement) {
			PropertiesDialog.showDialog(SwingUtilities.windowForComponent(viewer), (StructElement) node);
			TreeNode parent = ((TreeNode) node).getParent();
			if (parent != null)
				((DefaultTreeModel) getTagTree().getModel()).nodesChanged(parent, new int[] {parent.getIndex((TreeNode) node)});
		}
	}

	/**
	 * Opens the properties dialog on a fresh element and inserts it only when the dialog returns
	 * 1; any other result returns null and leaves the tree as it was. The element goes last under
	 * the root, and the root is created first for a document with no structure tree. The model's
	 * insert event then reaches treeNodesInserted, which adds the element to the root's content.
	 */
	private StructElement addNewTag() throws PDFException, PdfParseException {
		StructElement se = new StructElement((PdfDocumentReader) viewer.getDocument());
		if (PropertiesDialog.showDialog(SwingUtilities.windowForComponent(viewer), se) == 1) {
			UsageStats.tagsCreatedCount++;
			
			if (tagRoot() == null)
				createTagRoot();
			((DefaultTreeModel) getTagTree().getModel()).insertNodeInto(se, tagRoot(), tagRoot().getChildCount());
			return se;
		} else {
			return null;
		}
	}
	
	/**
	 * Any active tool is deactivated first, so only one tool runs on the page view. The marking
	 * tool edits the tag tree directly and reports back to this panel through its mark listener.
	 * Both marking controls are checked here and unchecked again by onStructureChanged.
	 */
	private void startMarking(MarkMode type) {
		AnnotationTool tool = ((PageView) viewer.getRootPane().getGlassPane()).getActiveTool();
		if (tool != null)
			tool.deactivate();
		
		TagMarkingTool tm = new TagMarkingTool(getTagTree());
		tm.setMarkMode(type);
		tm.setMarkListener(this);
		tm.activate(viewer, (PageView) viewer.getRootPane().getGlassPane());
		
		getTagContentItem().setSelected(true);
		getTagContentButton().setSelected(true);
	}

	@Override
	public void onStructureChanged() {
		clearHighlights();
		getTagContentItem().setSelected(false);
		getTagContentButton().setSelected(false);
	}

	@Override
	public void onItemsInserted(List<ContentNode> cis, OcrDocument od) {
		try {
			StructTreeRootNode root = tagRoot();
			if (tagRoot() == null)
				root = createTagRoot();
			
			if (root != null) {
				for (ContentNode ci : cis) {
					((DefaultTreeModel) getTagTree().getModel()).insertNodeInto((MutableTreeNode) ci, root, root.getChildCount());
					
					if (ci instanceof StructElement)
						assignStructParents((StructElement) ci, od);
				}
			}
		} catch (PDFException | PdfParseException e) {
			Logger.log(e);
		}
	}

	/**
	 * Every element from one page shares that page's StructParents key in the parent tree. An
	 * existing key in the page dictionary is reused; otherwise the root allocates one, it is
	 * written to the page as StructParents, and it is used. For example, two elements marked on a
	 * page with no key: the first call creates the key and the second call finds and reuses it.
	 */
	private void assignStructParents(StructElement se, OcrDocument od) throws PDFException {
		PdfDictionary pageDict = OcrUtils.getPageDictionary(od);
		PdfNumber num = (PdfNumber) pageDict.get("StructParents");
		if (num != null) {
			((StructTreeRootNode) se.getRoot()).addToParentTree(se, num.intValue());
		} else {
			int key = ((StructTreeRootNode) se.getRoot()).allocateKey();
			pageDict.put("StructParents", new PdfNumber(key));
			((StructTreeRootNode) se.getRoot()).addToParentTree(se, key);
		}
	}

	/**
	 * Returns null until a tag model is set; callers use that as the sign that a root must be
	 * created first.
	 */
	private StructTreeRootNode tagRoot() {
		if (getTagTree().getModel() != null)
			return (StructTreeRootNode) getTagTree().getModel().getRoot();
		
		return null;
	}

	/**
	 * Wraps the catalog's existing StructTreeRoot and validates it, or creates a new root and
	 * stores its dictionary in the catalog under StructTreeRoot, so the document has a structure
	 * tree from then on. The model listener is attached before setModel so later edits are passed
	 * on. Without a document it returns null and installs nothing.
	 */
	private StructTreeRootNode createTagRoot() throws PDFException, PdfParseException {
		if (document != null) {
			PdfDictionary rootDict = RegistrationResult.getCatalog(document);
			PdfDictionary structTreeRootDict = rootDict.getAs("StructTreeRoot", PdfDictionary.class);
			
			StructTreeRootNode root = null;

			if (structTreeRootDict != null) {
				root = new StructTreeRootNode(document, structTreeRootDict);
				root.validate();
				
			} else {
				root = new StructTreeRootNode(document);
				rootDict.put("StructTreeRoot", root.getContent());
			}

			DefaultTreeModel treeModel = new DefaultTreeModel(root);
			treeModel.addTreeModelListener(this);
			getTagTree().setModel(treeModel);
			
			return root;
		} else {
			return null;
		}
	}
	
	private StructTreePanel getTagTree() {
		// Discontiguous selection lets several tags be cut, deleted or highlighted together. A row
		// height of 0 makes JTree ask the renderer for each row's height.
		if (tagTree == null) {
			tagTree = new StructTreePanel((NotesViewer) viewer);
			
			tagTree.setModel(null);
			tagTree.setShowsRootHandles(true);
			tagTree.setRowHeight(0);
			tagTree.updateUI();
			tagTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		}
		return tagTree;
	}

	private JButton getExpandButton() {
		// Each toolbar button is built once, on first use, and wired to this panel with its
		// command.
		if (expandButton == null) {
			expandButton = new com.solvalio.pdf.gui.ToolbarButton(SidePanelToolbar.BUTTON_SIZE);
			expandButton.setToolTipText(Localizer.bundle.getString("Expand"));
			expandButton.setIcon(new NodeIcon(CursorIcons.scaleByDpi(16), false));
			expandButton.setActionCommand(expandAllCommand);
			expandButton.addActionListener(this);
		}
		return expandButton;
	}
	
	private JButton getCollapseButton() {
		if (collapseButton == null) {
			collapseButton = new com.solvalio.pdf.gui.ToolbarButton(SidePanelToolbar.BUTTON_SIZE);
			collapseButton.setToolTipText(Localizer.bundle.getString("Collapse"));
			collapseButton.setIcon(new BookmarkIcon2(CursorIcons.scaleByDpi(16)));
			collapseButton.setActionCommand(collapseAllCommand);
			collapseButton.addActionListener(this);
		}
		return collapseButton;
	}
	
	private JButton getAddTagButton() {
		if (addTagButton == null) {
			addTagButton = new com.solvalio.pdf.gui.ToolbarButton(SidePanelToolbar.BUTTON_SIZE);
			addTagButton.setToolTipText(com.solvalio.pdfStudio.util.LabelBundle.lookup.getString("CreateTag"));
			addTagButton.setIcon(new TagIcon(CursorIcons.scaleByDpi(16), true));
			addTagButton.setActionCommand(addNewCommand);
			addTagButton.addActionListener(this);
		}
		return addTagButton;
	}
	
	private JButton getDeleteButton() {
		if (deleteButton == null) {
			deleteButton = new com.solvalio.pdf.gui.ToolbarButton(SidePanelToolbar.BUTTON_SIZE);
			deleteButton.setToolTipText(Messages.getString("Delete"));
			deleteButton.setIcon(new TrashIcon(CursorIcons.scaleByDpi(16)));
			deleteButton.setActionCommand(deleteCommand);
			deleteButton.addActionListener(this);
		}
		return deleteButton;
	}

	@Override
	public void valueChanged(TreeSelectionEvent tse) {
		if (tse.getSource() == getTagTree()) {
			highlightSelectedContent();
		} else if (tse.getSource() == getArtifactTree()) {
			highlightArtifact();
		}
		
	}

	/**
	 * The artifact tree allows one selection, so at most one shape is drawn. StructAttributes
	 * holds a zero-based page index while getPagePanel counts from 1, hence the +1, and goToPage
	 * takes the zero-based index. The shape's bounds are mapped through the page transform into
	 * panel coordinates before scrolling. The page jump is skipped while scrolling is locked.
	 */
	private void highlightArtifact() {
		clearHighlights();

		if (getArtifactTree().getSelectionPath() != null) {
			Object lpc = getArtifactTree().getSelectionPath().getLastPathComponent();
			if (lpc instanceof DefaultMutableTreeNode && ((DefaultMutableTreeNode) lpc).getUserObject() instanceof StructAttributes) {
				StructAttributes sa = (StructAttributes) ((DefaultMutableTreeNode) lpc).getUserObject();
				Shape shapes = sa.getShape();
				if (shapes != null) {
					PagePanel pageView = (PagePanel) viewer.getPagePanel(sa.getPageIndex() + 1);
					pageView.setHighlightShape(shapes);
					pageView.repaint();
					
					ViewerState viewerState = ((DocumentFrame) viewer).getViewerState();
					if (!viewerState.isScrollLocked()) {
						viewerState.goToPage(viewer, sa.getPageIndex());
					}
					
					pageView.scrollRectToVisible(pageView.getPageTransform().createTransformedShape(shapes.getBounds()).getBounds());
				}
			}
		}
	}

	/**
	 * Highlights are cleared before the checkbox test, so selecting again with Highlight Content
	 * unchecked removes them. Shapes are gathered into one path per page in a TreeMap, so pages
	 * come out in ascending order and only the lowest page is navigated to. For example, selecting
	 * elements with content on pages 5 and 2 draws on both panels, goes to page index 1 and
	 * scrolls to the page 2 bounds.
	 */
	private void highlightSelectedContent() {
		try {
			clearHighlights();
			
			if (!getHighlightItem().isSelected())
				return;
			
			TreePath[] tps = getTagTree().getSelectionPaths();
			if (tps == null)
				return;
			
			Map<Integer, GeneralPath> shapes = new TreeMap<Integer, GeneralPath>();
			for (TreePath tp : tps) {
				Object val = tp.getLastPathComponent();
				
				// Only element and content-item selections start a collection; object references
				// add their rectangles when reached as children of a selected element.
				if (val instanceof StructElement || val instanceof ContentItem) {
					collectHighlightShapes((TreeNode) val, shapes);
				}
			}
			
			Integer[] pageNumbers = shapes.keySet().toArray(new Integer[shapes.size()]);
			for (int x = 0; x < pageNumbers.length; x++) {
				PagePanel pageView = (PagePanel) viewer.getPagePanel(pageNumbers[x]);
				
				Shape shape = shapes.get(pageNumbers[x]);
				pageView.setHighlightShape(shape);
				pageView.repaint();
				
				if (x == 0) {
					ViewerState viewerState = ((DocumentFrame) viewer).getViewerState();
					if (!viewerState.isScrollLocked()) {
						// Keys are one-based page numbers, as getPagePanel takes them, while
						// goToPage takes a zero-based index, hence the -1.
						viewerState.goToPage(viewer, pageNumbers[x] - 1);
					}
					
					pageView.scrollRectToVisible(pageView.getPageTransform().createTransformedShape(shape.getBounds()).getBounds());
				}
			}	
		} catch (PDFException e) {
			Logger.log(e);
		}
	}
	
	/**
	 * Walks an element's subtree depth first and appends page-space rectangles to the path for
	 * their page, creating that path on first use. Text content adds each item's bounding box,
	 * skipping items without one. An object reference adds the Rect array of its resolved
	 * dictionary. Nodes with page number -1 add nothing, and other node types are ignored.
	 */
	private void collectHighlightShapes(TreeNode val, Map<Integer, GeneralPath> shapes) 
		throws PDFException {
		
		if (val instanceof StructElement) {
			for (int x = 0; x < val.getChildCount(); x++) {
				collectHighlightShapes(val.getChildAt(x), shapes);
			}
			
		} else if (val instanceof ContentItem2) {
			int pageNo = ((ContentItem2) val).getPageNumber();
			if (pageNo != -1) {
				GeneralPath shape = shapes.get(pageNo);
				if (shape == null) {
					shape = new GeneralPath();
					shapes.put(pageNo, shape);
				}
				
				for (TextItem item : ((ContentItem2) val).getItems()) {
					Rectangle2D bounds = item.getBoundingBox();
					if (bounds != null)
						shape.append(bounds, false);
				}
			}
		}  else if (val instanceof ObjectRefNode) {
			PdfObject obj = ((ObjectRefNode) val).getResolvedObject();
			if (obj instanceof PdfDictionary) {
				int pageNo = ((ObjectRefNode) val).getPageNumber();
				if (pageNo != -1) {
					PdfObject rectO = ((PdfDictionary) obj).get("Rect");
					if (rectO instanceof PdfArray) {
						GeneralPath shape = shapes.get(pageNo);
						if (shape == null) {
							shape = new GeneralPath();
							shapes.put(pageNo, shape);
						}
						
						Rectangle2D rect = PDFGraphics2D.toRectangle((PdfArray) rectO);
						shape.append(rect, false);
					}
				}
			}
			
		}
	}

	/**
	 * Resets every page, not only the ones last highlighted, because the panel keeps no record of
	 * which pages it drew on. Page panels that have not been created come back null and are
	 * skipped.
	 */
	private void clearHighlights() {
		if (viewer.getDocument() != null) {
			for (int x = 0; x < viewer.getDocument().getPageCount(); x++) {
				PagePanel pageView = (PagePanel) viewer.getPagePanel(x + 1);
				
				if (pageView != null) {
					pageView.setHighlightShape(null);
					pageView.repaint();
				}
			}
		}
	}

	/**
	 * The order here is the menu order. popupMenuWillBecomeVisible hides the option entries on a
	 * tree right-click, so one menu serves both the options button and the tree.
	 */
	private JPopupMenu getTagMenu() {
		if (tagMenu == null) {
			tagMenu = new JPopupMenu();
			tagMenu.add(getCreateTagItem());
			tagMenu.add(fourthSeparatorItem());
			tagMenu.add(getCutItem());
			tagMenu.add(getPasteItem());
			tagMenu.add(getPasteChildItem());
			tagMenu.add(getDeleteItem());
			tagMenu.add(firstSeparatorItem());
			tagMenu.add(getTagContentItem());
			tagMenu.add(secondSeparatorItem());
			tagMenu.add(getTaggedPdfItem());
			tagMenu.add(getHighlightItem());
			tagMenu.add(thirdSeparatorItem());
			tagMenu.add(getPropertiesItem());
		}
		return tagMenu;
	}

	private JMenuItem getCutItem() {
		if (cutItem == null) {
			cutItem = new JMenuItem(Localizer.bundle.getString("Cut"), new CutIcon(CursorIcons.scaleByDpi(16)));
			cutItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		}
		return cutItem;
	}

	private JMenuItem getPasteItem() {
		if (pasteItem == null) {
			pasteItem = new JMenuItem(Localizer.bundle.getString("Paste"));
			// Paste takes Shift plus the menu shortcut with V, while Paste as Child takes the
			// plain menu shortcut with V.
			pasteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.SHIFT_MASK | Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		}
		return pasteItem;
	}

	private JMenuItem getPasteChildItem() {
		if (pasteChildItem == null) {
			pasteChildItem = new JMenuItem(Messages.getString("PasteChild"), new DocumentsIcon(CursorIcons.scaleByDpi(16)));
			pasteChildItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		}
		return pasteChildItem;
	}

	private JMenuItem getDeleteItem() {
		if (deleteItem == null) {
			deleteItem = new JMenuItem(Messages.getString("Delete"));
		}
		return deleteItem;
	}

	private JMenuItem getPropertiesItem() {
		if (propertiesItem == null) {
			propertiesItem = new JMenuItem(Messages.getString("Properties"));
		}
		return propertiesItem;
	}
	
	@Override
	public void treeNodesInserted(TreeModelEvent tme) {
		UsageStats.tagTreeEditCount++;
		try {
			Object changed = tme.getTreePath().getLastPathComponent();
			
			if (changed instanceof ContentNode) {
				Object[] children = tme.getChildren();
				int[] indices = tme.getChildIndices();
				
				for (int x = 0; x < children.length; x++) {
					if (children[x] instanceof ContentNode)
						((ContentNode) changed).insertChild((ContentNode) children[x], indices[x]);
				}
			}
		} catch (PDFException x) {
			Logger.log(x);
		}
	}

	@Override
	public void treeNodesRemoved(TreeModelEvent tme) {
		UsageStats.tagTreeEditCount++;
		try {
			Object changed = tme.getTreePath().getLastPathComponent();
			
			if (changed instanceof ContentNode) {
				Object[] children = tme.getChildren();
				
				for (int x = 0; x < children.length; x++) {
					if (children[x] instanceof ContentNode)
						((ContentNode) changed).moveChild((ContentNode) children[x], tme.getChildIndices()[x]);
				}
			}
		} catch (PDFException x) {
			Logger.log(x);
		}
	}

	@Override
	public void treeStructureChanged(TreeModelEvent tme) {
		UsageStats.tagTreeEditCount++;
	}

	@Override
	public void treeNodesChanged(TreeModelEvent tme) {
		UsageStats.tagTreeEditCount++;
	}

	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent pme) {
		getCutItem().setEnabled(getTagTree().canMoveSelection());
		getPasteItem().setEnabled(getTagTree().canPasteAsSibling());
		getPasteChildItem().setEnabled(getTagTree().canPasteIntoSelected());
		getDeleteItem().setEnabled(getTagTree().hasSelection());
		getTaggedPdfItem().setEnabled(tagRoot() != null);
		
		TreePath[] tps = getTagTree().getSelectionPaths();
		getPropertiesItem().setEnabled(tps != null && tps.length == 1 && 
				(tps[0].getLastPathComponent() instanceof StructElement ||
				tps[0].getParentPath() != null && tps[0].getParentPath().getLastPathComponent() instanceof StructElement));
		
		if (((JPopupMenu) pme.getSource()).getInvoker() == getOptionsButton()) {
			firstSeparatorItem().setVisible(true);
			getTagContentItem().setVisible(true);
			secondSeparatorItem().setVisible(true);
			getTaggedPdfItem().setVisible(true);
			getHighlightItem().setVisible(true);
			thirdSeparatorItem().setVisible(true);
			// Create Tag follows the toggle button, which setVisibleTags may hide.
			getCreateTagItem().setVisible(getTagContentButton().isVisible());
			fourthSeparatorItem().setVisible(true);
			
			try {
				if (document != null)
					getTaggedPdfItem().setSelected(document.isMarkedTagged());
			} catch (PDFException e) {
				Logger.log(e);
			}
		} else {
			firstSeparatorItem().setVisible(false);
			getTagContentItem().setVisible(false);
			secondSeparatorItem().setVisible(false);
			getTaggedPdfItem().setVisible(false);
			getHighlightItem().setVisible(false);
			getCreateTagItem().setVisible(false);
			fourthSeparatorItem().setVisible(false);
		}
	}

	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent pme) {
	}

	@Override
	public void popupMenuCanceled(PopupMenuEvent pme) {
	}

	@Override
	public void documentChanged(DocumentEvent docevent) {
		getTagTree().repaint();
		highlightSelectedContent();
	}
	
	private JButton getOptionsButton() {
		if (optionsButton == null) {
			optionsButton = new com.solvalio.pdf.gui.ToolbarButton(SidePanelToolbar.BUTTON_SIZE);
			optionsButton.setToolTipText(Localizer.bundle.getString("Options"));
			optionsButton.setIcon(new SwitchIcon(CursorIcons.scaleByDpi(16)));
			optionsButton.setActionCommand(optionsCommand);
			optionsButton.addActionListener(this);
		}
		return optionsButton;
	}
	
	private JCheckBoxMenuItem getTagContentItem() {
		if (tagContentItem == null) {
			tagContentItem = new JCheckBoxMenuItem(com.solvalio.pdfStudio.util.LabelBundle.lookup.getString("TagContent"));
		}
		return tagContentItem;
	}
	
	private JCheckBoxMenuItem getTaggedPdfItem() {
		if (taggedPdfItem == null) {
			taggedPdfItem = new JCheckBoxMenuItem(com.solvalio.pdfStudio.util.LabelBundle.lookup.getString("DocumentIsTaggedPDF"));
		}
		return taggedPdfItem;
	}
	
	private JCheckBoxMenuItem getHighlightItem() {
		if (highlightItem == null) {
			highlightItem = new JCheckBoxMenuItem(com.solvalio.pdfStudio.util.LabelBundle.lookup.getString("HighlightContent"));
			// Highlighting starts switched on, so selected tags show on the page until the user
			// unchecks this item.
			highlightItem.setSelected(true);
		}
		return highlightItem;
	}
	
	private Separator firstSeparatorItem() {
		if (firstSeparator == null) {
			firstSeparator = new Separator();
		}
		return firstSeparator;
	}
	
	private Separator secondSeparatorItem() {
		if (secondSeparator == null) {
			secondSeparator = new Separator();
		}
		return secondSeparator;
	}
	
	private Separator thirdSeparatorItem() {
		if (thirdSeparator == null) {
			thirdSeparator = new Separator();
		}
		return thirdSeparator;
	}

	private JToggleButton getTagContentButton() {
		// A plain toggle button rather than a ToolbarButton, so it stays pressed while marking
		// runs. Its border is painted only while the mouse hovers, and it never takes focus.
		if (tagContentButton == null) {
			tagContentButton = new JToggleButton();
			tagContentButton.setToolTipText(com.solvalio.pdfStudio.util.LabelBundle.lookup.getString("TagContent"));
			tagContentButton.setIcon(new EmailIcon(CursorIcons.scaleByDpi(16)));
			tagContentButton.setMinimumSize(SidePanelToolbar.BUTTON_SIZE);
			tagContentButton.setPreferredSize(SidePanelToolbar.BUTTON_SIZE);
			tagContentButton.setMaximumSize(SidePanelToolbar.BUTTON_SIZE);
			tagContentButton.setRolloverEnabled(true);
			tagContentButton.setFocusPainted(false);
			tagContentButton.setRequestFocusEnabled(false);
			tagContentButton.setFocusable(false);
			tagContentButton.setBorderPainted(false);
			tagContentButton.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseEntered(MouseEvent me) {
					tagContentButton.setBorderPainted(true);
					tagContentButton.repaint();
				}
				
				@Override
				public void mouseExited(MouseEvent me) {
					tagContentButton.setBorderPainted(false);
					tagContentButton.repaint();
				}
			});
			tagContentButton.setOpaque(false);
		}
		return tagContentButton;
	}
	
	private JMenuItem getCreateTagItem() {
		if (createTagItem == null) {
			createTagItem = new JMenuItem(com.solvalio.pdfStudio.util.LabelBundle.lookup.getString("CreateTag"));
		}
		return createTagItem;
	}
	
	private Separator fourthSeparatorItem() {
		if (fourthSeparator == null) {
			fourthSeparator = new Separator();
		}
		return fourthSeparator;
	}

	private JPanel getTagsPanel() {
		if (tagsPanel == null) {
			// Paints a hint over the empty tag tab: a loading text while loadingTags is set,
			// otherwise a no-tags text.
			tagsPanel = new JPanel() {
				@Override
				public void paint(Graphics g) {
					super.paint(g);
					
					if (getTagTree().getModel() == null) {
						g.setColor(ColorUtil.HINT_COLOR);
						ThemeSettings.setTextAntialiasing((Graphics2D) g);
						
						if (loadingTags)
							g.drawString(com.solvalio.pdfStudio.util.LabelBundle.lookup.getString("LoadingTags") + "...", 5, g.getFontMetrics().getHeight());
						else
							g.drawString(com.solvalio.pdfStudio.util.LabelBundle.lookup.getString("NoTags"), 5, g.getFontMetrics().getHeight());
					}
				}
			};
			tagsPanel.setLayout(new BorderLayout());
			JScrollPane scrollPane = new JScrollPane(getTagTree());
			scrollPane.setBorder(BorderFactory.createEmptyBorder());
			tagsPanel.add(scrollPane);
		}
		return tagsPanel;
	}
	
	@Override
	public void setActive(boolean val) {
		super.setActive(val);
		
		// a pane made on demand, while the open document was not given to it, shows that document
		if (val && document == null && viewer.getDocument() != null)
			attachDocument(viewer.getDocument());
		// Every activation calls loadTags; tagsRequested keeps later activations from reloading.
		if (val)
			loadTags();
	}

	/**
	 * Synchronized and guarded by tagsRequested, so a show and an activation arriving together
	 * start one load. Two threads then run in parallel. The first builds and validates the
	 * structure tree and hands its model to the event thread; the second scans every page for
	 * artifacts. The wait cursor is cleared in all three outcomes of the first thread, while the
	 * artifact thread only logs a failure.
	 */
	private synchronized void loadTags() {
		if (document == null || tagsRequested)
			return;
		
		tagsRequested = true;
		loadingTags = true;
		
		// Only show the glass pane if the parent window is a JFrame
		Window window = SwingUtilities.windowForComponent(this);
		
		final JFrame frame = (window instanceof JFrame) ? (JFrame) window : null;

		if (frame != null) {
			frame.getRootPane().getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			frame.getRootPane().getGlassPane().setVisible(true);
		}
		
		getTagsPanel().repaint();
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					PdfDictionary rootDict = RegistrationResult.getCatalog(document);
					PdfDictionary structTreeRootDict = rootDict.getAs("StructTreeRoot", PdfDictionary.class);
					
					// Without a StructTreeRoot the model stays null and the tab paints its no-tags
					// hint; the document listener is not added in that case.
					if (structTreeRootDict != null) {
						final StructTreeRootNode root = new StructTreeRootNode(document, structTreeRootDict);
						root.validate();
						final DefaultTreeModel treeModel = new DefaultTreeModel(root);
						
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								// Swing state is changed only here on the event thread, after the
								// tree was built off it.
								loadingTags = false;
								getTagTree().setModel(treeModel);
								treeModel.addTreeModelListener(TagPanel.this);
								document.addDocumentListener(TagPanel.this);
								
								if (frame != null) {
									frame.getRootPane().getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
									frame.getRootPane().getGlassPane().setVisible(false);
								}
							}
						});
						
					} else {
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								if (frame != null) {
									frame.getRootPane().getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
									frame.getRootPane().getGlassPane().setVisible(false);
								}
								loadingTags = false;
								getTagsPanel().repaint();
							}
						});
					}
				} catch (PdfParseException | PDFException e) {
					Logger.log(e);
					SwingUtilities.invokeLater(() -> {
						if (frame != null) {
							frame.getRootPane().getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
							frame.getRootPane().getGlassPane().setVisible(false);
						}
						loadingTags = false;
						getTagsPanel().repaint();
					});
				}
			}
		}).start();
		
		// Runs alongside the structure load; when it fails, the artifacts model stays as it was.
		new Thread(() -> {
			try {
				DefaultMutableTreeNode newRoot = buildArtifactTree();
				
				SwingUtilities.invokeLater(() -> {
					// A root with no page nodes is replaced by a null model, so the artifacts tab
					// paints its hint.
					if (newRoot.getChildCount() > 0) {
						getArtifactTree().setModel(new DefaultTreeModel(newRoot));
						getArtifactTree().expandAll();
					} else {
						getArtifactTree().setModel(null);
					}
				});
				
			} catch (PDFException e) {
				Logger.log(e);
			}	
		}).start();	
	}
	

	/**
	 * Builds a hidden root with one child for each page that has artifacts. Each child is labelled
	 * with the localized page word directly followed by the one-based page number and holds one
	 * leaf per artifact. Pages without artifacts are left out. It reads every page, so callers run
	 * it off the event thread.
	 */
	private DefaultMutableTreeNode buildArtifactTree() throws PDFException {
		DefaultMutableTreeNode node = new DefaultMutableTreeNode();
		for (int p = 0; p < document.getPageCount(); p++) {
			OcrDocument od = document.getPage(p);
			List<StructAttributes> artifacts = collectArtifacts(od);
			
			if (artifacts.size() > 0) {
				DefaultMutableTreeNode pNode = new DefaultMutableTreeNode(Localizer.bundle.getString("Page") + Integer.toString(p + 1));
				for (StructAttributes a : artifacts)
					pNode.add(new DefaultMutableTreeNode(a));
				
				node.add(pNode);
			}
		}
		return node;
	}

	/**
	 * Groups the page's text items by the enclosing marked-content begin operator tagged Artifact.
	 * The LinkedHashMap keeps artifacts in the order in which their first item appears. An item
	 * inside several Artifact sections joins each of them. The section's properties are passed on
	 * only when the operator carries them as a dictionary, otherwise null.
	 */
	private List<StructAttributes> collectArtifacts(OcrDocument od) throws PDFException {
		List<TextItem> text = PageItems.collectText(od);
		Map<PdfMarkedContentBegin, List<TextItem>> artifacts = new LinkedHashMap<>();
		
		for (TextItem item : text) {
			if (item instanceof MarkedTextItem) {
				List<PdfMarkedContentBegin> mcList = ((MarkedTextItem) item).getMarkedContents();
				if (mcList != null) {
					for (PdfMarkedContentBegin mc : mcList) {
						if ("Artifact".equals(mc.getTag())) {
							List<TextItem> items = artifacts.get(mc);
							
							if (items != null) {
								items.add(item);
							} else {
								items = new ArrayList<>();
								items.add(item);
								artifacts.put(mc, items);
							}
						}
					}
				}
			}
		}
		
		List<StructAttributes> aList = new ArrayList<>();
		for (PdfMarkedContentBegin mcb : artifacts.keySet()) {
			PdfDictionary att = null;
			if (mcb instanceof MarkedContentWithProperties &&
					((MarkedContentWithProperties) mcb).getProperties() instanceof PdfDictionary) {
				att = (PdfDictionary) ((MarkedContentWithProperties) mcb).getProperties();
			}
			aList.add(new StructAttributes(artifacts.get(mcb), att, od.getPageIndex())); 
		}
		
		return aList;
	}

	private JPanel getArtifactsPanel() {
		if (artifactsPanel == null) {
			artifactsPanel = new JPanel(new MigLayout()) {	
				// Paints a no-artifacts hint while the artifact tree has no model.
				@Override
				public void paint(Graphics g) {
					super.paint(g);
					
					if (getArtifactTree().getModel() == null) {
						g.setColor(ColorUtil.HINT_COLOR);
						ThemeSettings.setTextAntialiasing((Graphics2D) g);
						
						g.drawString(com.solvalio.pdfStudio.util.LabelBundle.lookup.getString("NoArtifacts"), 5, g.getFontMetrics().getHeight());
					}
				}
			};
			artifactsPanel.setLayout(new BorderLayout());
			JScrollPane scrollPane = new JScrollPane(getArtifactTree());
			scrollPane.setBorder(BorderFactory.createEmptyBorder());
			artifactsPanel.add(scrollPane);
		}
		return artifactsPanel;
	}
	
	private ExpandableTree getArtifactTree() {
		// Single selection matches highlightArtifact, which draws one artifact. The hidden root
		// makes the page nodes appear as top-level rows.
		if (artifactTree == null) {
			artifactTree = new ExpandableTree();
			artifactTree.setModel(null);
			artifactTree.setRootVisible(false);
			artifactTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
			artifactTree.setRowHeight(0);
			artifactTree.updateUI();
			
			artifactTree.setCellRenderer(new DefaultTreeCellRenderer() {
				@Override
				public Component getTreeCellRendererComponent(JTree tree,
						Object value, boolean selected, boolean expanded,
						boolean leaf, int row, boolean hasFocus) {
					
					Component comp = super.getTreeCellRendererComponent(tree, value, selected, expanded,
							leaf, row, hasFocus);
					// Image icons from the default renderer are rescaled for the screen DPI each
					// time a cell is rendered.
					if (getIcon() instanceof ImageIcon) {
	                    setIcon(new ImageIcon(((ImageIcon) getIcon()).getImage().getScaledInstance(
	                    		CursorIcons.scaleByDpi(getIcon().getIconWidth()),
	                    		CursorIcons.scaleByDpi(getIcon().getIconHeight()), Image.SCALE_SMOOTH)));
					}
					return comp;
				}
				
			});
		}
		return artifactTree;
	}
	
	/**
	 * Add, delete and options are shown only on the tag tab. If marking is on when the tab
	 * changes, a new marking tool starts in the mode for the new tab and replaces the current one.
	 */
	private void updateForTab() {
		if (getTabbedPane().getSelectedComponent() == getTagsPanel()) {
			getAddTagButton().setVisible(true);
			getDeleteButton().setVisible(true);
			getOptionsButton().setVisible(true);
			secondToolbarSeparatorItem().setVisible(true);
			if (getTagContentButton().isSelected())
				startMarking(MarkMode.MARK_CONTENT);
		} else if (getTabbedPane().getSelectedComponent() == getArtifactsPanel()) {
			getAddTagButton().setVisible(false);
			getDeleteButton().setVisible(false);
			getOptionsButton().setVisible(false);
			secondToolbarSeparatorItem().setVisible(false);
			if (getTagContentButton().isSelected())
				startMarking(MarkMode.MARK_ARTIFACT);
		}
	}

	private JTabbedPane getTabbedPane() {
		if (tabbedPane == null) {
			tabbedPane = new JideTabbedPane();
			tabbedPane.setTabResizeMode(2);
			// Mac gets no content border; other platforms get a one-pixel top border.
			if (Platform.isMac()) {
				tabbedPane.setContentBorderInsets(new Insets(0, 0, 0, 0));
			} else {
				tabbedPane.setContentBorderInsets(new Insets(1, 0, 0, 0));
			}
		}
		return tabbedPane;
	}
	
	private JSeparator firstToolbarSeparatorItem() {
		if (firstToolbarSeparator == null) {
			firstToolbarSeparator = new VerticalSeparator(VerticalSeparator.SMALL_SIZE);
		}
		return firstToolbarSeparator;
	}
	
	private JSeparator secondToolbarSeparatorItem() {
		if (secondToolbarSeparator == null) {
			secondToolbarSeparator = new VerticalSeparator(VerticalSeparator.SMALL_SIZE);
		}
		return secondToolbarSeparator;
	}
	
	private JPopupMenu getArtifactMenu() {
		if (artifactMenu == null) {
			artifactMenu = new JPopupMenu();
			artifactMenu.add(getArtifactPropertiesItem());
		}
		
		return artifactMenu;
	}

	private JMenuItem getArtifactPropertiesItem() {
		if (artifactPropertiesItem == null) {
			artifactPropertiesItem = new JMenuItem(Messages.getString("Properties"));
		}
		return artifactPropertiesItem;
	}



	@Override
	public void onSelectionChanged() {
		new Thread(() -> {
			try {
				DefaultMutableTreeNode newRoot = buildArtifactTree();
				
				SwingUtilities.invokeLater(() -> {
					if (newRoot.getChildCount() > 0) {
						getArtifactTree().setModel(new DefaultTreeModel(newRoot));
						getArtifactTree().expandAll();
					} else {
						getArtifactTree().setModel(null);
					}
				});
				
			} catch (PDFException e) {
				Logger.log(e);
			}	
		}).start();	
	}



	@Override
	public void onItemsRemoved(List<ContentItem2> ciList) {
		TreePath[] tps = new TreePath[ciList.size()];
		for (int x = 0; x < ciList.size(); x++)
			tps[x] = new TreePath(((DefaultMutableTreeNode) ciList.get(x)).getPath());
		
		getTagTree().getSelectionModel().setSelectionPaths(tps);
		getTagTree().scrollPathToVisible(tps[0]);
		
		// Edit the tag
		editTagProperties();
	}
	
}
