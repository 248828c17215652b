/*
 * Wires the buttons of the ribbon tab returned by getMediaTab() to the main frame and keeps them
 * in step with it. The constructor calls wireActions() first, which gives each button an action
 * command and registers the frame as its listener. It then registers the mode buttons as toggles
 * with the ribbon model, links two ribbon button models with menu-bar item models, and attaches
 * popup menus through setPopupCallbacks(). Afterwards the frame and menu code call
 * setButtonsEnabled(), onShow() and setCurrentAction() to update enabled state, selection and the
 * selection button's current command and icon.
 */
package com.solvalio.pdfStudio.gui.ribbon;

import com.solvalio.mb.icons.ItemTypeIcon;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdfStudio.gui.DocumentActions;
import com.solvalio.pdfStudio.gui.StudioMenuBar;
import com.solvalio.pdfStudio.gui.ViewerHost;
import com.solvalio.pdfStudio.prefs.AppSettings;
import com.solvalio.pdfStudio.util.ButtonModelSync;

import java.util.Arrays;
import java.util.Vector;

import javax.swing.ButtonModel;

public class RibbonButtonBinder extends AbstractTriggerBand {
	/**
	 * Tab model whose buttons every method here reads and changes; it is fetched once in the
	 * constructor and is never replaced.
	 */
	private DocumentRibbon buttons;

	public RibbonButtonBinder(ViewerHost viewerPanel, QuickAccessToolbar taskBar) {
		super(viewerPanel, taskBar);
		buttons = taskBar.getRibbonModel().getMediaTab();
		// Must run before the toggle registrations and popups below, because they rely on the
		// action commands and listeners it sets.
		wireActions();

		// Each toggle is registered under the title of the tab's RibbonTask, so the ribbon model
		// groups the tool-mode buttons of this tab together.
		taskBar.getRibbonModel().addToggleButton(buttons.createTask().getTitle(), buttons.getHandButton());
		taskBar.getRibbonModel().addToggleButton(buttons.createTask().getTitle(), buttons.getSelectionButton());
		// Replaces the "editobjects" command that wireActions() gave this button, so after
		// construction the selection button carries "StartSelect" until setCurrentAction() changes
		// it.
		buttons.getSelectionButton().getActionModel().setActionCommand("StartSelect"); //$NON-NLS-1$
		taskBar.getRibbonModel().addToggleButton(buttons.createTask().getTitle(), buttons.getSelectionButton());

		taskBar.getRibbonModel().addToggleButton(buttons.createTask().getTitle(), buttons.getEditContentButton());
		taskBar.getRibbonModel().addToggleButton(buttons.createTask().getTitle(), buttons.getRedactButton());
		taskBar.getRibbonModel().addToggleButton(buttons.createTask().getTitle(), buttons.getAddTextButton());
		taskBar.getRibbonModel().addToggleButton(buttons.createTask().getTitle(), buttons.getAddImageButton());
		taskBar.getRibbonModel().addToggleButton(buttons.createTask().getTitle(), buttons.getAddShapesButton());
		
		// Pairs the ribbon Add Text button model with the model of the menu bar's
		// add-text-annotation item; the menu bar is reached by casting the object returned by
		// getAppSettings().
		new ButtonModelSync(new Vector<ButtonModel>(Arrays.asList(buttons.getAddTextButton().getActionModel(), ((StudioMenuBar)frame.getAppSettings()).getAddTextAnnotationItem().getModel())));
		new ButtonModelSync(new Vector<ButtonModel>(Arrays.asList(buttons.getAddImageButton().getActionModel(), ((StudioMenuBar)frame.getAppSettings()).getAddImageAnnotationItem().getModel())));
		
		setPopupCallbacks();
	    
	    // The "Task" client property records which ribbon task owns the button, and addComponent
	    // files it under the same key as its action command.
	    buttons.getRedactButton().putClientProperty("Task", buttons.createTask().getTitle()); //$NON-NLS-1$
		taskBar.getRibbonModel().addComponent("Redaction", buttons.getRedactButton()); //$NON-NLS-1$
		
	    buttons.getEditContentButton().putClientProperty("Task", buttons.createTask().getTitle()); //$NON-NLS-1$
		taskBar.getRibbonModel().addComponent("ContentEdit", buttons.getEditContentButton()); //$NON-NLS-1$
	}

	/**
	 * Gives each split or popup button its drop-down menu, built by MenuBuilder from a menu key
	 * that matches the button's action command.
	 */
	private void setPopupCallbacks() {
		buttons.getPreflightButton().setPopupCallback(MenuBuilder.createPopupMenu("Preflight", (DocumentActions) frame, //$NON-NLS-1$
				panel.getRibbonModel(), true));

		buttons.getExportButton().setPopupCallback(MenuBuilder.createPopupMenu("ExportForm", (DocumentActions) frame, //$NON-NLS-1$
				panel.getRibbonModel(), true));

		buttons.getImportButton().setPopupCallback(MenuBuilder.createPopupMenu("ImportForm", (DocumentActions) frame, //$NON-NLS-1$
				panel.getRibbonModel(), true));

		buttons.getAddShapesButton().setPopupCallback(MenuBuilder.createPopupMenu("ContentAdd", (DocumentActions) frame, //$NON-NLS-1$
				panel.getRibbonModel(), true));

		// Edit Content uses buildPopupCallback with three false flags, unlike the createPopupMenu
		// calls around it, which pass the ribbon model and true.
		buttons.getEditContentButton().setPopupCallback(MenuBuilder.buildPopupCallback("ContentEdit", (DocumentActions) frame, //$NON-NLS-1$
				panel.getRibbonModel(), false, false, false));

		buttons.getRedactButton().setPopupCallback(MenuBuilder.createPopupMenu("Redaction", (DocumentActions) frame, //$NON-NLS-1$
				panel.getRibbonModel(), true));

		// These menus are built with createFileListPopup from the panel's stamp popups instead of
		// the ribbon model; both FixScan buttons get a menu built from the same "FixScan" key.
		buttons.getOptimizeButton().setPopupCallback(MenuBuilder.createFileListPopup("OptimizeCreate", (DocumentActions) frame, //$NON-NLS-1$
				panel.getStampPopups()));

		buttons.getImpositionButton().setPopupCallback(MenuBuilder.createFileListPopup("Imposition", (DocumentActions) frame, //$NON-NLS-1$
				panel.getStampPopups()));

		buttons.getProcessFixScanButton().setPopupCallback(MenuBuilder.createFileListPopup("FixScan", (DocumentActions) frame, //$NON-NLS-1$
				panel.getStampPopups()));
		
		buttons.getFixScanButton().setPopupCallback(MenuBuilder.createFileListPopup("FixScan", (DocumentActions) frame, //$NON-NLS-1$
				panel.getStampPopups()));
		
		buttons.getCompareButton().setPopupCallback(MenuBuilder.createPopupMenu("Compare", (DocumentActions) frame, //$NON-NLS-1$
				panel.getRibbonModel(), true));
		
		buttons.getPropertiesButton().setPopupCallback(MenuBuilder.createPopupMenu("Properties", (DocumentActions) frame, //$NON-NLS-1$
				panel.getRibbonModel(), true));
		
		// Only this call passes the frame without the DocumentActions cast.
		buttons.getSelectionButton().setPopupCallback(MenuBuilder.createPopupMenu("Selection", frame, //$NON-NLS-1$
				panel.getRibbonModel(), true));
	}

	/**
	 * Sets the command string that each button sends and adds the frame as its listener, so a
	 * click reaches the frame's actionPerformed with that command.
	 */
	private void wireActions() {
		buttons.getExportButton().getActionModel().setActionCommand("ExportForm"); //$NON-NLS-1$
		buttons.getImportButton().getActionModel().setActionCommand("ImportForm"); //$NON-NLS-1$
		buttons.getCompareButton().getActionModel().setActionCommand("Compare"); //$NON-NLS-1$
		
		buttons.getPreflightButton().addActionListener(frame);
		// The Preflight button repeats whichever preflight action was last stored in the settings,
		// and its tooltip is looked up in MenuBuilder.actionLabels under the same key.
		buttons.getPreflightButton().getActionModel().setActionCommand(((AppSettings) frame.getDocumentOptions()).getPreflightLast());
		buttons.getPreflightButton().setToolTipText(MenuBuilder.actionLabels.get(((AppSettings) frame.getDocumentOptions()).getPreflightLast()));

		buttons.getHandButton().addActionListener(frame);
		buttons.getHandButton().getActionModel().setActionCommand("StopSelect"); //$NON-NLS-1$
		
		buttons.getSelectionButton().addActionListener(frame);
		buttons.getSelectionButton().getActionModel().setActionCommand("editobjects"); //$NON-NLS-1$

		buttons.getEditContentButton().addActionListener(frame);
		buttons.getEditContentButton().getActionModel().setActionCommand("ContentEdit"); //$NON-NLS-1$
		// The icon reflects the stored edit-content mode: the value goes through ColorUtil.toInt
		// with 0 as its second argument, then through toPermissionIndex, to choose the
		// ItemTypeIcon.
		buttons.getEditContentButton().setIcon(new ItemTypeIcon(16, 
				DocumentActions.toPermissionIndex(ColorUtil.toInt(((AppSettings) frame.getDocumentOptions()).getEditContentMode(), 0))));

		buttons.getRedactButton().addActionListener(frame);
		buttons.getRedactButton().getActionModel().setActionCommand("Redaction"); //$NON-NLS-1$

		buttons.getAddTextButton().addActionListener(frame);
		buttons.getAddTextButton().getActionModel().setActionCommand("ContentAddFreeText"); //$NON-NLS-1$

		buttons.getAddImageButton().addActionListener(frame);
		buttons.getAddImageButton().getActionModel().setActionCommand("ContentAddImage"); //$NON-NLS-1$

		buttons.getAddShapesButton().addActionListener(frame);
		buttons.getAddShapesButton().getActionModel().setActionCommand("ContentAdd"); //$NON-NLS-1$
		
		buttons.getOptimizeButton().addActionListener(frame);
		buttons.getOptimizeButton().getActionModel().setActionCommand("OptimizeCreate"); //$NON-NLS-1$

		// The process OCR button and the plain OCR button send the same "PerformOCR" command, just
		// as the two FixScan buttons both send "FixScan".
		buttons.getProcessOcrButton().addActionListener(frame);
		buttons.getProcessOcrButton().getActionModel().setActionCommand("PerformOCR"); //$NON-NLS-1$
		
		buttons.getProcessFixScanButton().addActionListener(frame);
		buttons.getProcessFixScanButton().getActionModel().setActionCommand("FixScan"); //$NON-NLS-1$
		
		buttons.getOcrButton().addActionListener(frame);
		buttons.getOcrButton().getActionModel().setActionCommand("PerformOCR");		 //$NON-NLS-1$
		
		buttons.getFixScanButton().addActionListener(frame);
		buttons.getFixScanButton().getActionModel().setActionCommand("FixScan");			 //$NON-NLS-1$
		
		buttons.getConvertColorsButton().addActionListener(frame);
		buttons.getConvertColorsButton().getActionModel().setActionCommand("ConvertColors"); //$NON-NLS-1$
		
		buttons.getSideBySideButton().addActionListener(frame);
		buttons.getSideBySideButton().getActionModel().setActionCommand("CompareSideBySide"); //$NON-NLS-1$
		
		buttons.getImpositionButton().addActionListener(frame);
		buttons.getImpositionButton().getActionModel().setActionCommand("Imposition"); //$NON-NLS-1$
		
		buttons.getOutputPreviewButton().addActionListener(frame);
		buttons.getOutputPreviewButton().getActionModel().setActionCommand("OutputPreview"); //$NON-NLS-1$
		
		buttons.getResetFieldsButton().addActionListener(frame);
		buttons.getResetFieldsButton().getActionModel().setActionCommand("ResetFields"); //$NON-NLS-1$
		
		buttons.getFlattenButton().addActionListener(frame);
		buttons.getFlattenButton().getActionModel().setActionCommand("FlattenFields"); //$NON-NLS-1$
		
		buttons.getHighlightFieldsButton().addActionListener(frame);
		buttons.getHighlightFieldsButton().getActionModel().setActionCommand("HighlightFields"); //$NON-NLS-1$
		
		buttons.getPropertiesButton().addActionListener(frame);
		buttons.getPropertiesButton().getActionModel().setActionCommand("Properties"); //$NON-NLS-1$

		buttons.getAutoTagButton().addActionListener(frame);
		buttons.getAutoTagButton().getActionModel().setActionCommand("AutoTag"); //$NON-NLS-1$
	}

	/**
	 * Enables or disables the 14 document-editing and processing buttons listed below. Hand,
	 * selection, compare, side-by-side, output preview, convert colors, highlight fields,
	 * properties, auto tag and both FixScan buttons are left unchanged.
	 */
	public void setButtonsEnabled(boolean bEnabled) {
		buttons.getAddTextButton().setEnabled(bEnabled);
		buttons.getAddImageButton().setEnabled(bEnabled);
		buttons.getAddShapesButton().setEnabled(bEnabled);
		buttons.getEditContentButton().setEnabled(bEnabled);
		buttons.getRedactButton().setEnabled(bEnabled);
		buttons.getProcessOcrButton().setEnabled(bEnabled);
		buttons.getOcrButton().setEnabled(bEnabled);
		buttons.getOptimizeButton().setEnabled(bEnabled);
		buttons.getPreflightButton().setEnabled(bEnabled);
		buttons.getImpositionButton().setEnabled(bEnabled);
		buttons.getResetFieldsButton().setEnabled(bEnabled);
		buttons.getExportButton().setEnabled(bEnabled);
		buttons.getImportButton().setEnabled(bEnabled);
		buttons.getFlattenButton().setEnabled(bEnabled);
	}

	@Override
	public void onShow() {
		// Each time the band is shown, the Highlight Fields toggle copies the selected state of
		// the matching menu item, so a change made through the menu appears here.
		buttons.getHighlightFieldsButton().getActionModel().setSelected(frame.getAppSettings().getHighlightFieldsItem().isSelected());
	}

	/**
	 * Makes the split selection button carry the last chosen selection action: later clicks send
	 * sAction, and the button shows that action's icon at 24 pixels.
	 */
	public void setCurrentAction(String sAction) {
		buttons.getSelectionButton().getActionModel().setActionCommand((sAction));
		// sAction must be a key in MenuBuilder.icons; if get returns null, the copyWithSize call
		// throws a NullPointerException.
		buttons.getSelectionButton().setIcon(MenuBuilder.icons.get(sAction).copyWithSize(24));
	}
}
