/*
 * Puts a viewer into form-design mode and takes it back out, saving the viewer's tool and pane
 * state on the way in and restoring it on the way out. attach cancels any tool in progress,
 * disables the listed menu items, and records each viewer tool's visible and selected flags in
 * savedFlags or pendingFlags before hiding the tools. It then adds a fields button and a field
 * tree pane for the viewer, binds Escape and may offer to detect fields. detach reverses these
 * steps, writing the recorded flags back and clearing view. detach relies on view, which attach
 * sets, so calls must alternate attach then detach.
 */
package com.solvalio.pdfStudio.dock;

import com.solvalio.notes.DocumentFrame;
import com.solvalio.notes.EditableFrame;
import com.solvalio.pdfStudio.forms.FieldDesignLayer;
import com.solvalio.notes.NotesViewer;
import com.solvalio.notes.controls.FontFamilyBox;
import com.solvalio.notes.measure.DimensionController;
import com.solvalio.notes.resources.Messages;
import com.solvalio.notes.tools.LineTool;
import com.solvalio.notes.tools.PanTool;
import com.solvalio.notes.tools.SnapshotTool;
import com.solvalio.notes.tools.panels.RulerPanel;
import com.solvalio.viewer.toolbar.ViewerActions;
import com.solvalio.mb.icons.PagesIcon;
import com.solvalio.viewer.tools.DockedTool;
import com.solvalio.viewer.tools.EraserTool;
import com.solvalio.viewer.tools.MarqueeTool;
import com.solvalio.viewer.tools.RectTool;
import com.solvalio.viewer.tools.TextSelectTool;
import com.solvalio.viewer.tools.TypeTool;
import com.solvalio.viewer.tools.ZoomTool;
import com.solvalio.viewer.tools.edit.SelectTool;
import com.solvalio.viewer.tools.edit.ToolGroup;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.dialogs.ComponentUtils;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.ui.AnnotationTool;
import com.solvalio.pdf.ui.CheckBoxOption;
import com.solvalio.pdf.ui.FormToolOptions;
import com.solvalio.pdf.ui.GroupedComboBox;
import com.solvalio.pdf.ui.LeftButtonPane;
import com.solvalio.pdf.ui.IconToggleButton;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdfStudio.gui.DocumentActions;
import com.solvalio.pdfStudio.gui.StudioMenuBar;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.prefs.AppSettings;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

public class FormDesignerDock {
	/**
	 * Bit flags packed into one Integer per tool: visible and selected gives 1 + 2 = 3, and hidden
	 * but selected gives 2.
	 */
	private static final int				 			FLAG_VISIBLE = 1;
	private static final int							FLAG_SELECTED = 2;
	private DocumentActions								studio;
	private Hashtable<NotesViewer, IconToggleButton>	fieldsButtons;
	private Hashtable<NotesViewer, FieldTreePanel>		leftPanes;
	/**
	 * Pane visibility carried from one detach to the next attach, starting as shown (true) and
	 * unchecked (false).
	 */
	private boolean										leftPaneVisible = true;
	private boolean										fieldsPaneWasVisible = false;
	/**
	 * Tool flags captured by prepareTools, written back and cleared by restoreFlags.
	 */
	private Hashtable<DockedTool, Integer>				savedFlags;
	private DockedTool									selectedTool;
	/**
	 * Second set of captured flags, for the line tool and the optional tool groups, handled by
	 * prepareAuxTools and restorePendingFlags.
	 */
	private Hashtable<DockedTool, Integer>				pendingFlags;
	private DockedTool									pendingSelectedTool;
	public static final File							FIELD_DOCK_FILE = new File(AppSettings.settingsDir, "fddock.xml");																												//$NON-NLS-1$
	public static final File							FINGER_DOCK_FILE = new File(AppSettings.settingsDir, "fdfingerdock.xml");																											//$NON-NLS-1$
	private DockLayout									dockLayout;
	private NotesViewer									view = null;
	private GroupedComboBox								fontLabel = null;
	private AbstractButton								toggleButton;

	public FormDesignerDock(DocumentActions studio) {
		this.studio = studio;
		toggleButton = studio.getToolbarHost().getDockToolbar().getFieldsToggle();
		studio.getFormFieldHelper().registerDock(this);
		savedFlags = new Hashtable<DockedTool, Integer>();
		pendingFlags = new Hashtable<DockedTool, Integer>();

		fieldsButtons = new Hashtable<NotesViewer, IconToggleButton>();
		leftPanes = new Hashtable<NotesViewer, FieldTreePanel>();
	}

	protected AbstractButton getToggleButton() {
		return toggleButton;
	}

	public void onEnable() {
		
	}
	
	public void attach() {
		StudioMenuBar menuBar = studio.getStudioMenuBar();
		view = menuBar.getViewer();

		// The glass pane is assumed to be a PageView, so any annotation being drawn is cancelled
		// before its tool is hidden.
		AnnotationTool annotTool = ((PageView) menuBar.getViewer().getRootPane().getGlassPane()).getAnnotationTool();
		if (annotTool != null)
			annotTool.cancel();

		Object o = menuBar.getViewer().getClientProperty("DimensionController"); //$NON-NLS-1$
		if (o != null && o instanceof DimensionController)
			((DimensionController) o).setActive(false);
		
		((DocumentFrame) menuBar.getViewer()).finishEditing(false);

		// Disables the menu items; detach passes true to turn them back on.
		setToolsEnabled(menuBar, false);

		menuBar.getViewer().getPageNavigator().reset();
		menuBar.getViewer().getScrollPane().setCorner(JScrollPane.UPPER_LEFT_CORNER, null);

		LeftButtonPane leftButtonPane = studio.getLeftButtonPane();
		if (leftButtonPane != null) {
			// Records the tools' current flags before they are hidden, so detach can put back
			// exactly what the user had.
			prepareTools(menuBar.getViewer());
			// Index 0 places the fields button first in the panel container.
			leftButtonPane.getPanelContainer().add(getFieldsButton(), 0);
			((DocumentFrame) menuBar.getViewer()).getContentPanel().add(getLeftPane(), "Fields"); //$NON-NLS-1$
			getLeftPane().reloadFields();
			// Restores the pane visibility saved by the last detach, or the defaults on the first
			// attach.
			getFieldsButton().setSelected(leftPaneVisible);
			getLeftPane().setSelectedFlag(leftPaneVisible);
			leftButtonPane.getCheckBoxItem().setSelected(fieldsPaneWasVisible);

			// This listener is removed again in detach, so repeated attach and detach cycles do
			// not stack duplicates.
			leftButtonPane.getCheckBoxItem().addActionListener(studio.getFormFieldHelper());
			if (fieldsPaneWasVisible)
				menuBar.getViewer().getDocumentView().setSelectedFlag(fieldsPaneWasVisible);
		}

		FormToolOptions annotLayer = studio.getAnnotationLayer();
		if (annotLayer != null) {
			prepareAuxTools(menuBar.getViewer(), annotLayer);
		}

		menuBar.getViewer().getDocumentView().setLocked(false);

		// doClick fires each toggle's action listeners as if the user had pressed it.
		toggleButton.doClick();
		menuBar.getViewer().getDockToolbar().getFieldsToggle().doClick();

		// Escape shortcut for the form designer
		if (studio.getMenuLayout() == null) {
			AbstractAction escAction = new AbstractAction("EscFormDesigner") { //$NON-NLS-1$
				@Override
				public void actionPerformed(ActionEvent e) {
					// A first Escape cancels an active annotation tool. With no tool active, it
					// sends the "editobjects" command to the studio instead.
					if (ComponentUtils.isFormDesignMode(view)) {
						AnnotationTool annotTool = ((PageView) view.getRootPane().getGlassPane()).getAnnotationTool();
						if (annotTool != null)
							annotTool.cancel();
						else
							studio.actionPerformed(new ActionEvent(this, 0, "editobjects")); //$NON-NLS-1$
					}
				}
			};
			menuBar.getRootPane().getActionMap().put("EscFormDesigner", escAction); //$NON-NLS-1$
			// WHEN_IN_FOCUSED_WINDOW lets Escape work whichever child component holds the focus.
			menuBar.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "EscFormDesigner"); //$NON-NLS-1$
		}

		// Set the automatic showing of the fields pane.
		getLeftPane().setAutoShow(menuBar.getSnapItem().isSelected());
		// Revalidates and repaints so the added button and pane are laid out and drawn.
		menuBar.getRootContainer().validate();
		menuBar.getRootContainer().repaint();
		// Paired with FieldDesignLayer.detach at the end of detach.
		FieldDesignLayer.attach(view);
		
		// The prompt appears only outside the trial, with field detection enabled in the options,
		// on a document without an AcroForm, and when this viewer has not been asked before.
		if (!Platform.isTrial() && studio.getDocumentOptions().isDetectFields() && view.getDocument().getAcroForm() == null &&
				!ComponentUtils.hasDetectedFields(view)) {
			CheckBoxOption checkBoxOption = new CheckBoxOption(LabelBundle.lookup.getString("DetectFieldsPrompt")); //$NON-NLS-1$
			int viewOption = MessageDialog.showConfirmComponentDialog(view, checkBoxOption, MessageDialog.YES_NO,
					0, null, MessageDialog.MESSAGE_TYPE);
			// The checkbox result is saved as the detection option, so clearing it stops the
			// prompt for later documents.
			studio.getDocumentOptions().setDetectFields(checkBoxOption.isSelected());
			// JOptionPane.OK_OPTION and YES_OPTION are both 0, so answering Yes starts detection.
			if (viewOption == JOptionPane.OK_OPTION) 
				studio.detectFormFields();
			
			//Set flag to not ask again
			ComponentUtils.setDetectedFields(view, Boolean.TRUE);
		}
	}

	/**
	 * Needs a prior attach, because view is dereferenced right away.
	 */
	public void detach() {
		StudioMenuBar menuBar = studio.getStudioMenuBar();

		// Cancel any active annotation tool
		AnnotationTool annotTool = ((PageView) view.getRootPane().getGlassPane()).getAnnotationTool();
		if (annotTool != null)
			annotTool.cancel();

		// Relocks the document view that attach unlocked.
		view.getDocumentView().setLocked(true);
		
		view.getPageNavigator().reset();

		view.getScrollPane().setCorner(JScrollPane.UPPER_LEFT_CORNER, null);
		LeftButtonPane leftButtonPane = studio.getLeftButtonPane();
		if (leftButtonPane != null) {
			// Saves both pane visibilities so the next attach shows them the same way.
			leftPaneVisible = getLeftPane().isVisible();
			fieldsPaneWasVisible = ((RulerPanel) view.getDocumentView()).isVisible();

			leftButtonPane.getCheckBoxItem().removeActionListener(studio.getFormFieldHelper());

			((DocumentFrame) view).getContentPanel().remove(getLeftPane());
			leftButtonPane.getPanelContainer().remove(getFieldsButton());
		}

		// Writes back both sets of captured tool flags before the menus are re-enabled.
		restoreFlags();
		restorePendingFlags();
		setToolsEnabled(menuBar, true);
		if (studio.getMenuLayout() == null)
			menuBar.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), null);
		menuBar.getRootContainer().validate();
		menuBar.getRootContainer().repaint();
		FieldDesignLayer.detach(view);
		// With view null, refresh and showFields do nothing until the next attach.
		view = null;
	}

	/**
	 * Shows the fields of the form as it is now, while the designer is attached.
	 */
	public void refresh() {
		if (view != null) {
			getLeftPane().refresh();
		}
	}

	/**
	 * Shows or hides the fields pane of the attached viewer.
	 */
	public void showFields(boolean visible) {
		if (view != null) {
			leftPaneVisible = visible;
			getLeftPane().setSelectedFlag(visible);
		}
	}

	public NotesViewer getView() {
		return view;
	}

	/**
	 * Stores the packed flags and remembers the selected tool.
	 */
	private void recordFlags(DockedTool tool, boolean visible, boolean selected) {
		savedFlags.put(tool, (visible ? FLAG_VISIBLE : 0) + (selected ? FLAG_SELECTED : 0));
		if (selected)
			selectedTool = tool;
	}

	private void recordPendingFlags(DockedTool tool, boolean visible, boolean selected) {
		pendingFlags.put(tool, (visible ? FLAG_VISIBLE : 0) + (selected ? FLAG_SELECTED : 0));
		if (selected)
			pendingSelectedTool = tool;
	}

	private void restoreFlags() {
		// Hashtable iteration order is unspecified, so deselecting one tool may run after another
		// tool has been selected.
		for (Map.Entry<DockedTool, Integer> dockTool : savedFlags.entrySet()) {
			dockTool.getKey().setVisibleFlag((dockTool.getValue() & FLAG_VISIBLE) == FLAG_VISIBLE);
			dockTool.getKey().setSelectedFlag((dockTool.getValue() & FLAG_SELECTED) == FLAG_SELECTED);
		}
		savedFlags.clear();

		// Selecting selectedTool again after the loop makes it end up selected whatever order the
		// loop used.
		if (selectedTool != null)
			selectedTool.setSelectedFlag(true);
	}

	private void restorePendingFlags() {
		// Undoes the viewer flag cleared in prepareAuxTools and shows the options bar if the
		// viewer is an EditableFrame.
		ViewerActions.setViewerFlag(view, true);
		FormToolOptions ft = view instanceof EditableFrame ? ((EditableFrame) view).getOptionsBar() : null;
		if (ft != null)
			ft.setVisible(true);
		for (Map.Entry<DockedTool, Integer> dockTool : pendingFlags.entrySet()) {
			dockTool.getKey().setVisibleFlag((dockTool.getValue() & FLAG_VISIBLE) == FLAG_VISIBLE);
			dockTool.getKey().setSelectedFlag((dockTool.getValue() & FLAG_SELECTED) == FLAG_SELECTED);
		}
		pendingFlags.clear();

		if (pendingSelectedTool != null)
			pendingSelectedTool.setSelectedFlag(true);
	}

	private void prepareTools(NotesViewer view) {
		// Cleared first so a selection from an earlier session is not restored if no tool is
		// selected now.
		selectedTool = null;
		PanTool pan = view.getDocumentView();
		recordFlags(pan, pan.isVisibleFlag(), pan.isSelectedFlag());

		ZoomTool zt = view.getZoomTool();
		recordFlags(zt, zt.isVisibleFlag(), zt.isSelectedFlag());

		TextSelectTool st = view.getTextSelectTool();
		recordFlags(st, st.isVisibleFlag(), st.isSelectedFlag());

		RectTool rt = view.getRectTool();
		recordFlags(rt, rt.isVisibleFlag(), rt.isSelectedFlag());

		SnapshotTool sp = view.getSnapshotTool();
		recordFlags(sp, sp.isVisibleFlag(), sp.isSelectedFlag());

		EraserTool et = view.getEraserTool();
		recordFlags(et, et.isVisibleFlag(), et.isSelectedFlag());

		MarqueeTool mt = view.getMarqueeTool();
		recordFlags(mt, mt.isVisibleFlag(), mt.isSelectedFlag());

		SelectTool slt = view.getSelectTool();
		recordFlags(slt, slt.isVisibleFlag(), slt.isSelectedFlag());

		TypeTool tt = view.getTypeTool();
		recordFlags(tt, tt.isVisibleFlag(), tt.isSelectedFlag());

		// Leaves only the pan tool visible while the designer is attached.
		pan.setVisibleFlag(true);
		zt.setVisibleFlag(false);
		st.setVisibleFlag(false);
		rt.setVisibleFlag(false);
		sp.setVisibleFlag(false);
		et.setVisibleFlag(false);
		mt.setVisibleFlag(false);
		slt.setVisibleFlag(false);		
		tt.setVisibleFlag(false);
		
	}

	private void prepareAuxTools(NotesViewer view, FormToolOptions annotLayer) {
		// Cleared first, for the same reason as selectedTool in prepareTools.
		pendingSelectedTool = null;

		LineTool le = view.getLineTool();
		recordPendingFlags(le, le.isVisibleFlag(), le.isSelectedFlag());

		// The two option groups may be absent, and each is recorded only when present.
		if (annotLayer.getOptionA() != null) {
			ToolGroup g = annotLayer.getOptionA();
			recordPendingFlags(g, g.isVisibleFlag(), g.isSelectedFlag());
		}

		if (annotLayer.getOptionB() != null) {
			ToolGroup g = annotLayer.getOptionB();
			recordPendingFlags(g, g.isVisibleFlag(), g.isSelectedFlag());
		}

		ViewerActions.setViewerFlag(view, false);

		view.setToolsLocked(false);
	}

	DockLayout getDockLayout() {
		if (dockLayout == null) {
			// Created once, on first use.
			dockLayout = new DockLayout(6);
		}
		return dockLayout;
	}

	IconToggleButton getFieldsButton() {
		// Creates one button per viewer and caches it by the current view. Hashtable rejects null
		// keys, so view must already be set.
		if (fieldsButtons.get(view) == null) {
			IconToggleButton iconToggleButton = new IconToggleButton(Messages.bundle.getString("Fields"), new PagesIcon(CursorIcons.scaleByDpi(20))); //$NON-NLS-1$
			fieldsButtons.put(view, iconToggleButton);

			iconToggleButton.setActionCommand("ShowFields"); //$NON-NLS-1$
			iconToggleButton.addActionListener(studio.getFormFieldHelper());
			iconToggleButton.setVisible(true);
		}
		return fieldsButtons.get(view);
	}

	FieldTreePanel getLeftPane() {
		// Creates and caches one field tree per viewer. It becomes the frame's change listener,
		// and its close button sends "HideLeftPanes" to the frame.
		if (leftPanes.get(view) == null) {
			DocumentFrame docFrame = (DocumentFrame) studio.getStudioMenuBar().getViewer();
			FieldTreePanel fieldTree = new FieldTreePanel(docFrame, studio, docFrame.getContentPanel(), getFieldsButton());
			docFrame.setChangeListener(fieldTree);
			fieldTree.getHeader().getCloseButton().setActionCommand("HideLeftPanes"); //$NON-NLS-1$
			fieldTree.getHeader().getCloseButton().addActionListener(docFrame);
			leftPanes.put(docFrame, fieldTree);
		}
		return leftPanes.get(view);
	}

	public void setToolsEnabled(StudioMenuBar mb, boolean enabled) {
		// The menu state is changed only when the settings are not restricted, or in the trial
		// build. Otherwise the call does nothing.
		if ((!studio.getSettingsStore().isRestricted() || Platform.isTrial())) {
			mb.getFormsItem().setEnabled(enabled);
			mb.getFieldsItem().setEnabled(enabled);
			mb.getEditContentMenu().setEnabled(enabled);
			mb.getEditTextAndImagesToolItem().setEnabled(enabled);
			mb.getRedactMenu().setEnabled(enabled);
			mb.getAddContentAnnotationMenu().setEnabled(enabled);
			mb.getRulerItem().setEnabled(enabled);
			mb.getAlignItem().setEnabled(enabled);
			mb.getEditInteractiveObjectsItem().setEnabled(enabled);
			mb.getTabOrderItem().setEnabled(enabled);
			mb.getGridItem().setEnabled(enabled);
			mb.getPropertiesItem().setEnabled(enabled);
			mb.getFormToolsItem().setEnabled(enabled);
			mb.getPreviewItem().setEnabled(enabled);
			mb.getNewFieldItem().setEnabled(enabled);
			mb.getClearFieldsItem().setEnabled(enabled);
			mb.getAutoFillItem().setEnabled(enabled);
			mb.getAutoCreateBookmarkItem().setEnabled(enabled);
			mb.getTableOfContentsMenu().setEnabled(enabled);
			mb.getAppendDocumentItem().setEnabled(enabled);
			mb.getRotatePageItem().setEnabled(enabled);
			mb.getInsertPagesItem().setEnabled(enabled);
			mb.getExtractPagesItem().setEnabled(enabled);
			mb.getReplacePagesItem().setEnabled(enabled);
			mb.getDeletePagesItem().setEnabled(enabled);
			mb.getPageOptionsItem().setEnabled(enabled);
			mb.getCropPagesSubMenu().setEnabled(enabled);
			mb.getExtractTextItem().setEnabled(enabled);
			mb.getPerformOcrItem().setEnabled(enabled);
			mb.getDocumentSeparator().setEnabled(enabled);
			mb.getPreflightMenu().setEnabled(enabled);
			mb.getOutputPreviewItem().setEnabled(enabled);
			mb.getAdvancedToolsItem().setEnabled(enabled);

			studio.setViewerFlagForTools(enabled);

			mb.getSaveFormItem().setEnabled(enabled);
			// Start and Stop are shown in opposite ways: attach passes false, which hides Start
			// and shows Stop.
			mb.getStartFormEditItem().setVisible(enabled);
			mb.getStopFormEditItem().setVisible(!enabled);

			mb.getImagesMenu().setEnabled(enabled);
			mb.getBatchMenu().setEnabled(enabled);
			mb.getSecurityMenu().setEnabled(enabled);
			mb.getSignFieldsItem().setEnabled(enabled);

			mb.getFieldSettingsItem().setEnabled(enabled);
			mb.getValidateItem().setEnabled(enabled);	
		}
	}

	protected GroupedComboBox getFontLabel() {
		// Built once. Equal minimum, maximum and preferred sizes lock it to the toolbar font box's
		// width. It starts disabled and never takes focus.
		if (fontLabel == null) {
			fontLabel = new FontFamilyBox();
			fontLabel.setName(Messages.bundle.getString("Font")); //$NON-NLS-1$
			fontLabel.setToolTipText(Messages.bundle.getString("Font")); //$NON-NLS-1$
			Dimension size = studio.getStudioMenuBar().getViewer().getDockPreferredSize().getFontComboBox().getPreferredSize();
			fontLabel.setMinimumSize(size);
			fontLabel.setMaximumSize(size);
			fontLabel.setPreferredSize(size);
			fontLabel.setSize(size);
			fontLabel.setFocusable(false);
	
			fontLabel.setEnabled(false);
		}
		return fontLabel;
	}

	/**
	 * Returns true once prepareAuxTools has recorded a selected aux tool. restorePendingFlags does
	 * not clear this, so it is reset only by the next prepareAuxTools.
	 */
	public boolean hasPendingSelection() {
		if (pendingSelectedTool != null)
			return true;
		
		return false;
	}
}
