/*
 * Shows the document's comments as a tree whose root children are page nodes, with a header of
 * expand, collapse, search and options buttons, and keeps the tree's selection in step with the
 * viewer's annotation selection in both directions. Page updates rebuild one page's branch from
 * that page's annotation list, then recount the annotation nodes for the header title. Tree
 * selection changes are pushed to the viewer, and viewer selection callbacks add or remove tree
 * paths; the shared selectionSyncing flag stops each side from echoing the other's change back.
 * Search collects matching nodes by a depth-first walk, stores its options in searchState, and
 * steps through the matches with Enter, Shift+Enter or the previous and next buttons. Header and
 * search components are created on the first call of their getters and cached in fields.
 */
package com.solvalio.viewer.sidebar.panels;

import com.solvalio.logging.Logger;
import com.solvalio.pdf.annotation.AnnotationEvent;
import com.solvalio.pdf.annotation.AnnotationListener;
import com.solvalio.pdf.annotation.Comment;
import com.solvalio.pdf.annotation.action.AnnotationRef;
import com.solvalio.pdf.annotation.action.AnnotationSelectionListener;
import com.solvalio.pdf.annotation.action.ViewerController;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.annotations.AnnotationUtil;
import com.solvalio.pdf.document.DocumentChange;
import com.solvalio.pdf.popup.DocumentContext;
import com.solvalio.pdf.popup.DocumentViewer;
import com.solvalio.pdf.popup.SearchTextField;
import com.solvalio.pdf.popup.SearchToggleButton;
import com.solvalio.pdf.popup.SidebarPanelHost;
import com.solvalio.pdf.gui.ToolbarButton;
import com.solvalio.pdf.popup.ToolbarSeparator;
import com.solvalio.pdf.popup.tree.CommentTree;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.util.DpiScale;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.util.MessageDialogs;
import com.solvalio.pdf.util.MouseDragAdapter;
import com.solvalio.pdf.util.PageInfo;
import com.solvalio.viewer.PdfViewer;
import com.solvalio.viewer.ViewerHelper;
import com.solvalio.viewer.icons.CollapseIcon;
import com.solvalio.viewer.icons.ExpandIcon;
import com.solvalio.viewer.icons.NextIcon;
import com.solvalio.viewer.icons.OptionsIcon;
import com.solvalio.viewer.icons.PreviousIcon;
import com.solvalio.viewer.icons.SearchIcon;
import com.solvalio.viewer.icons.SearchOptionsIcon;
import com.solvalio.viewer.search.SearchOptions;
import com.solvalio.viewer.sidebar.SidebarHeader;
import com.solvalio.viewer.sidebar.SidebarTab;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class CommentsPanel extends BaseSidebarPanel implements ActionListener, TreeSelectionListener, SidebarTab,
		AnnotationListener, AnnotationSelectionListener, KeyListener {
	/**
	 * Width this panel asks for in the sidebar, scaled by the display factor; at a scale of 1.5 it
	 * is 450 pixels.
	 */
	public int preferredWidth = (int) (300 * DpiScale.getScale());

	private CommentTree commentTree;

	private ToolbarButton expandButton;
	private ToolbarButton collapseButton;
	protected OptionsMenuButton optionsButton;
	private JToggleButton searchToggleButton;

	private String collapseAllCommand = "CollapseAll"; //$NON-NLS-1$
	private String expandAllCommand = "ExpandAll"; //$NON-NLS-1$
	protected String printCommand = "Print"; //$NON-NLS-1$
	private String searchToggleCommand = "SearchToggle"; //$NON-NLS-1$
	private String searchPreviousCommand = "SearchPrevious"; //$NON-NLS-1$
	private String searchNextCommand = "SearchNext"; //$NON-NLS-1$
	private String searchOptionsCommand = "SearchOptions"; //$NON-NLS-1$

	protected TitledPanel commentsPanelHolder;
	private JToolBar searchToolBar;
	private ToolbarButton searchOptionsButton;
	private ToolbarButton previousButton;
	private ToolbarButton nextButton;
	private JLabel matchCountLabel;
	protected SearchTextField searchField;

	/**
	 * Tree nodes whose annotation text matched the last search, in depth-first order from the
	 * root. showMatch indexes into this list, and resetSearch replaces it with a new empty list.
	 */
	private Vector<DefaultMutableTreeNode> matchNodes;
	/**
	 * Position of the selected match in matchNodes; it is -1 after a reset, before any match is
	 * shown.
	 */
	private int currentMatchIndex;

	private JCheckBoxMenuItem caseSensitiveItem;
	private JCheckBoxMenuItem wholeWordsItem;
	private JPopupMenu searchOptionsMenu;

	private DocumentViewer viewer;

	private JScrollPane treeScrollPane;
	/**
	 * Records whether the drag-scroll listener is installed, so printComments can remove it for
	 * the print and add it again afterwards.
	 */
	private boolean dragScrollEnabled = false;

	/**
	 * Set while this panel is pushing a selection change to the tree or to the viewer. The tree
	 * and viewer callbacks return early while it is true, which breaks the loop in which each
	 * side's change would trigger the other.
	 */
	private boolean selectionSyncing = false;

	/**
	 * Parameters of the last search.
	 */
	private SearchOptions searchState = new SearchOptions();

	/**
	 * Directions for runSearch; keyPressed passes the same values as the literals 1 and -1.
	 */
	private static final int FORWARD = 1, BACKWARD = -1;

	/**
	 * Registers with the annotation controller, then puts the tree in a scroll pane at the center
	 * and the header, with its search bar, at the top. The options menu's three items also report
	 * to actionPerformed, so their commands are handled there alongside the header buttons.
	 */
	public CommentsPanel(PdfViewer ipdfUCP, DocumentContext docContext, JPanel sidebar, DocumentViewer zviewer) {
		super(ipdfUCP, docContext, sidebar);
		viewer = zviewer;
		pdfViewer.getAnnotationController().addListener(this);
		setLayout(new BorderLayout());
		setFocusable(true);
		commentTree = new CommentTree();
		treeScrollPane = new JScrollPane(commentTree);
		commentTree.addTreeSelectionListener(this);
		add(treeScrollPane, BorderLayout.CENTER);
		add((JComponent) getCommentsPanel(), BorderLayout.PAGE_START);

		getOptionsMenuButton().getPrimaryItem().addActionListener(this);
		getOptionsMenuButton().getSecondaryItem().addActionListener(this);
		getOptionsMenuButton().getOptionsItem().addActionListener(this);
	}

	/**
	 * A panel without a tree counts as empty.
	 */
	public boolean isTreeEmpty() {
		if (commentTree != null)
			return commentTree.isEmpty();
		return true;
	}

	/**
	 * Rebuilds the whole branch for the page from the page's current annotation list and passes
	 * the new annotation along; the remove and refresh variants pass null instead.
	 */
	public void addComment(Annotation annotation, int pageIndex) {
		commentTree.updatePage(pageIndex, getPageItems(pageIndex), annotation);
		updateTitle();
	}

	/**
	 * Returns the page's annotation list, or an empty list when reading the document or the page
	 * throws. A failed read therefore turns into an empty page branch instead of an exception for
	 * the caller.
	 */
	private List<Comment> getPageItems(int pageIndex) {
		Vector pageItems = new Vector();
		try {
			pageItems = pdfViewer.getDocument().getPage(pageIndex).getAnnotations();
		} catch (Exception ex) {
			Logger.log(ex);
		}
		return pageItems;
	}

	public void removeComment(Annotation annotation, int pageIndex) {
		if (commentTree != null) {
			commentTree.updatePage(pageIndex, getPageItems(pageIndex), null);
			updateTitle();
		}
	}

	public void refreshPage(int pageIndex) {
		if (commentTree != null) {
			commentTree.updatePage(pageIndex, getPageItems(pageIndex), null);
			updateTitle();
		}
	}

	public void clearAllComments() {
		if (commentTree != null) {
			commentTree.clearAll();
			updateTitle();
		}
	}

	public void removePage(int index) {
		if (commentTree != null) {
			commentTree.removePage(index);
			updateTitle();
		}
	}

	/**
	 * The search is reset after the change because matchNodes may still hold nodes that
	 * applyChange has removed or moved.
	 */
	public void updateFromDocument(DocumentChange change, PageInfo pageInfo) {
		if (commentTree != null) {
			commentTree.applyChange(change, pageInfo);
			updateTitle();
			resetSearch();
		}
	}

	@Override
	public void valueChanged(TreeSelectionEvent e) {
		// Only selection events from a comment tree are handled. The viewer is told about each
		// changed path, and a group node stands for all the comments it holds.
		if (!(e.getSource() instanceof CommentTree))
			return;

		// Returns while selectionSyncing is set, so a selection this panel put into the tree is
		// not sent back to the viewer.
		if (selectionSyncing || e.getPaths() == null)
			return;

		((ViewerController) pdfViewer.getAnnotationController()).setSidebarSelecting(true);

		List removedSelections = new Vector();
		List addedSelections = new Vector();
		for (int i = 0; i < e.getPaths().length; i++) {
			// Each path in the event was either added or removed; isAddedPath tells which, so one
			// event can move the selection from one node to another.
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.getPaths()[i].getLastPathComponent();

			Object userobj = node.getUserObject();
			// A Comment user object is cast to Annotation, so every comment placed in the tree
			// must also be an Annotation.
			if (userobj instanceof Comment) {
				if (e.isAddedPath(i)) {
					addedSelections.add((Annotation) userobj);
				} else {
					removedSelections.add((Annotation) userobj);
				}
			} else if (userobj instanceof CommentGroupNode) {
				if (e.isAddedPath(i)) {
					addedSelections.addAll(((CommentGroupNode) userobj).getComments());
				} else {
					removedSelections.addAll(((CommentGroupNode) userobj).getComments());
				}

			}
		}

		// mark the tree as syncing so the viewer's selection callbacks do not update the tree again
		selectionSyncing = true;

		// first deselect the annotations removed from the tree selection
		for (int i = 0; i < removedSelections.size(); i++) {
			// Deselecting before selecting matters when a comment appears in both lists. For
			// example, when the selection moves from a group node to one of its own comments, that
			// comment is removed with the group and then selected again, so it ends up selected.
			pdfViewer.deselect((Comment) removedSelections.get(i));
		}

		// then select the annotations added to the tree selection
		for (int i = 0; i < addedSelections.size(); i++) {
			pdfViewer.select((Comment) addedSelections.get(i));
		}

		selectionSyncing = false;
	}

	/**
	 * Each header and search button is built on the first call and cached, so the getter returns
	 * the same instance every time and adds its action listener only once.
	 */
	@Override
	public JButton getCollapseButton() {
		if (collapseButton == null) {
			collapseButton = new ToolbarButton(TitledPanel.BUTTON_SIZE);
			collapseButton.setToolTipText(Localizer.bundle.getString("Collapse")); //$NON-NLS-1$
			collapseButton.setIcon(new CollapseIcon(CursorIcons.scaleByDpi(16)));
			collapseButton.setActionCommand(collapseAllCommand);
			collapseButton.addActionListener(this);
		}
		return collapseButton;
	}

	@Override
	public final JButton getOptionsButton() {
		return getOptionsMenuButton();
	}
	
	@Override
	public final AbstractButton getOptionsAbstractButton() {
		return getOptionsMenuButton();
	}

	@Override
	public final JMenuItem getOptionsMenuItem() {
		return getOptionsMenuButton().getOptionsItem();
	}

	@Override
	public OptionsMenuButton getOptionsMenuButton() {
		// The menu button owns the popup and its primary, secondary and options items; the other
		// options getters all delegate to this one instance.
		if (optionsButton == null) {
			optionsButton = new OptionsMenuButton(TitledPanel.BUTTON_SIZE, false);
			optionsButton.setToolTipText(Localizer.bundle.getString("Options")); //$NON-NLS-1$
			optionsButton.setIcon(new OptionsIcon(CursorIcons.scaleByDpi(16)));
		}
		return optionsButton;
	}

	@Override
	public JPopupMenu getOptionsPopupMenu() {
		return getOptionsMenuButton().getPopupMenu();
	}

	@Override
	public JToggleButton getSearchToggleButton() {
		if (searchToggleButton == null) {
			searchToggleButton = new SearchToggleButton(TitledPanel.BUTTON_SIZE);
			searchToggleButton.setToolTipText(Localizer.bundle.getString("Search")); //$NON-NLS-1$
			searchToggleButton.setIcon(new SearchIcon(CursorIcons.scaleByDpi(16)));
			searchToggleButton.addActionListener(this);
			searchToggleButton.setActionCommand(searchToggleCommand);
		}
		return searchToggleButton;
	}

	/**
	 * The toolbar starts hidden, and the search toggle shows it. Its component listener moves
	 * focus to the search field when the bar is shown and back to the viewer's content pane when
	 * it is hidden, so typing goes to the right place.
	 */
	public JToolBar getSearchToolBar() {
		if (searchToolBar == null) {
			searchToolBar = new JToolBar();
			searchToolBar.setFloatable(false);
			searchToolBar.setLayout(new BoxLayout(searchToolBar, BoxLayout.X_AXIS));
			searchToolBar.setVisible(false);
			searchToolBar.add(Box.createRigidArea(new Dimension(1, 1)));

			searchToolBar.add(getSearchFieldComponent());
			searchToolBar.add(getSearchOptionsButton());
			searchToolBar.add(getPreviousButton());
			searchToolBar.add(getNextButton());
			searchToolBar.add(getMatchCountLabel());

			searchToolBar.addComponentListener(new ComponentAdapter() {
				@Override
				public void componentShown(ComponentEvent e) {
					getSearchField().requestFocusInWindow();
				}

				@Override
				public void componentHidden(ComponentEvent e) {
					pdfViewer.getRootPane().getContentPane().requestFocusInWindow();
				}
			});
		}
		return searchToolBar;
	}

	@Override
	public JPopupMenu getOptionsPopup() {
		return getOptionsMenuButton().getPopupMenu();
	}

	@Override
	public JMenuItem getSecondaryMenuItem() {
		return getOptionsMenuButton().getSecondaryItem();
	}

	@Override
	public JMenuItem getPrimaryMenuItem() {
		return getOptionsMenuButton().getPrimaryItem();
	}

	@Override
	public JButton getExpandButton() {
		if (expandButton == null) {
			expandButton = new ToolbarButton(TitledPanel.BUTTON_SIZE);
			expandButton.setToolTipText(Localizer.bundle.getString("Expand")); //$NON-NLS-1$
			expandButton.setIcon(new ExpandIcon(CursorIcons.scaleByDpi(16)));
			expandButton.setActionCommand(expandAllCommand);
			expandButton.addActionListener(this);
		}
		return expandButton;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The first three commands are compared with ColorUtil.isEqual and the search commands by
		// reference. The reference branches match only the exact String objects that the getters
		// set as action commands, so a command with the same text from another source is not
		// handled by them.
		if (ColorUtil.isEqual(e.getActionCommand(), collapseAllCommand)) {
			collapseAll();
		} else if (ColorUtil.isEqual(e.getActionCommand(), expandAllCommand)) {
			expandAll();
		} else if (ColorUtil.isEqual(e.getActionCommand(), printCommand)) {
			printComments();
		} else if (e.getActionCommand() == searchToggleCommand) {
			// The toolbar's visibility follows the toggle's state after the click, so the same
			// button both opens and closes the search bar.
			getSearchToolBar().setVisible(getSearchToggleButton().isSelected());
		} else if (e.getActionCommand() == searchNextCommand) {
			goToNextMatch();
		} else if (e.getActionCommand() == searchPreviousCommand) {
			goToPreviousMatch();
		} else if (e.getActionCommand() == searchOptionsCommand) {
			// Drops the search options menu just below the search field, aligned with its left
			// edge.
			getSearchOptionsPopup().show(getSearchField(), 0, getSearchField().getHeight());
		} else if (e.getActionCommand().equals(OptionsMenuButton.EXPORT_TEXT_COMMAND)) {
			AnnotationUtil.exportCommentsToText(pdfViewer);
			
		} else if (e.getActionCommand().equals(OptionsMenuButton.EXPORT_XML_COMMAND)) {
			AnnotationUtil.exportCommentsXml(pdfViewer);
			
		} else if (e.getActionCommand().equals(OptionsMenuButton.PRINT_COMMAND)) {
			printComments();
		}
	}

	@Override
	public SidebarHeader getCommentsPanel() {
		// The header is a TitledPanel. Its button bar holds expand and collapse, the search toggle
		// and the options button, in groups split by separators, and the search toolbar is docked
		// below it. updateTitle relies on the header being a TitledPanel.
		if (commentsPanelHolder == null) {
			commentsPanelHolder = new TitledPanel(Localizer.bundle.getString("Comments")); //$NON-NLS-1$
			commentsPanelHolder.getButtonBar().add(getExpandButton());
			commentsPanelHolder.getButtonBar().add(getCollapseButton());
			commentsPanelHolder.getButtonBar().add(new ToolbarSeparator(ToolbarSeparator.VERTICAL));
			commentsPanelHolder.getButtonBar().add(getSearchToggleButton());
			commentsPanelHolder.getButtonBar().add(new ToolbarSeparator(ToolbarSeparator.VERTICAL));
			commentsPanelHolder.getButtonBar().add(getOptionsMenuButton());
			commentsPanelHolder.add(getSearchToolBar(), BorderLayout.SOUTH);
		}

		return commentsPanelHolder;
	}

	@Override
	public JTree getCommentTree() {
		return commentTree;
	}

	/**
	 * Prints the comment tree.
	 */
	@Override
	public void printComments() {
		// While drag scrolling is on, its listeners are removed for the print and added again
		// afterwards, so the tree prints without them attached.
		if (canPrint() && commentTree != null) {
			if (dragScrollEnabled) {
				setDragScrollEnabled(false);
				commentTree.printTree(0);
				setDragScrollEnabled(true);
			} else {
				commentTree.printTree(0);
			}
		}
	}

	/**
	 * Expands all the nodes in the sidebar tree
	 */
	@Override
	public void expandAll() {
		if (commentTree != null)
			commentTree.expandAll();
	}

	/**
	 * Collapses all the nodes in the sidebar tree
	 */
	@Override
	public void collapseAll() {
		if (commentTree != null)
			commentTree.collapseAll();
	}

	protected Component getSearchFieldComponent() {
		return getSearchField();
	}

	/**
	 * Fixed size of the search field, 120 by 21 scaled; at a scale of 2 it is 240 by 42. It is
	 * used as the preferred, minimum and maximum size, so the box layout neither stretches nor
	 * shrinks the field.
	 */
	protected Dimension getSearchFieldSize() {
		return new Dimension((int) (120 * DpiScale.getScale()), (int) (21 * DpiScale.getScale()));
	}

	@Override
	public JTextField getSearchField() {
		if (searchField == null) {
			searchField = new SearchTextField();
			searchField.setPromptText(Localizer.bundle.getString("Find"));
			Dimension size = getSearchFieldSize();
			searchField.setPreferredSize(size);
			searchField.setMinimumSize(size);
			searchField.setMaximumSize(size);

			// updateUI runs after the size variant is set so the look and feel rebuilds the field
			// in its small form. The key listener lets Enter run the search.
			searchField.putClientProperty("JComponent.sizeVariant", "small"); //$NON-NLS-1$ //$NON-NLS-2$
			searchField.updateUI();
			searchField.addKeyListener(this);
		}
		return searchField;
	}

	@Override
	public JButton getSearchOptionsButton() {
		if (searchOptionsButton == null) {
			searchOptionsButton = new ToolbarButton((Dimension) null);
			searchOptionsButton.setToolTipText(Localizer.bundle.getString("SearchOptions")); //$NON-NLS-1$
			searchOptionsButton.setIcon(new SearchOptionsIcon(CursorIcons.scaleByDpi(16)));
			searchOptionsButton.setActionCommand(searchOptionsCommand);
			searchOptionsButton.addActionListener(this);
		}
		return searchOptionsButton;
	}

	@Override
	public JButton getPreviousButton() {
		if (previousButton == null) {
			previousButton = new ToolbarButton(TitledPanel.BUTTON_SIZE);
			previousButton.setToolTipText(Localizer.bundle.getString("PreviousOccurence")); //$NON-NLS-1$
			previousButton.setIcon(new PreviousIcon(CursorIcons.scaleByDpi(24)));
			previousButton.setActionCommand(searchPreviousCommand);
			previousButton.addActionListener(this);
			// Both navigation buttons start disabled; showMatch enables them once a search has
			// matches.
			previousButton.setEnabled(false);
		}
		return previousButton;
	}

	@Override
	public JButton getNextButton() {
		if (nextButton == null) {
			nextButton = new ToolbarButton(TitledPanel.BUTTON_SIZE);
			nextButton.setToolTipText(Localizer.bundle.getString("NextOccurence")); //$NON-NLS-1$
			nextButton.setIcon(new NextIcon(CursorIcons.scaleByDpi(24)));
			nextButton.setActionCommand(searchNextCommand);
			nextButton.addActionListener(this);
			nextButton.setEnabled(false);
		}
		return nextButton;
	}

	@Override
	public JLabel getMatchCountLabel() {
		if (matchCountLabel == null) {
			matchCountLabel = new JLabel();
			// Stays hidden until a search finds matches, then shows the count in parentheses.
			matchCountLabel.setVisible(false);
		}
		return matchCountLabel;
	}

	private void goToNextMatch() {
		showMatch(currentMatchIndex + 1);
	}

	private void goToPreviousMatch() {
		showMatch(currentMatchIndex - 1);
	}

	/**
	 * Selects the match at index and scrolls to it; index must lie within matchNodes. Previous is
	 * enabled only when an earlier match exists, and next only when a later one does. With three
	 * matches, index 0 enables next only, index 1 enables both, and index 2 enables previous only.
	 */
	private void showMatch(int index) {
		currentMatchIndex = index;

		if (index > 0) {
			getPreviousButton().setEnabled(true);
		} else {
			getPreviousButton().setEnabled(false);
		}

		if (index + 1 < matchNodes.size()) {
			getNextButton().setEnabled(true);
		} else {
			getNextButton().setEnabled(false);
		}

		TreePath path = new TreePath(matchNodes.get(index).getPath());
		commentTree.setSelectionPath(path);
		commentTree.scrollPathToVisible(path);
	}

	/**
	 * Empties the match list and replaces the stored options, so the next runSearch compares
	 * against a fresh SearchOptions.
	 */
	private void resetSearch() {
		currentMatchIndex = -1;
		matchNodes = new Vector<DefaultMutableTreeNode>();
		searchState = new SearchOptions();

		getPreviousButton().setEnabled(false);
		getNextButton().setEnabled(false);
		getMatchCountLabel().setVisible(false);
	}

	/**
	 * Runs on Enter. When the text and both option flags equal the stored last search, it steps
	 * one match in the given direction, provided the matching button is enabled. Otherwise it
	 * resets, stores the new options, collects matches again and shows the first one. Searching
	 * "note" twice moves from the first match to the second, but ticking case-sensitive in between
	 * starts over at the first.
	 */
	private void runSearch(int direction) {
		boolean matchCase = getCaseSensitiveItem().isSelected();
		boolean wholeWords = getWholeWordsItem().isSelected();
		String searchTerm = getSearchField().getText();

		if (ColorUtil.isEqual(searchState.getSearchText(), searchTerm) && searchState.isMatchCase() == matchCase
				&& searchState.isWholeWords() == wholeWords) {
			// same search as last one, step through the existing matches

			if (matchNodes.size() > 0) {
				// At the last match the next button is disabled, so Enter does nothing there
				// instead of wrapping around; Shift+Enter at the first match behaves the same way.
				if (direction == FORWARD && getNextButton().isEnabled()) {
					goToNextMatch();
				} else if (direction == BACKWARD && getPreviousButton().isEnabled()) {
					goToPreviousMatch();
				}
			}

		} else {
			// start the search from scratch
			resetSearch();
			searchState.setMatchCase(matchCase);
			searchState.setWholeWords(wholeWords);
			searchState.setSearchText(searchTerm);

			// When the term is empty only the reset takes effect, which hides the count label and
			// disables both navigation buttons.
			if (!ColorUtil.isEmpty(searchState.getSearchText())) {

				collectMatches(searchState.getSearchText(), matchNodes, searchState.isMatchCase(),
						searchState.isWholeWords());

				if (matchNodes.size() > 0) {
					showMatch(0);
					getMatchCountLabel().setText(" (" + matchNodes.size() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
					getMatchCountLabel().setVisible(true);
				} else {
					// With no matches, the user is told so and the tree selection is cleared.
					MessageDialogs.showInfo(this, Localizer.bundle.getString("NoMatchesFound")); //$NON-NLS-1$
					commentTree.setSelectionPath(null);
				}
			}
		}
	}

	private void collectMatches(String searchTerm, Vector<DefaultMutableTreeNode> matchNodes, boolean matchCase,
			boolean wholeWords) {
		collectMatchesUnder(searchTerm, matchNodes, (DefaultMutableTreeNode) commentTree.getModel().getRoot(),
				matchCase, wholeWords);
	}

	/**
	 * Walks the subtree depth-first, parent before children, testing each node whose user object
	 * is an Annotation with non-empty contents. Unless matchCase is set, both the contents and the
	 * term are lowercased before indexOf. Children are always visited, so annotation nodes nested
	 * under other nodes are searched too. Each node is added at most once.
	 */
	private void collectMatchesUnder(String searchTerm, Vector<DefaultMutableTreeNode> matchNodes,
			DefaultMutableTreeNode node, boolean matchCase, boolean wholeWords) {
		if (node.getUserObject() instanceof Annotation) {
			Annotation annotation = (Annotation) node.getUserObject();
			if (!ColorUtil.isEmpty(annotation.getContents())) {
				String str = annotation.getContents();

				String term = searchTerm;
				if (!matchCase) {
					str = str.toLowerCase();
					term = term.toLowerCase();
				}
				if (str.indexOf(term) > -1) {
					// For whole words, each occurrence is checked in turn, and a failed one moves
					// the search past it. In "concat cat" the term "cat" is first found at 3,
					// where the preceding 'n' is a letter. The next hit is at 7, bounded by a
					// space and the end of the string, so the node matches.
					if (wholeWords) {
						int indexFront = 0;
						while (indexFront != -1) {
							indexFront = str.indexOf(term, indexFront);
							if (indexFront > -1) {
								if (isWholeWordMatch(str, term, indexFront)) {
									matchNodes.add(node);
									break;
								} else {
									indexFront += term.length();
								}
							}
						}
					} else {
						matchNodes.add(node);
					}
				}
			}
		}

		// continue collecting from the child nodes
		for (int i = 0; i < node.getChildCount(); i++) {
			collectMatchesUnder(searchTerm, matchNodes, (DefaultMutableTreeNode) node.getChildAt(i), matchCase,
					wholeWords);
		}
	}

	/**
	 * An occurrence is a whole word when the character before it, if there is one, and the
	 * character after it, if there is one, are not word characters; the start and end of the
	 * string count as boundaries. For "cat's" with the term "cat" at 0, the next character is an
	 * apostrophe, so it matches.
	 */
	private boolean isWholeWordMatch(String str, String term, int indexFront) {
		if (indexFront == 0) {
			int endIndex = indexFront + term.length();
			if (endIndex >= str.length()) {
				return true;
			}

			// so the search word is in the middle of the string.
			// we get the character next to it (endIndex).
			// if it's anything other than an alphanumberic character,
			// we also have a whole word match.
			char nextChar = str.charAt(endIndex);
			if (!isWordChar(nextChar)) {
				return true;
			}

		} else {
			int beginIndex = indexFront - 1;
			int endIndex = indexFront + term.length();

			if (endIndex < str.length()) {
				char prevChar = str.charAt(beginIndex);
				char nextChar = str.charAt(endIndex);

				if (!isWordChar(prevChar) && !isWordChar(nextChar)) {
					return true;
				}
			} else {
				char prevChar = str.charAt(beginIndex);
				if (!isWordChar(prevChar)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Only ASCII letters and digits count as word characters. An accented letter or an underscore
	 * acts as a separator, so "café" contains the whole word "caf".
	 */
	private boolean isWordChar(char c) {
		if ('a' <= c && c <= 'z' || 'A' <= c && c <= 'Z')
			return true;
		if ('0' <= c && c <= '9')
			return true;

		return false;
	}

	/**
	 * runSearch reads both check boxes on each Enter, so changing either one starts a new search
	 * on the next Enter.
	 */
	public JPopupMenu getSearchOptionsPopup() {
		if (searchOptionsMenu == null) {
			searchOptionsMenu = new JPopupMenu();
			searchOptionsMenu.add(getWholeWordsItem());
			searchOptionsMenu.add(getCaseSensitiveItem());
		}

		return searchOptionsMenu;
	}

	public JCheckBoxMenuItem getCaseSensitiveItem() {
		if (caseSensitiveItem == null) {
			caseSensitiveItem = new JCheckBoxMenuItem(Localizer.bundle.getString("CaseSensitive"));
		}

		return caseSensitiveItem;
	}

	public JCheckBoxMenuItem getWholeWordsItem() {
		if (wholeWordsItem == null) {
			wholeWordsItem = new JCheckBoxMenuItem(Localizer.bundle.getString("WholeWordsOnly"));
		}

		return wholeWordsItem;
	}

	/**
	 * Called when the viewer selects an annotation. A reply is located through its parent's group
	 * node, and any other annotation through its own node. If no node is found, the tree is left
	 * unchanged.
	 */
	@Override
	public void selectAnnotation(AnnotationEvent e) {
		if (selectionSyncing) {
			return;
		}

		DefaultMutableTreeNode foundNode = null;

		if (((Annotation) e.getComment()).isReply()) {
			foundNode = findCommentNode(e);
		} else {
			foundNode = findNodeFor(e); // regular search
		}

		if (foundNode != null) {
			selectionSyncing = true;

			commentTree.addSelectionPath(new TreePath(foundNode.getPath()));

			// The view scrolls only when this is the sole selected path, so adding to a multiple
			// selection does not move the view.
			if (commentTree.getSelectionPaths().length == 1) {
				commentTree.scrollPathToVisible(new TreePath(foundNode.getPath()));
			}
			selectionSyncing = false;

		}
	}

	@Override
	public void deselectAnnotations(Vector<AnnotationEvent> itemSelections) {
		if (selectionSyncing) {
			return;
		}

		Vector<DefaultMutableTreeNode> foundNodes = new Vector<DefaultMutableTreeNode>();

		for (int i = 0; i < itemSelections.size(); i++) {
			DefaultMutableTreeNode foundNode = findNodeFor(itemSelections.get(i));
			if (foundNode != null) {
				foundNodes.add(foundNode);
			}
			foundNode = findCommentNode(itemSelections.get(i));
			if (foundNode != null) {
				foundNodes.add(foundNode);
			}
		}

		selectionSyncing = true;

		for (int i = 0; i < foundNodes.size(); i++) {
			DefaultMutableTreeNode node = foundNodes.get(i);
			commentTree.removeSelectionPath(new TreePath(node.getPath()));
		}

		selectionSyncing = false;

	}

	@Override
	public void selectAnnotations(Vector<AnnotationRef> annotations) {
		if (annotations.size() > 0) {
			int pageIndex = annotations.get(0).getPageIndex();

			commentTree.updatePage(pageIndex, getPageItems(pageIndex), null);
			updateTitle();

			DefaultMutableTreeNode foundNode = findCommentNode(annotations.get(0));
			if (foundNode == null) {
				foundNode = findNodeFor(annotations.get(0));
			}
			if (foundNode != null) {
				commentTree.addSelectionPath(new TreePath(foundNode.getPath()));
			}
		}
	}

	@Override
	public void addAnnotationSelections(Vector<AnnotationRef> annotations) {
		if (annotations.size() > 0) {
			int pageIndex = annotations.get(0).getPageIndex();

			commentTree.updatePage(pageIndex, getPageItems(pageIndex), null);
			updateTitle();

			for (int i = 0; i < annotations.size(); i++) {

				DefaultMutableTreeNode foundNode = findNodeFor(annotations.get(i));
				if (foundNode != null) {
					commentTree.addSelectionPath(new TreePath(foundNode.getPath()));
				}
			}
		}
	}

	/**
	 * Finds the page node whose number equals the event's 0-based page index plus one, so page
	 * index 2 matches the node holding 3; if several match, the last one is kept. It then looks
	 * for the comment by identity among that page's children and one level further inside group
	 * nodes, and returns null when it is not found. Every child of the root must hold an Integer.
	 */
	private DefaultMutableTreeNode findNodeFor(AnnotationEvent a) {
		DefaultMutableTreeNode result = null;
		Object root = commentTree.getModel().getRoot();

		if (root instanceof DefaultMutableTreeNode) {
			DefaultMutableTreeNode pageNode = null;
			int pageIndex = a.getPageIndex();

			for (int i = 0; i < ((DefaultMutableTreeNode) root).getChildCount(); i++) {
				DefaultMutableTreeNode iterPageNode = (DefaultMutableTreeNode) ((DefaultMutableTreeNode) root)
						.getChildAt(i);
				if (pageIndex == ((Integer) iterPageNode.getUserObject()).intValue() - 1) {
					pageNode = iterPageNode;
				}
			}

			if (pageNode instanceof DefaultMutableTreeNode) {
				DefaultMutableTreeNode pageNodeRef = (DefaultMutableTreeNode) pageNode;

				Comment comment = a.getComment();
				for (int i = 0; i < pageNodeRef.getChildCount(); i++) {
					DefaultMutableTreeNode annotNode = (DefaultMutableTreeNode) pageNodeRef.getChildAt(i);
					if (comment == annotNode.getUserObject()) {
						return annotNode;
					} else if (annotNode.getUserObject() instanceof CommentGroupNode) {
						for (Enumeration<?> comments = annotNode.children(); comments.hasMoreElements();) {
							DefaultMutableTreeNode child = (DefaultMutableTreeNode) comments.nextElement();
							if (comment == child.getUserObject()) {
								return child;
							}
						}
					}
				}
			}
		}

		return result;
	}

	/**
	 * Returns null for anything that is not a reply. For a reply, it looks for the group node of
	 * the reply's parent, or of the reply itself when it has no parent.
	 */
	private DefaultMutableTreeNode findCommentNode(AnnotationEvent a) {
		Annotation annotation;
		DefaultMutableTreeNode result = null;

		if (((Annotation) a.getComment()).isReply()) {
			annotation = (Annotation) a.getComment();
			if (((Annotation) a.getComment()).getReplyParent() != null) {
				annotation = ((Annotation) a.getComment()).getReplyParent();
			}
			result = findCommentNodeIn((DefaultMutableTreeNode) commentTree.getModel().getRoot(), annotation);
		}

		return result;
	}

	/**
	 * Depth-first search that returns the first node whose CommentGroupNode user object equals a
	 * new group built from the annotation, so the result depends on how CommentGroupNode defines
	 * equality.
	 */
	private DefaultMutableTreeNode findCommentNodeIn(DefaultMutableTreeNode node, Annotation a) {
		if (node.getUserObject() instanceof CommentGroupNode) {
			if (node.getUserObject().equals(new CommentGroupNode(a)))
				return node;
		}

		for (Enumeration<?> e = node.children(); e.hasMoreElements();) {
			DefaultMutableTreeNode childNode = findCommentNodeIn((DefaultMutableTreeNode) e.nextElement(), a);
			if (childNode != null)
				return childNode;
		}

		return null;
	}

	@Override
	public void setActive(boolean active) {
		if (active) {
			pdfViewer.setSidebarShown(true);
			pdfViewer.setCommentsPanelActive(true);

			if (!isPanelVisible()) {
				setPanelVisible(true);
			}

			documentContext.setSelectedButton(getPanelToggleButton());

			// make sure the correct component is shown in the sidebar
			((CardLayout) sidebarPanel.getLayout()).show(sidebarPanel, getPanelName());
		} else {
			pdfViewer.setCommentsPanelActive(false);
		}
	}

	@Override
	public void setPanelVisible(boolean show) {
		// The viewer's sidebar is shown or hidden before the base class updates its own state.
		ViewerHelper.showSidebar(pdfViewer, show);
		super.setPanelVisible(show);
	}

	@Override
	public JToggleButton getPanelToggleButton() {
		return ((SidebarPanelHost) documentContext).getCommentsButton();
	}

	@Override
	protected String getPanelName() {
		// setActive shows the sidebar card with this name, so it must be the name the panel's card
		// is registered under.
		return "Comments"; //$NON-NLS-1$
	}

	/**
	 * Returns the number of comments (recursive counting) under this root comment tree node.
	 */
	protected int countComments() {
		return countCommentsUnder((DefaultMutableTreeNode) commentTree.getModel().getRoot());
	}

	/**
	 * Counts every node at any depth whose user object is an Annotation, including nested
	 * annotation nodes. Page nodes hold Integers and are not counted.
	 */
	private int countCommentsUnder(DefaultMutableTreeNode node) {
		int count = 0;
		if (node.getUserObject() instanceof Annotation) {
			count++;
		}
		for (int i = 0; i < node.getChildCount(); i++) {
			count += countCommentsUnder((DefaultMutableTreeNode) node.getChildAt(i));
		}

		return count;
	}

	/**
	 * Called after each tree update in this class. With four annotation nodes the title is the
	 * localized comments label followed by " (4)"; with none it is the label alone.
	 */
	protected final void updateTitle() {
		int count = countComments();
		String title = (count > 0) ? Localizer.bundle.getString("Comments") + " (" + count + ")" : Localizer.bundle.getString("Comments"); //$NON-NLS-1$ //$NON-NLS-2$

		((TitledPanel) getCommentsPanel()).setTitle(title);
	}

	public JCheckBoxMenuItem getExtraMenuItem() {
		// This panel has no extra menu item, so callers receive null.
		return null;
	}

	/**
	 * Scrolls the tree vertically by how far the pointer has moved since the press. With the
	 * scroll bar at 100, a press at y 50 and a drag to y 30 give 120. The result is clamped
	 * between 0 and the scroll bar's maximum.
	 */
	private MouseDragAdapter dragScrollListener = new MouseDragAdapter() {
		private Point dragStart;

		@Override
		public void mouseDragged(MouseEvent event) {
			if (dragStart != null) {
				int scrollPos = Math.max(0, treeScrollPane.getVerticalScrollBar().getValue()
						+ (int) (dragStart.getY() - event.getY()));
				int maxValue = treeScrollPane.getVerticalScrollBar().getMaximum();

				treeScrollPane.getVerticalScrollBar().setValue(Math.min(scrollPos, maxValue));
			}
		}

		@Override
		public void mousePressed(MouseEvent event) {
			dragStart = event.getPoint();
		}
	};

	@Override
	public void setDragScrollEnabled(boolean enabled) {
		if (commentTree != null) {
			if (enabled) {
				commentTree.addMouseListener(dragScrollListener);
				commentTree.addMouseMotionListener(dragScrollListener);
			} else {
				commentTree.removeMouseListener(dragScrollListener);
				commentTree.removeMouseMotionListener(dragScrollListener);
			}

			commentTree.setDragScrolling(enabled);
		}

		dragScrollEnabled = enabled;
	}

	public JScrollPane getTreeScrollPane() {
		return treeScrollPane;
	}

	public DocumentViewer getViewer() {
		return viewer;
	}

	@Override
	public void keyPressed(KeyEvent ev) {
		// Enter searches forward and Shift+Enter backward; keyTyped and keyReleased do nothing.
		if (ev.getKeyCode() == KeyEvent.VK_ENTER) {
			if ((ev.getModifiersEx() & KeyEvent.SHIFT_DOWN_MASK) == KeyEvent.SHIFT_DOWN_MASK) {
				// shift - enter pressed
				runSearch(-1);
			} else {
				// only enter pressed
				runSearch(1);
			}
		}
	}

	@Override
	public void keyTyped(KeyEvent ev) {
	}

	@Override
	public void keyReleased(KeyEvent ev) {
	}
}
