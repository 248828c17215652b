/*
 * Switches the active document into a bare presentation view or a full-screen view and back,
 * saving what it changes so exitPresentationMode can restore it. setPresentationMode saves the
 * border, toolbar toggle states, panels and ruler and grid settings into fields, then hides or
 * clears them. In full-screen mode it also saves and changes the window state, maximizes the
 * frame, may make it undecorated, and makes it the screen's full-screen window.
 * exitPresentationMode restores from those fields, so calls must come in pairs, since each entry
 * overwrites the saved values. While full screen, the instance is a key dispatcher that turns
 * Escape into a click on the full screen item.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.notes.DocumentFrame;
import com.solvalio.notes.DocumentWindow;
import com.solvalio.notes.GridSettings;
import com.solvalio.notes.NotesPanel;
import com.solvalio.notes.NotesViewer;
import com.solvalio.notes.RulerSettings;
import com.solvalio.notes.items.HideFormsItem;
import com.solvalio.notes.items.PageSettingItem;
import com.solvalio.notes.items.ShowOutlinesItem;
import com.solvalio.annotation.tool.MeasureDialog;
import com.solvalio.pdf.dialogs.ComponentUtils;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.ui.AnnotationTool;
import com.solvalio.pdf.view.OutlinePane;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.view.SidePane;
import com.solvalio.pdfStudio.model.PageInfo;
import com.solvalio.pdfStudio.model.PageItem;
import com.solvalio.pdfStudio.util.UsageStats;
import com.solvalio.pdfStudioViewer.controller.MainFrame;
import com.solvalio.viewer.toolbar.ViewerActions;
import com.solvalio.viewer.toolbar.FitItem;
import com.solvalio.viewer.toolbar.FitWidthItem;
import com.solvalio.viewer.toolbar.HideAnnotationsItem;
import com.solvalio.viewer.toolbar.LeftPageItem;
import com.solvalio.viewer.toolbar.ReflowItem;
import com.solvalio.viewer.toolbar.RightPageItem;
import com.solvalio.viewer.toolbar.ToolbarToggle;
import com.solvalio.viewer.toolbar.nav.LastPageItem;
import com.solvalio.viewer.toolbar.nav.ThumbnailsItem;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

public class FullScreenController implements KeyEventDispatcher {

	/**
	 * Supplies the frame, active document and settings store for both directions.
	 */
	private ViewerHost owner;

	/**
	 * True between setPresentationMode and exitPresentationMode; read by isActive and isLocked.
	 */
	private boolean active = false;
	/**
	 * Chooses the full-screen branch on entry and again on exit, so exit undoes what the matching
	 * entry did.
	 */
	private boolean fullScreen;

	/**
	 * Copies of the frame's panel descriptors, taken only when the settings store had no unsaved
	 * changes; null otherwise and after exit.
	 */
	private Vector<PageInfo> savedPanels;
	private Vector<PageItem> savedToolbars;

	private int savedExtendedState;
	private Rectangle savedBounds;
	private Insets savedContentInsets;
	private int savedViewMode;
	private Color savedBackground;

	private int savedScrollPolicyH, savedScrollPolicyV;
	private RulerSettings savedPrimaryView;
	private GridSettings savedSecondaryView = null;

	/**
	 * Per toggle, bit FLAG_FULLSCREEN holds whether it was enabled and bit FLAG_PRESENTATION
	 * whether it was selected. A toggle both enabled and selected maps to 3; one that is only
	 * enabled maps to 1.
	 */
	private Hashtable<ToolbarToggle, Integer> primaryFlags;
	/**
	 * The last recorded toggle that was selected; collectPrimaryFlags resets it to null first.
	 */
	private ToolbarToggle primarySelection;
	private Hashtable<ToolbarToggle, Integer> secondaryFlags;
	private ToolbarToggle secondarySelection;
	private Border savedBorder = null;

	private static final int FLAG_FULLSCREEN = 1;
	private static final int FLAG_PRESENTATION = 2;

	public FullScreenController(ViewerHost owner) {
		this.owner = owner;

		primaryFlags = new Hashtable<ToolbarToggle, Integer>();
		secondaryFlags = new Hashtable<ToolbarToggle, Integer>();
	}

	@SuppressWarnings("unchecked")
	public void setPresentationMode(boolean fullScreen) {
		active = true;
		this.fullScreen = fullScreen;
		MainFrame frame = owner.getAppSettings();
		NotesViewer viewer = frame.getActiveDocument();

		// The border is saved and replaced on both paths.
		savedBorder = viewer.getBorder();
		viewer.setBorder(BorderFactory.createEmptyBorder());

		if (fullScreen) {
			UsageStats.fullScreenCount++;
			// Window state, bounds, background and scroll policies are saved only on the
			// full-screen path, and only that path reads them back on exit.
			savedExtendedState = frame.getExtendedState();
			savedBounds = frame.getBounds();
			savedBackground = viewer.getRootPane().getContentPane().getBackground();
			savedScrollPolicyH = viewer.getHorizontalScrollPolicy();
			savedScrollPolicyV = viewer.getVerticalScrollPolicy();
		} else {
			UsageStats.presentationCount++;
			ComponentUtils.setPresentationState(viewer, Boolean.TRUE);
		}

		if (frame.getTabPane() != null) {
			frame.getTabPane().setShowTabArea(false);
			// The insets are saved before being zeroed; exit restores them only if the tab pane is
			// still present.
			savedContentInsets = frame.getTabPane().getContentBorderInsets();
			frame.getTabPane().setContentBorderInsets(new Insets(0, 0, 0, 0));
		}

		((NotesPanel) viewer).getNavigationPanel().setVisible(false);

		// Any active annotation tool on the glass pane is stopped before the view changes.
		AnnotationTool tool = ((PageView) viewer.getRootPane().getGlassPane()).getActiveTool();
		if (tool != null) {
			tool.deactivate();
		}

		Object dimensionController = viewer.getClientProperty("DimensionController");
		if ((dimensionController != null) && (dimensionController instanceof MeasureDialog)) {
			((MeasureDialog) dimensionController).setActive(false);
		}

		// Pending editing is ended, and a DocumentFrame also leaves edit mode.
		if (viewer instanceof DocumentFrame) {
			((DocumentFrame) viewer).finishEditing(false);
			if (((DocumentFrame) viewer).isInEditMode()) {
				((DocumentFrame) viewer).exitEditMode();
			}
		} else if (viewer instanceof DocumentWindow) {
			((DocumentWindow) viewer).finishEditing(false);
		}

		setControlsEnabled(frame, false);

		// These record each toggle's enabled and selected state for exit, then set the view mode
		// and navigation mode to 1.
		collectPrimaryFlags(viewer);
		collectSecondaryFlags(viewer);

		// The panel layout is saved and taken down only when the settings store has no unsaved
		// changes. Exit uses the same test to decide whether to reapply the layout.
		if (!owner.getSettingsStore().hasUnsavedChanges()) {
			savedPanels = frame.getPanelDescriptors();

			// work on copies of the saved panel descriptors
			for (int i = 0; i < savedPanels.size(); i++) {
				savedPanels.set(i, savedPanels.get(i).clone());
			}

			savedToolbars = frame.getSortedPanels();
			// The sorted panels are detached, then each panel in the panel list is removed from
			// the viewer panel.
			for (PageItem panel : savedToolbars) {
				panel.detach();
			}

			for (PageItem panel : frame.getPanelList()) {
				frame.getViewerPanel().remove(panel);
			}

			frame.getDynamicPanel().setVisible(false);
		}

		// the ribbon refuses setVisible(false) in its own frame; hide() hides it all the same
		frame.getRibbon().hide();

		if (fullScreen) {
			// The full-screen background comes from the document options.
			viewer.getRootPane().getContentPane().setBackground(owner.getDocumentOptions().getFullScreenBackground());

			// A zero preferred size makes both scroll bars take no space.
			viewer.getScrollPane().getVerticalScrollBar().setPreferredSize(new Dimension(0, 0));
			viewer.getScrollPane().getHorizontalScrollBar().setPreferredSize(new Dimension(0, 0));

			if (Platform.useUndecoratedFrame()) {
				// setUndecorated is only allowed on a frame that is not displayable, so the frame
				// is disposed first; setVisible(true) below shows it again.
				frame.dispose();
				frame.setUndecorated(true);
				frame.getRootPane().setWindowDecorationStyle(JRootPane.NONE);
			} else {
				frame.setVisible(false);
			}
			
			frame.setResizable(false);
			// MAXIMIZED_BOTH is OR-ed into the saved state, so the saved state's other bits stay
			// set.
			frame.setExtendedState(savedExtendedState | JFrame.MAXIMIZED_BOTH);

			viewer.setHorizontalScrollPolicy(1);
			viewer.setVerticalScrollPolicy(1);

			frame.getJMenuBar().setVisible(false);
			if (Platform.useFullScreenDevice() || Platform.useNativeFullScreen()) {
				GraphicsDevice gd = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
				// On a screen without full-screen support, the frame stays a maximized window.
				if (gd.isFullScreenSupported()) {
					gd.setFullScreenWindow(frame);
				}
			}

			frame.setVisible(true);

			// Only the full-screen path installs the dispatcher, so Escape is not handled here in
			// presentation mode.
			KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(this);
		}

		// Both settings are saved and cleared, and the rulers and grid items are unchecked. Exit
		// restores them and checks each item only if its saved value was non-null.
		savedPrimaryView = viewer.getViewSettings();
		savedSecondaryView = viewer.getAnnotationList();
		viewer.setViewSettings(null);
		viewer.setAnnotationList(null);
		frame.getShowRulersItem().setSelected(false);
		frame.getShowGridItem().setSelected(false);

		// Queued, so focus is requested after the events raised by the changes above have been
		// handled.
		SwingUtilities.invokeLater(() -> viewer.getRootPane().getContentPane().requestFocusInWindow());
	}

	public void exitPresentationMode() {
		active = false;
		MainFrame frame = owner.getAppSettings();
		NotesViewer viewer = frame.getActiveDocument();

		viewer.setBorder(savedBorder);

		if (!fullScreen) {
			ComponentUtils.setPresentationState(viewer, Boolean.FALSE);
		}

		if (frame.getTabPane() != null) {
			frame.getTabPane().setShowTabArea(true);
			frame.getTabPane().setContentBorderInsets(savedContentInsets);
		}

		((NotesPanel) viewer).getNavigationPanel().setVisible(true);

		viewer.getPagePanel().refresh();
		viewer.getScrollPane().setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, null);

		// The frame's layout is reapplied from the settings store. Nulling savedPanels makes
		// isLocked false.
		if (!owner.getSettingsStore().hasUnsavedChanges()) {
			owner.getSettingsStore().applyViewState(frame);
			savedPanels = null;
			// the toolbar of the layout chosen comes back: the reader's new toolbar or its classic
			// groups (the editor's ribbon shows neither)
			if (frame.getRibbonManager() == null) {
				frame.showChosenToolbar();
			}
		}

		frame.getRibbon().setVisible(true);

		// Restores the view mode, navigation mode and toggle states saved by the collect methods.
		applyPrimaryFlags();
		applySecondaryFlags();

		setControlsEnabled(frame, true);

		if (fullScreen) {
			viewer.getRootPane().getContentPane().setBackground(savedBackground);

			// A null preferred size returns the scroll bars to their UI-computed size.
			viewer.getScrollPane().getVerticalScrollBar().setPreferredSize(null);
			viewer.getScrollPane().getHorizontalScrollBar().setPreferredSize(null);

			if (!Platform.useNativeFullScreen()) {
				// As on entry, the frame is disposed before its decoration changes; with native
				// full screen it is left displayable and decorated as it is.
				frame.dispose();
				frame.setUndecorated(false);
			}

			frame.setResizable(true);
			// The extended state is set first, then the saved bounds, restoring the window's
			// earlier size and place.
			frame.setExtendedState(savedExtendedState);
			frame.setBounds(savedBounds);

			viewer.setVerticalScrollPolicy(savedScrollPolicyV);
			viewer.setHorizontalScrollPolicy(savedScrollPolicyH);

			frame.getJMenuBar().setVisible(true);
			if (Platform.useFullScreenDevice() || Platform.useNativeFullScreen()) {
				GraphicsDevice gd = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
				if (gd.isFullScreenSupported()) {
					gd.setFullScreenWindow(null);
				}
			}

			// Removing the dispatcher stops Escape from reaching dispatchKeyEvent after exit.
			KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this);

			frame.setVisible(true);
		}

		viewer.setViewSettings(savedPrimaryView);
		viewer.setAnnotationList(savedSecondaryView);
		frame.getShowRulersItem().setSelected(savedPrimaryView != null);
		frame.getShowGridItem().setSelected(savedSecondaryView != null);

		SwingUtilities.invokeLater(() -> viewer.getRootPane().getContentPane().requestFocusInWindow());
	}

	private void recordPrimaryFlags(ToolbarToggle item, boolean checkedbyDefault, boolean selected) {
		// For example, a toggle that is enabled but not selected stores 1; one that is selected
		// but disabled stores 2.
		primaryFlags.put(item, (checkedbyDefault ? FLAG_FULLSCREEN : 0) + (selected ? FLAG_PRESENTATION : 0));
		if (selected) {
			primarySelection = item;
		}
	}

	private void recordSecondaryFlags(ToolbarToggle item, boolean checkedByDefault, boolean selected) {
		secondaryFlags.put(item, (checkedByDefault ? FLAG_FULLSCREEN : 0) + (selected ? FLAG_PRESENTATION : 0));
		if (selected) {
			secondarySelection = item;
		}
	}

	private void applyPrimaryFlags() {
		// savedViewMode was read in collectPrimaryFlags before it set view mode 1.
		owner.getDocument().setViewMode(savedViewMode);
		for (Map.Entry<ToolbarToggle, Integer> entry : primaryFlags.entrySet()) {
			// primaryFlags is not cleared here; the next collect overwrites each entry, keyed by
			// its toggle.
			entry.getKey().setToggleEnabled((entry.getValue() & FLAG_FULLSCREEN) == FLAG_FULLSCREEN);
			entry.getKey().setToggleSelected((entry.getValue() & FLAG_PRESENTATION) == FLAG_PRESENTATION);
		}

		// The toggle last recorded as selected is selected again after the loop.
		if (primarySelection != null) {
			primarySelection.setToggleSelected(true);
		} else {
			// If nothing was selected before entering full screen mode then
			// we need to look up the PageMode again...
			Object page = null;
			String page_mode = null;
			// Page mode precedence: the reader's NonFullScreenPageMode viewer preference, then the
			// document's own page mode, else "UseNone".
			PdfDocumentReader pdi = (PdfDocumentReader) owner.getDocument().getDocumentReader();
			if (pdi != null && pdi.getViewerPreferences() != null
					&& pdi.getViewerPreferences().getNonFullScreenPageMode() != null) {
				page_mode = pdi.getViewerPreferences().getNonFullScreenPageMode();
			} else if (owner.getDocument().getViewPreferences().getPageMode() != null) {
				page_mode = owner.getDocument().getViewPreferences().getPageMode();
			} else {
				page_mode = "UseNone";
			}

			OutlinePane outLine = ((NotesPanel) owner.getDocument()).getOutlinePanel();
			// The page mode is applied only when an outline panel exists and is hidden.
			if (outLine != null && !outLine.isVisible()) {
				ViewerActions.setPageMode(owner.getDocument(), page_mode);
			}
		}
	}

	private void applySecondaryFlags() {
		// Undoes the navigation mode 1 set by collectSecondaryFlags and shows the side pane again.
		owner.getDocument().setNavigationMode(0);
		SidePane prop = ((NotesPanel) owner.getDocument()).getSidePane();
		if (prop != null) {
			prop.setVisible(true);
		}

		for (Map.Entry<ToolbarToggle, Integer> entry : secondaryFlags.entrySet()) {
			entry.getKey().setToggleEnabled((entry.getValue() & FLAG_FULLSCREEN) == FLAG_FULLSCREEN);
			entry.getKey().setToggleSelected((entry.getValue() & FLAG_PRESENTATION) == FLAG_PRESENTATION);
		}

		// Unlike primaryFlags, this table is emptied after use.
		secondaryFlags.clear();

		if (secondarySelection != null) {
			secondarySelection.setToggleSelected(true);
		}
	}

	private void collectPrimaryFlags(NotesViewer viewer) {
		primarySelection = null;

		// Read before the setViewMode(1) at the end of this method overwrites it.
		savedViewMode = viewer.getViewMode();

		PageSettingItem pageSettingToolBarItem = viewer.getPageSettingItem();
		recordPrimaryFlags(pageSettingToolBarItem, pageSettingToolBarItem.isToggleEnabled(),
				pageSettingToolBarItem.isToggleSelected());

		FitItem fitToolBarItem = viewer.getFitItem();
		recordPrimaryFlags(fitToolBarItem, fitToolBarItem.isToggleEnabled(), fitToolBarItem.isToggleSelected());

		FitWidthItem fitWidthToolBarItem = viewer.getFitWidthItem();
		recordPrimaryFlags(fitWidthToolBarItem, fitWidthToolBarItem.isToggleEnabled(), fitWidthToolBarItem.isToggleSelected());

		HideAnnotationsItem hideAnnotationsToolBarItem = viewer.getHideAnnotationsItem();
		recordPrimaryFlags(hideAnnotationsToolBarItem, hideAnnotationsToolBarItem.isToggleEnabled(),
				hideAnnotationsToolBarItem.isToggleSelected());

		HideFormsItem hideFormsToolBarItem = viewer.getHideFormsItem();
		recordPrimaryFlags(hideFormsToolBarItem, hideFormsToolBarItem.isToggleEnabled(), hideFormsToolBarItem.isToggleSelected());

		LeftPageItem leftPageItem = viewer.getLeftPageItem();
		recordPrimaryFlags(leftPageItem, leftPageItem.isToggleEnabled(), leftPageItem.isToggleSelected());

		RightPageItem rightPageItem = viewer.getRightPageItem();
		recordPrimaryFlags(rightPageItem, rightPageItem.isToggleEnabled(), rightPageItem.isToggleSelected());

		LastPageItem lastPageItem = viewer.getLastPageItem();
		recordPrimaryFlags(lastPageItem, lastPageItem.isToggleEnabled(), lastPageItem.isToggleSelected());

		ReflowItem reflowToolBarItem = viewer.getReflowItem();
		recordPrimaryFlags(reflowToolBarItem, reflowToolBarItem.isToggleEnabled(), reflowToolBarItem.isToggleSelected());

		viewer.setViewMode(1);
	}

	private void collectSecondaryFlags(NotesViewer viewer) {
		secondarySelection = null;

		ShowOutlinesItem showOutlinesItem = viewer.getShowOutlinesItem();
		recordSecondaryFlags(showOutlinesItem, showOutlinesItem.isToggleEnabled(), showOutlinesItem.isToggleSelected());

		if (viewer instanceof DocumentFrame) {
			// Thumbnails are recorded only for a DocumentFrame, whose side pane holds that item.
			ThumbnailsItem showThumbnailsItem = ((DocumentFrame) viewer).getSidePane().getThumbnailsItem();
			recordSecondaryFlags(showThumbnailsItem, showThumbnailsItem.isToggleEnabled(), showThumbnailsItem.isToggleSelected());
		}

		viewer.setNavigationMode(1);
	}

	/**
	 * Returns the cloned descriptors saved on entry, or null if none were saved or exit has run.
	 */
	public Vector<PageInfo> getSavedPanels() {
		return savedPanels;
	}

	/**
	 * Enables or disables the preferences, toolbar customising, finger mode, update check and, on
	 * a StudioMenuBar that has it, form editing items. Nothing changes when the settings store has
	 * unsaved changes, unless the full-screen device is in use.
	 */
	public void setControlsEnabled(MainFrame frame, boolean enabled) {
		if (!owner.getSettingsStore().hasUnsavedChanges() || Platform.useFullScreenDevice()) {
			frame.getPreferencesItem().setEnabled(enabled);
			frame.getCustomizeToolbarsItem().setEnabled(enabled);
			frame.getFingerModeItem().setEnabled(enabled);
			if (frame instanceof StudioMenuBar && ((StudioMenuBar) frame).getStartFormEditItem() != null) {
				((StudioMenuBar) frame).getStartFormEditItem().setEnabled(enabled);
			}
			frame.getCheckForUpdatesItem().setEnabled(enabled);
			
		}
	}

	public boolean isActive() {
		return active;
	}

	public boolean isFullScreen() {
		return fullScreen;
	}

	/**
	 * Whether the mode holds the window's panels: they were saved and taken down on entry and only
	 * exitPresentationMode puts them back, so the document must not go away before that.
	 */
	public boolean isLocked() {
		return active && savedPanels != null;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		// Only Escape in full-screen mode is handled: it clicks the frame's full screen item, and
		// returning true stops further dispatch of the key.
		if (isFullScreen() && e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			owner.getAppSettings().getFullScreenItem().doClick();
			e.consume();
			return true;
		}

		return false;
	}

}
