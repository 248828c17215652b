package com.solvalio.pdfStudio.gui;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.notes.DocumentFrame;
import com.solvalio.notes.NotesViewer;
import com.solvalio.notes.util.PreviewItem;
import com.solvalio.notes.menus.ToolsMenu;
import com.solvalio.viewer.toolbar.Viewer;
import com.solvalio.mb.icons.DropdownArrowIcon;
import com.solvalio.viewer.sidepanel.PanelHeader;
import com.solvalio.viewer.sidepanel.base.DockablePanel;
import com.solvalio.viewer.sidepanel.base.ToolbarHeader;
import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.annotations.AnnotationComponent;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.Localizer.AnnotationStrings;
import com.solvalio.pdf.gui.ToolbarButton;
import com.solvalio.pdf.ui.FlatSplitPane;
import com.solvalio.pdf.ui.SidePanel;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.UsageStats;

import java.awt.Dimension;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.ListModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Dockable side panel with the tools list on top and the comments list below, plus a dropdown that
 * sets one tool size for both lists. It also listens to the tools menu so it can show "Add to my
 * comments" only when that action applies.
 */
public class MyCommentsPanel extends DockablePanel implements PopupMenuListener, ActionListener, ListDataListener {
	private DocumentActions owner;
	private FlatSplitPane splitPane = null;
	private ToolListPanel commentsList = null;
	private ToolListPanel toolsList = null;
	private ToolbarHeader toolbar = null;
	private ToolbarButton sizeButton = null;
	private JPopupMenu sizeMenu = null;
	private JCheckBoxMenuItem smallItem = null, mediumItem = null, largeItem = null;
	private JMenuItem addToCommentsItem;
	private JSeparator separator;
	private int toolSize = MEDIUM_TOOL_SIZE;
	private DocumentFrame host;

	private static final String CMD_ADD_TO_MY_COMMENTS = "CmdAddToMyComments";
	private static final String CMD_TOOL_SIZE = "CmdToolSize";
	private static final String CMD_SMALL_TOOLS = "CmdSmallTools";
	private static final String CMD_MEDIUM_TOOLS = "CmdMediumTools";
	private static final String CMD_LARGE_TOOLS = "CmdLargeTools";

	/**
	 * The small and large sizes are 15 scaled pixels either side of the default. At scale 2 that
	 * is ±30, and at scale 1.5 it is ±22 because the cast truncates after multiplying.
	 */
	private static final int SMALL_TOOL_SIZE = PreviewItem.DEFAULT_SIZE - (int) (Platform.getScaleFactor() * 15);
	private static final int MEDIUM_TOOL_SIZE = PreviewItem.DEFAULT_SIZE;
	private static final int LARGE_TOOL_SIZE = PreviewItem.DEFAULT_SIZE + (int) (Platform.getScaleFactor() * 15);

	public MyCommentsPanel(DocumentActions da, DocumentFrame df, SidePanel host, JPanel container) {
		super(df, host, container);
		this.host = df;
		owner = da;
		initLayout();

		// Load the list models and the tool size the first time the panel is shown
		addComponentListener(new ComponentAdapter() {
			public void componentShown(ComponentEvent ce) {
				updateModels();
				// This runs only on the first show. commentsList and toolsList already exist here
				// because the constructor builds them through initLayout.
				setToolSize(owner.getDocumentOptions().getToolSize());
				addPropertyChangeListener("ToolSizeProperty", owner);
				// The listener removes itself, so the models and the owner's property listener are
				// set up once however often the panel is shown again.
				removeComponentListener(this);
			}
		});

	}

	/**
	 * Adds the "Add to my comments" item and a separator to the tools menu
	 */
	public void addToolMenuItems(ToolsMenu mi) {
		// The item and the separator are inserted directly after the anchor item. If the anchor is
		// not in the popup the index is -1, so they land at positions 0 and 1.
		int initMenuSize = mi.getPopupMenu().getComponentIndex(mi.getAnchorItem());
		mi.getPopupMenu().add(getAddToCommentsItem(), initMenuSize + 1);
		mi.getPopupMenu().add(getSeparator(), initMenuSize + 2);
		// This runs before each display of the tools menu, so the item's visibility tracks the
		// current selection.
		mi.getPopupMenu().addPopupMenuListener(this);
	}

	/**
	 * Adds the "Add to my comments" item and a separator to the top of a comment's context menu;
	 * as in the tools menu, they show only for a single comment that can be added.
	 */
	public void addToolMenuItems(JPopupMenu menu) {
		menu.insert(getAddToCommentsItem(), 0);
		menu.insert(getSeparator(), 1);
		menu.addPopupMenuListener(this);
	}

	/**
	 * Lays out the toolbar and the split pane
	 */
	private void initLayout() {
		setLayout(new BorderLayout());
		add(getToolbar(), BorderLayout.NORTH);
		add(getSplitPane(), BorderLayout.CENTER);
	}

	/**
	 * Returns the toolbar
	 */
	private ToolbarHeader getToolbar() {
		if (toolbar == null) {
			toolbar = new ToolbarHeader();
			toolbar.getButtonPanel().add(getSizeButton());
		}
		return toolbar;
	}

	/**
	 * Returns the size button
	 */
	private JButton getSizeButton() {
		if (sizeButton == null) {
			sizeButton = new ToolbarButton((Dimension) null);
			sizeButton.setToolTipText(AnnotationStrings.bundle.getString("Size")); //$NON-NLS-1$
			sizeButton.setText(LabelBundle.lookup.getString("MyComments"));
			sizeButton.setIcon(new DropdownArrowIcon(CursorIcons.scaleByDpi(16)));
			sizeButton.setHorizontalTextPosition(SwingConstants.LEFT);
			sizeButton.setActionCommand(CMD_TOOL_SIZE);
			sizeButton.addActionListener(this);
		}

		return sizeButton;
	}

	/**
	 * Returns the Split panel with comments and tools list.
	 */
	private FlatSplitPane getSplitPane() {
		if (splitPane == null) {
			splitPane = new FlatSplitPane(JSplitPane.VERTICAL_SPLIT, getToolsList(),
					getCommentsList());
			// Spare height is shared equally between the tools list (top) and the comments list
			// (bottom).
			splitPane.setResizeWeight(.5);
		}
		return splitPane;
	}

	/**
	 * Return a list used to display comments
	 */
	private ToolListPanel getCommentsList() {
		if (commentsList == null) {
			commentsList = new ToolListPanel(owner, 0);
		}
		return commentsList;
	}

	/**
	 * Returns the list used to show tools
	 */
	private ToolListPanel getToolsList() {
		if (toolsList == null) {
			toolsList = new ToolListPanel(owner, 1);
		}
		return toolsList;
	}

	/**
	 * The document the window shows: the tools and comments of the lists are placed on it, so the
	 * lists are enabled only while there is one.
	 */
	public void setDocument(PdfDocumentReader document) {
		getCommentsList().getList().setEnabled(document != null);
		getToolsList().getList().setEnabled(document != null);
	}

	/**
	 * @return true while the side panel that holds the pane is shown
	 */
	public boolean isPaneVisible() {
		return sidePanel != null ? sidePanel.isVisible() : isShowing();
	}

	/**
	 * Opens the side panel on the pane, or closes it.
	 */
	public void setPaneVisible(boolean visible) {
		expand(visible);
	}

	/**
	 * Takes the pane's key bindings, and those of its lists, out of the window's key handling.
	 */
	public void removeKeyBindings() {
		for (javax.swing.JComponent c : new javax.swing.JComponent[] { this, getCommentsList().getList(), getToolsList().getList() }) {
			c.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).clear();
			c.getInputMap(WHEN_IN_FOCUSED_WINDOW).clear();
		}
	}

	/**
	 * Update the models used by the list to display comments
	 */
	public void updateModels() {
		// True when this panel already listens to the comment tools model. Checking first keeps
		// the same listener from being added twice.
		boolean updating = (getCommentsList().getList().getModel() == owner
				.getSettingsStore().getRecentComments().getHistory());

		getToolsList().getList().setModel(owner.getSettingsStore().getMyComments().getHistory());
		getCommentsList().getList().setModel(owner.getSettingsStore().getRecentComments().getHistory());

		if (!updating) {
			// Only the comments model is observed; the tools model never gets this listener.
			getCommentsList().getList().getModel().addListDataListener(this);
		}
	}

	/**
	 * Unselect selected elements in the comments list if new items are added to it
	 */
	@Override
	public void intervalAdded(ListDataEvent e) {
		getCommentsList().getList().clearSelection();
	}

	@Override
	public void intervalRemoved(ListDataEvent e) {
	}

	@Override
	public void contentsChanged(ListDataEvent e) {
	}

	/**
	 * Remove the data models and replace them with empty models
	 */
	public void clearModels() {
		// The listener is detached before the model is swapped, so the old model does not keep it.
		// This also makes the next updateModels re-register it.
		getCommentsList().getList().getModel().removeListDataListener(this);
		getToolsList().getList().setModel(createEmptyListModel());
		getCommentsList().getList().setModel(createEmptyListModel());
	}

	/**
	 * Return a List model with no data
	 */
	private ListModel createEmptyListModel() {
		return new AbstractListModel() {

			@Override
			public int getSize() {
				return 0;
			}

			@Override
			public Object getElementAt(int index) {
				throw new IndexOutOfBoundsException("No Data Model");
			}
		};
	}

	/**
	 * Returns the menu Item used to add selection to my comments
	 */
	private JMenuItem getAddToCommentsItem() {
		if (addToCommentsItem == null) {
			addToCommentsItem = new JMenuItem(LabelBundle.lookup.getString("AddToMyComments")); //$NON-NLS-1$
			addToCommentsItem.setActionCommand(CMD_ADD_TO_MY_COMMENTS);
			addToCommentsItem.addActionListener(this);
		}
		return addToCommentsItem;
	}

	private JSeparator getSeparator() {
		if (separator == null) {
			separator = new JPopupMenu.Separator();
		}
		return separator;
	}

	/**
	 * Sets the new tool size
	 */
	public void setToolSize(int newSize) {
		// Pushes the size to both tool collections and both lists, then notifies listeners.
		// firePropertyChange sends nothing when old and new sizes are equal.
		int oldSize = toolSize;
		toolSize = newSize;

		owner.getSettingsStore().getMyComments().setType(newSize);
		owner.getSettingsStore().getRecentComments().setType(newSize);
		commentsList.setToolSize(newSize);
		toolsList.setToolSize(newSize);
		firePropertyChange("ToolSizeProperty", oldSize, newSize); //$NON-NLS-1$
	}

	/**
	 * Returns the menu used to select tool size
	 */
	public JPopupMenu getSizeMenu() {
		if (sizeMenu == null) {
			sizeMenu = new JPopupMenu();
			sizeMenu.add(getSmallItem());
			sizeMenu.add(getMediumItem());
			sizeMenu.add(getLargeItem());
		}
		return sizeMenu;
	}

	/**
	 * Returns the Menu Item used to select medium tool size
	 */
	public JCheckBoxMenuItem getMediumItem() {
		if (mediumItem == null) {
			mediumItem = new JCheckBoxMenuItem(AnnotationStrings.bundle.getString("Medium")); //$NON-NLS-1$
			mediumItem.setActionCommand(CMD_MEDIUM_TOOLS);
			mediumItem.addActionListener(this);
			// The checked state reflects toolSize only when the item is created. After that,
			// actionPerformed keeps the three items mutually exclusive.
			mediumItem.setSelected(toolSize == MEDIUM_TOOL_SIZE);
		}
		return mediumItem;
	}

	/**
	 * Returns the Check box menu used to select large tool size.
	 */
	public JCheckBoxMenuItem getLargeItem() {
		if (largeItem == null) {
			largeItem = new JCheckBoxMenuItem(AnnotationStrings.bundle.getString("Large")); //$NON-NLS-1$
			largeItem.setActionCommand(CMD_LARGE_TOOLS);
			largeItem.addActionListener(this);
			largeItem.setSelected(toolSize == LARGE_TOOL_SIZE);
		}
		return largeItem;
	}

	/**
	 * Returns the CheckBox menu item used to select small tool size.
	 */
	public JCheckBoxMenuItem getSmallItem() {
		if (smallItem == null) {
			smallItem = new JCheckBoxMenuItem(AnnotationStrings.bundle.getString("Small")); //$NON-NLS-1$
			smallItem.setActionCommand(CMD_SMALL_TOOLS);
			smallItem.addActionListener(this);
			smallItem.setSelected(toolSize == SMALL_TOOL_SIZE);
		}
		return smallItem;
	}

	/**
	 * This method handles action events generated for this class
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Check if the event was generated by the Add to comments menu item
		if (e.getActionCommand() == CMD_ADD_TO_MY_COMMENTS) {
			IPDFDocument pdfDoc = null;
			NotesViewer dp = owner.getAppSettings().getActiveViewer();

			if (dp != null)
				pdfDoc = dp.getDocument();

			// Acts only on a single selection, the same condition under which the menu item is
			// shown.
			if (dp.getSelectionManager().getSelectedItems().size() == 1) {
				AnnotationComponent pe = (AnnotationComponent) dp
						.getSelectionManager().getSelectedItems().get(0);

				DocumentEvent docEvt = new DocumentEvent(pdfDoc, 8, pe
						.getPageIndex(), pe.getAnnotation());

				owner.getSettingsStore().getMyComments().recordChange((NotesViewer) dp, docEvt);
				UsageStats.myCommentsAdded++;
			}
		} else if (e.getActionCommand() == CMD_TOOL_SIZE) {
			// Opens the size menu just below the button, aligned with its left edge.
			getSizeMenu().show(getSizeButton(), 0, getSizeButton().getHeight());
		} else if (e.getActionCommand() == CMD_SMALL_TOOLS) {
			// No button group is used, so each branch clears the other two items by hand before
			// applying the size.
			getSmallItem().setSelected(true);
			getMediumItem().setSelected(false);
			getLargeItem().setSelected(false);

			setToolSize(SMALL_TOOL_SIZE);
		} else if (e.getActionCommand() == CMD_MEDIUM_TOOLS) {
			getSmallItem().setSelected(false);
			getMediumItem().setSelected(true);
			getLargeItem().setSelected(false);

			setToolSize(MEDIUM_TOOL_SIZE);
		} else if (e.getActionCommand() == CMD_LARGE_TOOLS) {
			getSmallItem().setSelected(false);
			getMediumItem().setSelected(false);
			getLargeItem().setSelected(true);

			setToolSize(LARGE_TOOL_SIZE);
		}
	}

	/**
	 * Called before the tools menu is displayed so we can customize it
	 */
	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		NotesViewer viewer = owner.getAppSettings().getActiveViewer();
		Vector<?> itms = viewer != null ? viewer.getSelectionManager().getSelectedItems()
				: new Vector<Object>();
		boolean showCommentMenu = (itms.size() == 1);

		// The && stops get(0) from running unless there is exactly one item. The cast requires
		// that item to be an AnnotationComponent.
		showCommentMenu = showCommentMenu
				&& PreviewItem.canAddToMyComments((Annotation) ((AnnotationComponent) itms
						.get(0)).getAnnotation());

		// The separator is shown or hidden with the item so a lone separator is never left in the
		// menu.
		getAddToCommentsItem().setVisible(showCommentMenu);
		getSeparator().setVisible(showCommentMenu);
	}

	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
	}

	@Override
	public void popupMenuCanceled(PopupMenuEvent e) {
	}

	@Override
	public PanelHeader getHeader() {
		return getToolbar();
	}

	@Override
	public JToggleButton getTabButton() {
		return host.getCommentsButton();
	}

	@Override
	protected String getPanelName() {
		// Must match the key of this panel's card in cardPanel, which expand shows by this name.
		return "ToolChest";
	}

	@Override
	public void expand(boolean bExpand) {
		// Expanding shows and opens the bar, activates this panel, selects its tab and flips to
		// its card. Collapsing only closes the bar and leaves the active panel unchanged.
		if (bExpand) {
			sideBar.setBarVisible(true);
			sideBar.setOpen(true);

			if (!isActivePanel()) {
				setActivePanel(true);
			}

			tabButtons.select(getTabButton());
			((CardLayout) cardPanel.getLayout()).show(cardPanel, getPanelName());
		} else {
			sideBar.setOpen(false);
		}
	}

}
