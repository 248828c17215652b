/*
 * Builds the viewer's main toolbar panel in two rows. The top row holds a left panel (open, zoom,
 * hand and select tools), a centered panel of active buttons, and a right panel (search,
 * navigation toggle, feedback). The second row is a card panel. The constructor only creates the
 * ToolbarBuilder, which supplies buttons by command id, and the StampMenuBuilder; initialize then
 * lays everything out and hands the centered panel and card panel to ResponsiveToolBar. Most
 * widgets are created lazily by getters and cached in fields. Page-mode menu items are bound to
 * the matching items in the application settings.
 */
package com.solvalio.pdfStudio.gui.dynamic;

import com.solvalio.mb.icons.FolderIcon;
import com.solvalio.mb.icons.ZoomIcon;
import com.solvalio.notes.NotesViewer;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.ui.NewToolbarToggle;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.pdfStudio.gui.ribbon.MenuBuilder;
import com.solvalio.pdfStudio.icons.PlusMinusCircleIcon;
import com.solvalio.pdfStudio.icons.UndoIcon;
import com.solvalio.pdfStudio.ui2.NotifyingButtonGroup;
import com.solvalio.pdfStudio.util.ButtonModelSync;
import com.solvalio.pdfStudio.util.StampAppearance;
import com.solvalio.pdfStudioViewer.controller.DocumentTabController;
import com.solvalio.pdfStudioViewer.controller.MainFrame;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

/**
 * New dynamic toolbar.
 */
public class ViewerToolbar extends JPanel implements IndexListener, StampMenuBuilder.MenuHost {
	/**
	 * Resolved once, when the class loads; the given defaults apply when the theme lacks a key.
	 */
	static final Color primaryBackground = ThemeSettings.getColor("Apryse.primaryBackground", Color.white);
	static final Color secondaryBackground = ThemeSettings.getColor("Apryse.secondaryBackground", Color.gray);
	static final Color primaryFont = ThemeSettings.getColor("Apryse.primaryFont", Color.gray);
	static final Color accentColor = ThemeSettings.getColor("accentColor", Color.gray);
	public static final Color diamondColor = ThemeSettings.getColor("proDiamondColor", new Color(255, 125, 27));

	/**
	 * Supplies the document, options and settings stores. It also serves as the action listener of
	 * the open button.
	 */
	protected final DocumentTabController context;

	/**
	 * Stays null until initialize runs. indexChanged checks for this, but applySearch and
	 * setToolbarVisible use it directly, so they require initialize first.
	 */
	private ResponsiveToolBar controller = null;
	private ToolbarBuilder commands = null;
	/**
	 * Built with this toolbar as its MenuHost, so it reaches the stamp and signature buttons
	 * through getMenuButton and getSignatureButton.
	 */
	private StampMenuBuilder stateSync;

	/**
	 * Each widget field below is filled on first use by its getter and then returned unchanged on
	 * later calls.
	 */
	private DynamicMenu openButton;
	private JPanel zoomPanel;
	private JButton zoomInButton;
	private JButton zoomOutButton;
	private AbstractButton undoButton;
	private AbstractButton redoButton;
	private ButtonCaption undoItem;
	private ButtonCaption redoItem;
	NewToolbarToggle navigationBar;
	private AbstractButton feedbackButton;
	private JPanel leftPanel;
	private JPanel rightPanel;
	private JPanel undoRedoPanel;
	private JPanel cardPanel;
	JButton firstButton, lastButton, closeButton;
	/**
	 * When true, refreshZoomPanel shows only the zoom field and keeps the panel's height with a
	 * strut.
	 */
	private boolean compactMode = false;

	/**
	 * No Swing layout is built here; initialize must be called before the toolbar is shown.
	 */
	public ViewerToolbar(MainFrame mainFrame, DocumentTabController context) {
		this.context = context;
		this.commands = new ToolbarBuilder(mainFrame, context);
		this.stateSync = new StampMenuBuilder(context, this);
	}

	/**
	 * The order matters. The left and right panels ask ToolbarBuilder for buttons before
	 * ResponsiveToolBar is created and rebuilt to fill the active panel and card panel.
	 * syncViewModes and the stamp and signature updates run last, once the buttons exist.
	 */
	public void initialize() {
		setLayout(new BorderLayout());
		setBackground(primaryBackground);
		setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

		// main panel to contain everything
		JPanel main = new JPanel();
		//ins | 0: top, 1: left, 2: bottom, 3: right
		main.setLayout(new MigLayout("ins 0, gap 0, fillx"));

		cardPanel = new JPanel(new CardLayout());

		JPanel commandsPanel = createRow();
		commandsPanel.add(getLeftPanel());

		// With hidemode 3, hidden buttons take no space, so the centered group closes its gaps.
		JPanel activeButtons = new JPanel(new MigLayout("hidemode 3, ins 0, gap "+ThemeSettings.scale(5)));
		activeButtons.setBackground(primaryBackground);
		// Places the active buttons at the horizontal center of the row, independent of the side
		// panels' widths, at a scaled vertical offset of 9.
		commandsPanel.add(activeButtons, "pos 0.5al "+ThemeSettings.scale(9));
		// Fixes the right panel at its preferred width so that it does not shrink.
		commandsPanel.add(getRightPanel(), "alignx right, w pref!");

		controller = new ResponsiveToolBar(context, cardPanel, activeButtons, commands, this);
		controller.rebuild();

		// A minimum width of 0 lets both rows shrink below their preferred width when the window
		// narrows.
		main.add(commandsPanel, "growx, wmin 0, wrap");
		main.add(cardPanel, "growx, wmin 0");
		add(main, BorderLayout.CENTER);

		syncViewModes();
		
		// smart stamp button
		stateSync.updateStampMenu();
		stateSync.updateSignatureButton();
	}

	/*
	 * Helper for constructing wrapping panels
	 */
	private JPanel createRow() {
		// Insets are 0 at top and bottom, a scaled 16 on the left and a scaled 3 on the right.
		JPanel row = new JPanel(new MigLayout("ins 0 "+ThemeSettings.scale(16)+" 0 "+ThemeSettings.scale(3)+", gap 0, fillx"));
		row.setBackground(primaryBackground);
		return row;
	}

	/*
	 * Left toolbar: file operations, zoom, selection
	 */
	JPanel getLeftPanel() {
		// Built once. applyOptions later scans this same panel's children by name.
		if(leftPanel == null) {
			leftPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, ThemeSettings.scale(8), ThemeSettings.scale(8)));
			leftPanel.setBackground(primaryBackground);

			leftPanel.add(getOpenButton());
			leftPanel.add(getZoomPanel());
			leftPanel.add(Box.createHorizontalStrut(ThemeSettings.scale(4)));
			leftPanel.add(createSeparator());
			leftPanel.add(Box.createHorizontalStrut(ThemeSettings.scale(4)));
			// applyOptions finds these two tool buttons by component name.
			leftPanel.add(commands.getButton("StopSelect"));
			leftPanel.add(commands.getButton("StartSelect"));
		}
		return leftPanel;
	}

	/*
	 * Right toolbar: search, toolbar toggle, feedback
	 */
	JPanel getRightPanel() {
		if(rightPanel == null) {
			rightPanel = new JPanel(new MigLayout("ins 0, gap "+ThemeSettings.scale(5)));
			rightPanel.setBackground(primaryBackground);
			// Replaces the search button's icon with a DPI-scaled zoom icon.
			AbstractButton search = commands.getButton("quicksearch");
			search.setIcon(new ZoomIcon(CursorIcons.scaleByDpi(24), null));
			rightPanel.add(search);
			rightPanel.add(getNavigationBar(), "gapright "+ThemeSettings.scale(6));
			rightPanel.add(createSeparator(), "gapright "+ThemeSettings.scale(6));
			rightPanel.add(getFeedbackButton(), "gapright "+ThemeSettings.scale(8));
		}
		return rightPanel;
	}

	@Override
	public void indexChanged(int index) {
		if (controller == null) return;

		// Only index 1 triggers a rebuild of the responsive rows. Any other index, or a call
		// before initialize, does nothing.
		if(index == 1) {
			controller.rebuild();
		}
	}

	// interface for external components to select tools
	public void executeCommand(String id) {
		// clearSearch passes null here to drop the current tool selection.
		commands.selectTool(id);
	}

	// interface for external components to select the matching toolbar tab
	public void applySearch(String text) {
		// Asks the responsive controller to switch to the tab that matches the text.
		controller.selectTabFor(text);
	}

	private JSeparator createSeparator() {
		// A vertical divider with a scaled preferred size of 2 by 20.
		JSeparator line = new JSeparator(SwingConstants.VERTICAL);
		line.setPreferredSize(new Dimension(ThemeSettings.scale(2), ThemeSettings.scale(20)));
		return line;
	}

	/*
	 * Individual toolbar buttons are created here
	 */


	public DynamicMenu getOpenButton(){
		// The main part of the split button sends action command "Open" to the context listener.
		// The name and tooltip use the localized Open string.
		if(openButton == null) {
			openButton = new DynamicMenu("", new FolderIcon(ToolbarBuilder.iconSize));
			openButton.setBackground(primaryBackground);
			openButton.setName(Localizer.AnnotationStrings.getString("Open"));
			openButton.setToolTipText(Localizer.AnnotationStrings.getString("Open"));
			openButton.getMainButton().setActionCommand("Open");
			openButton.getMainButton().addActionListener(context);
			openButton.putClientProperty("FlatLaf.styleClass", "roundedSplitButton");
		}
		return openButton;
	}

	private JPanel getZoomPanel() {
		if(zoomPanel == null) {
			zoomPanel = new JPanel(new MigLayout("ins "+ThemeSettings.scale(6)+" 0 "+ThemeSettings.scale(6)+" 0, gap 0"));
			zoomPanel.setBackground(UIManager.getColor("magnifyBackground"));
			refreshZoomPanel();
		}
		return zoomPanel;
	}

	public void refreshZoomPanel() {
		// Does nothing until getZoomPanel has built the panel. Each call clears the panel and
		// re-adds the zoom field from the current document's zoom toolbar. In compact mode, a
		// vertical strut as tall as the zoom-in button keeps the panel the same height without the
		// buttons.
		if (zoomPanel == null) {
			return;
		}
		zoomPanel.removeAll();
		zoomPanel.add(context.getDocument().getZoomToolbar().getZoomField());
		if(!compactMode) {
			zoomPanel.add(getZoomInButton());
			zoomPanel.add(Box.createHorizontalStrut(ThemeSettings.scale(2)));
			zoomPanel.add(getZoomOutButton());
		} else {
			zoomPanel.add(Box.createVerticalStrut(getZoomInButton().getPreferredSize().height));
		}
		zoomPanel.revalidate();
		zoomPanel.repaint();
	}

	public JButton getZoomInButton() {
		if(zoomInButton == null) {
			zoomInButton = new JButton("", new PlusMinusCircleIcon(CursorIcons.scaleByDpi(24), Boolean.TRUE));
			styleZoomButton(zoomInButton);
			zoomInButton.setToolTipText(Localizer.AnnotationStrings.getString("ZoomIn"));
			zoomInButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// Forwards the click to the document's own zoom-in button, so the zoom logic
					// stays there.
					context.getDocument().getZoomToolbar().getZoomInButton().doClick();
				}
			});
		}
		return zoomInButton;
	}

	public JButton getZoomOutButton() {
		if(zoomOutButton == null) {
			zoomOutButton = new JButton("", new PlusMinusCircleIcon(CursorIcons.scaleByDpi(24), Boolean.FALSE));
			styleZoomButton(zoomOutButton);
			zoomOutButton.setToolTipText(Localizer.AnnotationStrings.getString("ZoomOut"));
			zoomOutButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// Forwards the click to the document's own zoom-out button.
					context.getDocument().getZoomToolbar().getZoomOutButton().doClick();
				}
			});
		}
		return zoomOutButton;
	}

	JPanel getUndoRedoPanel() {
		if(undoRedoPanel == null) {
			undoRedoPanel = new JPanel(new MigLayout("ins 0 0 0 "+ThemeSettings.scale(15)+", gap 0"));
			undoRedoPanel.setBackground(secondaryBackground);

			// Label visibility is read once here; updateUndoRedo changes it later.
			boolean displayTexts = context.getDocumentOptions().isShowLabels();

			JToolBar toolBar = new JToolBar();
			toolBar.setBackground(secondaryBackground);
			toolBar.setFloatable(false);

			undoItem = new ButtonCaption(getUndoButton(), MenuBuilder.getTitle("Undo"));
			undoItem.setLabelsVisible(displayTexts);

			redoItem = new ButtonCaption(getRedoButton(), MenuBuilder.getTitle("Redo"));
			redoItem.setLabelsVisible(displayTexts);

			toolBar.add(undoItem);
			// A scaled 24-pixel gap separates undo from redo.
			toolBar.add(Box.createHorizontalStrut(ThemeSettings.scale(24)));
			toolBar.add(redoItem);

			undoRedoPanel.add(toolBar);
		}
		return undoRedoPanel;
	}

	void updateUndoRedo(boolean displayTexts) {
		// Null checks allow this call before getUndoRedoPanel has built the captions.
		if(undoItem != null) undoItem.setLabelsVisible(displayTexts);
		if(redoItem != null) redoItem.setLabelsVisible(displayTexts);
		if(undoRedoPanel != null) {
			undoRedoPanel.revalidate();
			undoRedoPanel.repaint();
		}
	}

	AbstractButton getUndoButton() {
		if(undoButton == null) {
			undoButton = commands.getButton("Undo");
			// The undo button comes from ToolbarBuilder with its icon replaced. The UndoIcon flag
			// is false here and true for redo.
			undoButton.setIcon(new UndoIcon(CursorIcons.scaleByDpi(24), false));
		}
		return undoButton;
	}

	AbstractButton getRedoButton() {
		if(redoButton == null) {
			redoButton = commands.getButton("Redo");
			redoButton.setIcon(new UndoIcon(CursorIcons.scaleByDpi(24), true));
		}
		return redoButton;
	}

	public NewToolbarToggle getNavigationBar() {
		if(navigationBar == null) {
			navigationBar = new NewToolbarToggle();
			navigationBar.setBackground(primaryBackground);
			// Starts selected. A click asks the settings store for confirmation through a
			// ViewerToolbarCallback, which either flips the new-toolbar option or silently
			// restores the toggle.
			navigationBar.setSelected(true);
			navigationBar.addActionListener(e -> {
				ViewerToolbarCallback scb = new ViewerToolbarCallback(ViewerToolbar.this);
				context.getSettingsStore().requestConfirmation(context, scb);
			});
		}
		return (NewToolbarToggle)navigationBar;
	}

	public Component getFeedbackButton(){
		if(feedbackButton == null) {
			feedbackButton = commands.getButton("OpenNewToolbarFeedback");
		}
		return feedbackButton;
	}

	private JPopupMenu getSinglePageMenu() {
		// Returns the popup of the PMSingle button when that button is a SplitButton, and null
		// otherwise.
		AbstractButton viewSinglePage = commands.getButton("PMSingle");
		
		SplitButton button = viewSinglePage instanceof SplitButton ? (SplitButton)viewSinglePage : null;
		if (button != null)
			return button.getPopupMenu();
		return null;
	}
	
	/*
	 * Link the popup menu in the toolbar with the same items in the document window
	 */
	private void syncViewModes() {
		NotifyingButtonGroup group = new NotifyingButtonGroup();
		// Every menu item in the page-mode popup joins one group. Items whose action command
		// matches a case below are also linked to the model of the corresponding settings item.
		// Items with other commands are grouped but not linked.
		group.setClearEnabled(false);

		ButtonSyncBinder sync = new ButtonSyncBinder(group, context.getAppSettings().getPageSettings());

		for(Component component : getSinglePageMenu().getComponents()) {
			if(component instanceof JMenuItem) {
				JMenuItem menuItem = (JMenuItem)component;
				group.add(menuItem);

				switch(menuItem.getActionCommand()) {
				case "PMSingle":
					// this one is the initial state, so it starts selected
					menuItem.setSelected(true);
					// PMSingle is the initial page mode, so it is marked selected before it is
					// linked.
					sync.link(menuItem.getModel(), context.getAppSettings().getSinglePageItem().getModel());
					break;
				case "PMContinuous":
					sync.link(menuItem.getModel(), context.getAppSettings().getSinglePageContinuousItem().getModel());
					break;
				case "PMFacing":
					sync.link(menuItem.getModel(), context.getAppSettings().getFacingPageItem().getModel());
					break;
				case "PMFacingCont":
					sync.link(menuItem.getModel(), context.getAppSettings().getFacingPageContinuousItem().getModel());
					break;
				case "PMCover":
					sync.link(menuItem.getModel(), context.getAppSettings().getPageModeCoverItem().getModel());
					break;
				case "PMCoverContinuous":
					sync.link(menuItem.getModel(), context.getAppSettings().getPageModeCoverContinuousItem().getModel());
					break;
				}
			}
		}
	}

	private void styleZoomButton(JButton button) {
		// Zoom buttons are not focusable, use a dedicated FlatLaf style class, and have no border
		// or background of their own.
		button.setFocusable(false);
		button.putClientProperty("FlatLaf.styleClass", "zoomButton");
		button.setBorder(new EmptyBorder(0, 0, 0, 0));
		button.setBackground(null);
	}

	// interfaces for connecting pro

	public void suspendSync() {
		// suspendSync only refreshes the stamp menu, and resumeSync only refreshes the signature
		// button.
		stateSync.updateStampMenu();
	}

	public void resumeSync() {
		stateSync.updateSignatureButton();
	}

	public void onStateChanged(StampAppearance appearance) {
		// Passes the appearance to the stamp builder, which selects the matching stamp.
		stateSync.selectStamp(appearance);
	}

	public void clearSearch() {
		// Null clears the tool selection. The zoom panel is then rebuilt, because the zoom field
		// comes from the current document.
		commands.selectTool(null);
		// make sure the zoom panel is rebuilt
		refreshZoomPanel();
	}

	public void applyOptions(NotesViewer viewer) {
		// First syncs the builder's buttons with the viewer. Then each left-panel child named
		// StopSelect or StartSelect gets a ButtonModelSync with the viewer's hand or select tool.
		// Each call creates new sync objects.
		commands.syncButtonModels(viewer);
		// the Hand and Select Text buttons on the left, which the tool rows' rebuild drops from
		// the cached buttons, show the tool of this viewer as well
		for (Component button : getLeftPanel().getComponents()) {
			AbstractButton tool = "StopSelect".equals(button.getName()) ? viewer.getStandardToolbar().getHandTool() : "StartSelect".equals(button.getName()) ? viewer.getStandardToolbar().getSelectTool() : null;
			if (tool != null) {
				new ButtonModelSync(new Vector<>(Arrays.asList(((AbstractButton) button).getModel(), tool.getModel())));
			}
		}
	}

	@Override
	public SplitButton getMenuButton() {
		// Both getters cast the builder's button to SplitButton; a button of another type would
		// throw ClassCastException.
		return (SplitButton)commands.getButton("Stamp");
	}

	@Override
	public SplitButton getSignatureButton() {
		return (SplitButton)commands.getButton("FastSign");
	}

	// methods used by responsive
	public boolean isCompactMode() {
		return compactMode;
	}

	public void setCompactMode(boolean value) {
		// Changing the mode rebuilds the zoom panel immediately.
		this.compactMode = value;
		refreshZoomPanel();
	}

	public void setUndoEnabled(boolean b) {
		// Each setter changes the enabled state and then repaints the button.
		getUndoButton().setEnabled(b);
		getUndoButton().repaint();
	}

	public void setRedoEnabled(boolean b) {
		getRedoButton().setEnabled(b);
		getRedoButton().repaint();
	}

	public void setToolbarVisible(boolean b){
		// Forwards to the responsive controller, which requires initialize to have run.
		controller.updateLabels(b);
	}
}
