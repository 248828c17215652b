/*
 * Switches the application frame into a full-screen presentation and back, hiding window chrome on
 * enter and restoring it on exit. enter saves several things into fields before hiding or
 * resetting them: the content background, the tab insets, the edit and view action states, the
 * resolution, the sidebars or ribbon visibility, and the current tool and mode. exit reads those
 * same fields back, so it depends on values saved by an earlier enter. Each action's state is
 * packed into a small integer bit set in one of two tables. The action that was selected in each
 * group is remembered separately so it can be reselected last.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.pdf.swing.SidePane;
import com.solvalio.pdf.swing.ToolPanel;
import com.solvalio.pdf.swing.ViewerGlassPane;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdfStudioViewer.gui.ViewerFrame;
import com.solvalio.ui.ViewerStateUtil;
import com.solvalio.ui.tools.DisableEditTool;
import com.solvalio.ui.tools.ImageEditTool;
import com.solvalio.ui.tools.LinkEditTool;
import com.solvalio.ui.tools.MarkupEditTool;
import com.solvalio.ui.tools.TextEditTool;
import com.solvalio.ui.tools.buttons.ThumbnailButton;
import com.solvalio.viewer.BasicViewer;
import com.solvalio.viewer.StudioViewer;
import com.solvalio.viewer.ViewerBase;
import com.solvalio.viewer.ViewerTool;
import com.solvalio.viewer.measure.DimensionController;
import com.solvalio.viewer.tools.CropTool;
import com.solvalio.viewer.tools.DocumentEditTool;
import com.solvalio.viewer.tools.SelectTool;

import java.awt.Color;
import java.awt.Insets;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

public class FullScreenController {
	/**
	 * Bit flags combined into one Integer per action: enabled only stores 1, selected only stores
	 * 2, both store 3, and neither stores 0.
	 */
	private static final int FLAG_ENABLED = 1;
	private static final int FLAG_SELECTED = 2;

	private AppContext app;
	private Vector<com.solvalio.pdfStudio.layout.AnnotationEntry> savedAnnotations;
	private Vector<com.solvalio.pdfStudio.layout.SidebarPanel> savedSidebars;
	/**
	 * Flag sets for the edit actions, filled on enter and reapplied on exit; primaryEditTarget is
	 * the last captured action whose selected bit was set.
	 */
	private Hashtable<com.solvalio.ui.tools.ToolAction, Integer> savedEditStates;
	private com.solvalio.ui.tools.ToolAction primaryEditTarget;
	/**
	 * Same scheme for the view actions; unlike the edit table, this one is cleared after it is
	 * reapplied.
	 */
	private Hashtable<com.solvalio.ui.tools.ToolAction, Integer> savedViewStates;
	private com.solvalio.ui.tools.ToolAction primaryViewTarget;
	
	/**
	 * True from the start of enter until exit runs; reported through isActive.
	 */
	private boolean active = false;
	private ViewerTool savedTool;
	private com.solvalio.viewer.ViewerMode savedMode = null;

	private Insets savedContentInsets;
	/**
	 * Viewer resolution read before captureEditStates forces it to 1; applyEditStates restores it.
	 */
	private int savedResolution;
	private Color savedBackground;

	/**
	 * Full Screen Mode controller constructor
	 */
	public FullScreenController(AppContext app) {
		this.app = app;

		// Created once here; each enter overwrites the entries for the same action keys.
		savedEditStates = new Hashtable<com.solvalio.ui.tools.ToolAction, Integer>();
		savedViewStates = new Hashtable<com.solvalio.ui.tools.ToolAction, Integer>();
	}
	
	/**
	 * Enter Full Screen  mode
	 */
	public void enter() {
		active = true;
		ViewerFrame frame = app.getFrame();
	
		// Read before the content pane is recoloured at the end of enter, so exit can put the old
		// colour back.
		savedBackground = frame.getViewer().getRootPane().getContentPane().getBackground();
		
		// The tabbed pane may be absent; its insets are saved only when it exists, and exit
		// applies them only under the same check.
		if (frame.getTabbedPane() != null) {
			frame.getTabbedPane().setShowTabArea(false);

			savedContentInsets = frame.getTabbedPane().getContentBorderInsets();
			frame.getTabbedPane().setContentBorderInsets(new Insets(0, 0, 0, 0));
		}

		((ViewerBase) frame.getViewer()).getToolBarPanel().setVisible(false);
		com.solvalio.pdf.util.ComponentProperties.setFullScreen(frame.getViewer(), Boolean.TRUE);

		// The cast assumes the root pane's glass pane is a ViewerGlassPane; any open overlay on it
		// is closed.
		com.solvalio.pdf.swing.GlassPaneOverlay overlay = ((ViewerGlassPane) frame.getViewer().getRootPane().getGlassPane()).getOverlay();
		if (overlay != null)
			overlay.close();

		// A measuring controller kept as a client property on the viewer is switched off during
		// full screen.
		Object remObj = frame.getViewer().getClientProperty("DimensionController");
		if (remObj != null && remObj instanceof DimensionController)
			((DimensionController) remObj).setActive(false);

		if (frame.getViewer() instanceof StudioViewer)
			((StudioViewer) frame.getViewer()).setFloatingToolbarVisible(false);
		else if (frame.getViewer() instanceof BasicViewer) ((BasicViewer) frame.getViewer()).setFloatingToolbarVisible(false);

		// Disables menus before states are captured; see setToolsEnabled for when this has any
		// effect.
		setToolsEnabled(frame, false);

		// capture current states
		captureEditStates(frame.getViewer());
		// Capture runs before the tool and mode are cleared below, so the recorded selection
		// matches the user's state. Capture also forces the resolution to 1 and the view mode to
		// 1.
		captureViewStates(frame.getViewer());

		// Without the ribbon, the sidebars are detached and removed from the layout. With the
		// ribbon, only the ribbon is hidden. exit branches on the same preference.
		if (!app.getPreferences().isRibbonEnabled()) {
			// save and remove annotations

			savedAnnotations = frame.getAnnotationEntries();
			// Each saved entry is replaced in place by its clone, and getSavedAnnotations exposes
			// this vector until exit drops it.
			for (int i = 0; i < savedAnnotations.size(); i++)
				savedAnnotations.set(i, savedAnnotations.get(i).clone());

			savedSidebars = frame.getSidebars();
			for (com.solvalio.pdfStudio.layout.SidebarPanel sb : savedSidebars)
				sb.detach();

			for (com.solvalio.pdfStudio.layout.SidebarPanel page : frame.getOpenSidebars()) {
				frame.getSidebarContainer().remove(page);
			}
		} else { // hide ribbon
			frame.getRibbon().setVisible(false);
		}

		// save tool and mode
		savedTool = frame.getViewer().getTool();
		// Saved so exit can reinstall them and set the tool and mode buttons' selection from
		// whether each value was non-null.
		savedMode = frame.getViewer().getMode();

		// remove Tool / Mode
		frame.getViewer().setTool(null);
		frame.getViewer().setMode(null);

		frame.getToolButton().setSelected(false);
		frame.getModeButton().setSelected(false);
		// Uses the configured full-screen colour; savedBackground holds the previous colour.
		frame.getViewer().getRootPane().getContentPane().setBackground(app.getAppSettings().getFullScreenColor());

		// give the document the focus
		SwingUtilities.invokeLater(
				() -> frame.getViewer().getRootPane().getContentPane().requestFocusInWindow()
				);
	}

	/**
	 * Exit Full Screen mode
	 */
	public void exit() {
		// Undoes enter's changes in roughly the reverse order, reading the fields that enter
		// saved.
		active = false;
		ViewerFrame frame = app.getFrame();

		com.solvalio.pdf.util.ComponentProperties.setFullScreen(frame.getViewer(), Boolean.FALSE);

		if (frame.getTabbedPane() != null) {
			frame.getTabbedPane().setShowTabArea(true);
			frame.getTabbedPane().setContentBorderInsets(savedContentInsets);
		}

		((ViewerBase) frame.getViewer()).getToolBarPanel().setVisible(true);
		// The page layout is refreshed once the toolbar panel is visible again.
		frame.getViewer().getPageLayout().refresh();

		frame.getViewer().getScrollPane().setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, null);

		if (app.getPreferences().isRibbonEnabled())
			frame.getRibbon().setVisible(true);
		else {
			app.getPreferences().restoreSidebars(frame);
			savedAnnotations = null; // release the saved annotations
		}

		// Edit states go first because applyEditStates also restores the resolution;
		// applyViewStates resets the view mode to 0 and shows the side pane.
		applyEditStates();
		applyViewStates();

		setToolsEnabled(frame, true);

		// The tool and mode are reinstalled after the action states have been reapplied.
		frame.getViewer().setTool(savedTool);
		frame.getViewer().setMode(savedMode);

		frame.getToolButton().setSelected(savedTool != null);
		frame.getModeButton().setSelected(savedMode != null);

		frame.getViewer().getRootPane().getContentPane().setBackground(savedBackground);

		SwingUtilities.invokeLater(
				() -> frame.getViewer().getRootPane().getContentPane().requestFocusInWindow()
				);
	}

	private void putEditState(com.solvalio.ui.tools.ToolAction tool, boolean enabled, boolean selected) {
		// Example: enabled but not selected stores 1, and enabled and selected stores 3. When
		// several captured actions are selected, the last one put becomes the primary target.
		savedEditStates.put(tool, new Integer((enabled ? FLAG_ENABLED : 0) + (selected ? FLAG_SELECTED : 0)));
		
		if (selected) {
			primaryEditTarget = tool;
		}
	}

	private void putViewState(com.solvalio.ui.tools.ToolAction tool, boolean enabled, boolean selected) {
		savedViewStates.put(tool, new Integer((enabled ? FLAG_ENABLED : 0) + (selected ? FLAG_SELECTED : 0)));
		
		if (selected) {
			primaryViewTarget = tool;
		}
	}

	private void applyEditStates() {
		// The resolution is restored on app.getActiveViewer(), whereas capture read it from
		// app.getFrame().getViewer().
		ViewerStateUtil.restoreResolution(app.getActiveViewer(), savedResolution);

		for (Map.Entry<com.solvalio.ui.tools.ToolAction, Integer> es : savedEditStates.entrySet()) {
			// Each flag is tested by masking, so a stored 2 gives enabled false and selected true.
			es.getKey().setActionEnabled((es.getValue().intValue() & FLAG_ENABLED) == FLAG_ENABLED);
			es.getKey().setActionSelected((es.getValue().intValue() & FLAG_SELECTED) == FLAG_SELECTED);
		}

		// Reselecting the primary target after the loop keeps it selected even if a later entry
		// was deselected, since Hashtable iteration order is not insertion order. With no selected
		// action, selection is reset only when the tool panel exists but is hidden.
		if (primaryEditTarget != null)
			primaryEditTarget.setActionSelected(true);
		else {
			ToolPanel m = ((ViewerBase) app.getActiveViewer()).getToolPanel();
			if (m != null && !m.isVisible())
				ViewerStateUtil.resetSelection(app.getActiveViewer());
		}
	}

	private void applyViewStates() {
		// View mode 0 undoes the view mode 1 set in captureViewStates.
		app.getActiveViewer().setViewMode(0);

		SidePane sidePane = ((ViewerBase) app.getActiveViewer()).getSidePane();
		if (sidePane != null)
			sidePane.setVisible(true);

		for (Map.Entry<com.solvalio.ui.tools.ToolAction, Integer> es : savedViewStates.entrySet()) {
			es.getKey().setActionEnabled((es.getValue().intValue() & FLAG_ENABLED) == FLAG_ENABLED);
			es.getKey().setActionSelected((es.getValue().intValue() & FLAG_SELECTED) == FLAG_SELECTED);
		}

		// Cleared so the next enter starts with only the view actions it captures, for example
		// with no thumbnail entry when the viewer is not a StudioViewer.
		savedViewStates.clear();

		if (primaryViewTarget != null)
			primaryViewTarget.setActionSelected(true);
	}

	private void captureEditStates(com.solvalio.viewer.DocumentView docView) {
		// Reset so a selection left from an earlier capture does not carry over.
		primaryEditTarget = null;
		
		savedResolution = docView.getResolution();

		// Seven edit actions are recorded; each getter's result is dereferenced at once, so each
		// must return non-null.
		DocumentEditTool docEditor = docView.getDocumentEditTool();
		putEditState(docEditor, docEditor.isActionEnabled(), docEditor.isActionSelected());
		ImageEditTool imgEditor = docView.getImageEditTool();
		putEditState(imgEditor, imgEditor.isActionEnabled(), imgEditor.isActionSelected());
		TextEditTool textEditor = docView.getTextEditTool();
		putEditState(textEditor, textEditor.isActionEnabled(), textEditor.isActionSelected());
		MarkupEditTool markEditor = docView.getMarkupEditTool();
		putEditState(markEditor, markEditor.isActionEnabled(), markEditor.isActionSelected());
		CropTool cropEditor = docView.getCropTool();
		putEditState(cropEditor, cropEditor.isActionEnabled(), cropEditor.isActionSelected());
		LinkEditTool linkEditor = docView.getLinkEditTool();
		putEditState(linkEditor, linkEditor.isActionEnabled(), linkEditor.isActionSelected());
		DisableEditTool disableDocEditor = docView.getDisableEditTool();
		putEditState(disableDocEditor, disableDocEditor.isActionEnabled(), disableDocEditor.isActionSelected());

		// Forced to 1 only after the old value was stored in savedResolution above.
		docView.setResolution(1);
	}

	private void captureViewStates(com.solvalio.viewer.DocumentView docView) {
		primaryViewTarget = null;

		SelectTool selectView = docView.getSelectTool();
		putViewState(selectView, selectView.isActionEnabled(), selectView.isActionSelected());

		// The thumbnail button is captured only for a StudioViewer, reached through its side pane.
		if (docView instanceof StudioViewer) {
			ThumbnailButton thumbBtn = ((StudioViewer) docView).getSidePane().getThumbnailButton();
			putViewState(thumbBtn, thumbBtn.isActionEnabled(), thumbBtn.isActionSelected());
		}

		docView.setViewMode(1);
	}

	/**
	 * Set by enter when the ribbon is off and set to null by exit when the ribbon is off; null
	 * before the first enter.
	 */
	public Vector<com.solvalio.pdfStudio.layout.AnnotationEntry> getSavedAnnotations() {
		return savedAnnotations;
	}

	/**
	 * Called with false from enter and true from exit. The menus change only when the ribbon is
	 * off or on macOS; otherwise nothing happens. The tools menu is changed only for an
	 * ExtendedPdfFrame that has one.
	 */
	public void setToolsEnabled(ViewerFrame frame, boolean val) {
		// only changed without the ribbon, or on macOS
		if (!app.getPreferences().isRibbonEnabled() || Platform.isMac()) {
			frame.getCommentsMenu().setEnabled(val);
			frame.getFormsMenu().setEnabled(val);
			frame.getDocumentMenu().setEnabled(val);
			
			if (frame instanceof ExtendedPdfFrame) {
				ExtendedPdfFrame extFrame = (ExtendedPdfFrame) frame;
				
				if (extFrame.getToolsMenu() != null) 
					extFrame.getToolsMenu().setEnabled(val);
			}
			
			frame.getPluginsMenu().setEnabled(val);
		}
	}

	public boolean isActive() {
		return active;
	}

}
