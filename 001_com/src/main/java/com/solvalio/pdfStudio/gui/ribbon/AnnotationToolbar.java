/*
 * Wires the annotation ribbon's buttons, taken from the ribbon model's insert tab, to the frame.
 * setupActions gives each button an action command and, for most, the frame as listener. The
 * constructor then registers the tool buttons as toggle buttons under the tab's task title and
 * attaches popup menus built by MenuBuilder. Later calls change state: updatePopupKind switches
 * the stamps button between popup-only and split mode, setButtonsEnabled turns the editing tools
 * on or off together, and selectTool points the selection button at another command and icon. The
 * buttons field is the shared state all of these work on, so it must be assigned before
 * setupActions runs.
 */
package com.solvalio.pdfStudio.gui.ribbon;

import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandButton;
import org.pushingpixels.flamingo.api.common.popup.JPopupPanel;
import com.solvalio.org.pushingpixels.flamingo.api.common.popup.PopupPanelCallback;
import com.solvalio.pdfStudio.gui.DocumentActions;
import com.solvalio.pdfStudio.gui.ViewerHost;

/**
 * The frame field used in setupActions and in the MenuBuilder calls is not declared here, so it is
 * inherited from AbstractTriggerBand; updatePopupKind overrides a hook from that base.
 */
public class AnnotationToolbar extends AbstractTriggerBand {

	/**
	 * Task object of the ribbon model's insert tab; it owns every button this band configures, and
	 * every method here reaches the buttons through it.
	 */
	private CommentRibbonTask buttons;
	public static final String COLLAPSED = "Collapsed"; //$NON-NLS-1$

	public AnnotationToolbar(ViewerHost panel, QuickAccessToolbar frame) {
		super(panel, frame);
		
		// Must be assigned before setupActions is called, because that method dereferences it for
		// every button.
		buttons = frame.getRibbonModel().getInsertTab();
		
		// Runs before registration, so the buttons already carry their commands and listeners when
		// the ribbon model receives them.
		setupActions();
		
		// Each tool is added to the ribbon model as a toggle button keyed by the tab's task title;
		// createTask() is called again for every registration to obtain that title.
		frame.getRibbonModel().addToggleButton(buttons.createTask().getTitle(),buttons.getHandButton());
		frame.getRibbonModel().addToggleButton(buttons.createTask().getTitle(),buttons.getSelectionButton());

		// Replaces the "editobjects" command that setupActions gave this button, so after
		// construction a click on it sends "StartSelect" until selectTool assigns another command;
		// the button is then registered a second time.
		buttons.getSelectionButton().getActionModel().setActionCommand("StartSelect"); //$NON-NLS-1$
		frame.getRibbonModel().addToggleButton(buttons.createTask().getTitle(),buttons.getSelectionButton());
		
		// The text-selection tool is registered only when the viewer panel is not a
		// DocumentActions instance; otherwise that button never joins the ribbon model's toggles.
		if (!(panel instanceof DocumentActions))
			frame.getRibbonModel().addToggleButton(buttons.createTask().getTitle(),buttons.getSelectTextButton());
		
		frame.getRibbonModel().addToggleButton(buttons.createTask().getTitle(),buttons.getTypewriterButton());
		frame.getRibbonModel().addToggleButton(buttons.createTask().getTitle(),buttons.getCalloutButton());
		frame.getRibbonModel().addToggleButton(buttons.createTask().getTitle(),buttons.getTextBoxButton());
		frame.getRibbonModel().addToggleButton(buttons.createTask().getTitle(),buttons.getStickyNoteButton());
		frame.getRibbonModel().addToggleButton(buttons.createTask().getTitle(),buttons.getHighlightTextButton());
		frame.getRibbonModel().addToggleButton(buttons.createTask().getTitle(),buttons.getCrossOutTextButton());
		frame.getRibbonModel().addToggleButton(buttons.createTask().getTitle(),buttons.getUnderlineTextButton());
		frame.getRibbonModel().addToggleButton(buttons.createTask().getTitle(),buttons.getSquigglyUnderlineButton());
		frame.getRibbonModel().addToggleButton(buttons.createTask().getTitle(),buttons.getReplaceTextButton());
		frame.getRibbonModel().addToggleButton(buttons.createTask().getTitle(),buttons.getInsertTextButton());
		frame.getRibbonModel().addToggleButton(buttons.createTask().getTitle(),buttons.getCircleButton());
		frame.getRibbonModel().addToggleButton(buttons.createTask().getTitle(),buttons.getSquareButton());
		frame.getRibbonModel().addToggleButton(buttons.createTask().getTitle(),buttons.getAreaHighlightButton());
		frame.getRibbonModel().addToggleButton(buttons.createTask().getTitle(),buttons.getPolylineButton());
		frame.getRibbonModel().addToggleButton(buttons.createTask().getTitle(),buttons.getPolygonButton());
		frame.getRibbonModel().addToggleButton(buttons.createTask().getTitle(),buttons.getCloudButton());
		frame.getRibbonModel().addToggleButton(buttons.createTask().getTitle(),buttons.getLineButton());
		frame.getRibbonModel().addToggleButton(buttons.createTask().getTitle(),buttons.getArrowButton());
		frame.getRibbonModel().addToggleButton(buttons.createTask().getTitle(),buttons.getPencilButton());
		frame.getRibbonModel().addToggleButton(buttons.createTask().getTitle(),buttons.getMarkerButton());
		frame.getRibbonModel().addToggleButton(buttons.createTask().getTitle(),buttons.getEraserButton());
		frame.getRibbonModel().addToggleButton(buttons.createTask().getTitle(),buttons.getStampsButton());
		
		// The measuring tools, then link, sound, 3D and file attachment, are registered the same
		// way after the markup and drawing tools.
		frame.getRibbonModel().addToggleButton(buttons.createTask().getTitle(),buttons.getDistanceButton());
		frame.getRibbonModel().addToggleButton(buttons.createTask().getTitle(),buttons.getTapeMeasureButton());
		frame.getRibbonModel().addToggleButton(buttons.createTask().getTitle(),buttons.getPerimeterButton());
		frame.getRibbonModel().addToggleButton(buttons.createTask().getTitle(),buttons.getAreaButton());
		
		frame.getRibbonModel().addToggleButton(buttons.createTask().getTitle(),buttons.getLinkButton());
		frame.getRibbonModel().addToggleButton(buttons.createTask().getTitle(),buttons.getSoundButton());
		frame.getRibbonModel().addToggleButton(buttons.createTask().getTitle(),buttons.getAdd3DButton());
		frame.getRibbonModel().addToggleButton(buttons.createTask().getTitle(),buttons.getAttachFileButton());
		
		// The stamp popup is fetched from the frame's stamp-popup map under "Stamp" whenever the
		// callback is asked for a panel, not cached here, so replacing that entry changes the next
		// popup; the value is cast, so it must be a JPopupPanel.
		buttons.getStampsButton().setPopupCallback(new PopupPanelCallback() {

			@Override
			public JPopupPanel getPopupPanel(JCommandButton button) {
				return ((JPopupPanel) frame.getStampPopups().get("Stamp")); //$NON-NLS-1$
				
			}
			});
		
		// These menus target the inherited frame field rather than the constructor parameter; each
		// menu key repeats the name or command the button got in setupActions, for example
		// "ExportAnnots" for the export button and "show" for the view button.
		buttons.getCreateStampButton().setPopupCallback(MenuBuilder.createPopupMenu("CreateStamp", this.frame, frame.getRibbonModel(), true)); //$NON-NLS-1$
		buttons.getLinkButton().setPopupCallback(MenuBuilder.createPopupMenu("Link", this.frame, frame.getRibbonModel(), true)); //$NON-NLS-1$
		buttons.getAttachFileMenuButton().setPopupCallback(MenuBuilder.createPopupMenu("AttachFile", this.frame, frame.getRibbonModel(), true)); //$NON-NLS-1$
		
		buttons.getExportButton().setPopupCallback(MenuBuilder.createPopupMenu("ExportAnnots", this.frame, frame.getRibbonModel(), true)); //$NON-NLS-1$
		buttons.getImportButton().setPopupCallback(MenuBuilder.createPopupMenu("ImportAnnots", this.frame, frame.getRibbonModel(), true)); //$NON-NLS-1$
		buttons.getFlattenButton().setPopupCallback(MenuBuilder.createPopupMenu("FlattenAnnotsMenu", this.frame, frame.getRibbonModel(), true)); //$NON-NLS-1$
		buttons.getDeleteButton().setPopupCallback(MenuBuilder.createPopupMenu("DeleteAnnotsMenu", this.frame, frame.getRibbonModel(), true)); //$NON-NLS-1$

		buttons.getViewButton().setPopupCallback(MenuBuilder.createPopupMenu("show", this.frame, frame.getRibbonModel(), true)); //$NON-NLS-1$
		// The selection button's menu is built under "Selection", a key unrelated to its action
		// command, which selectTool may change at run time.
		buttons.getSelectionButton().setPopupCallback(MenuBuilder.createPopupMenu("Selection", this.frame, frame.getRibbonModel(), true)); //$NON-NLS-1$

		// Tags the stamps button with the task title and registers it with the ribbon model under
		// "Stamp", the same name setupActions gave it.
		buttons.getStampsButton().putClientProperty("Task", buttons.createTask().getTitle()); //$NON-NLS-1$
		frame.getRibbonModel().addComponent("Stamp", buttons.getStampsButton()); //$NON-NLS-1$

	}
	
	/**
	 * Given a button b, or null: with null the stamps button becomes popup-only, so a click just
	 * opens the stamp list; otherwise it becomes a split button whose main area fires its
	 * "CustomStamp" command, and it takes b's "RubberStampList" client property.
	 */
	@Override
	protected void updatePopupKind(org.pushingpixels.flamingo.api.common.JCommandButton b) {
		
		if (b == null) {

			buttons.getStampsButton().setCommandButtonKind(JCommandButton.CommandButtonKind.POPUP_ONLY);

		} else {
			
			buttons.getStampsButton().setCommandButtonKind(JCommandButton.CommandButtonKind.ACTION_AND_POPUP_MAIN_ACTION);
			buttons.getStampsButton().putClientProperty("RubberStampList", b.getClientProperty("RubberStampList")); //$NON-NLS-1$
			
		}
	
	}
	

	/**
	 * Gives each button the action command that reaches the listener in its ActionEvent, and adds
	 * the frame as listener to most of them. The view, create-stamp, export, import, flatten and
	 * delete buttons get only a command or name here and depend on the popups the constructor
	 * attaches.
	 */
	private void setupActions() {
		buttons.getViewButton().getActionModel().setActionCommand("show"); //$NON-NLS-1$
		buttons.getCreateStampButton().setName("CreateStamp"); //$NON-NLS-1$
		buttons.getExportButton().getActionModel().setActionCommand("ExportAnnots"); //$NON-NLS-1$
		buttons.getImportButton().getActionModel().setActionCommand("ImportAnnots"); //$NON-NLS-1$
		buttons.getFlattenButton().getActionModel().setActionCommand("FlattenAnnotsMenu"); //$NON-NLS-1$
		buttons.getDeleteButton().getActionModel().setActionCommand("DeleteAnnotsMenu"); //$NON-NLS-1$
		buttons.getAnonymizeButton().addActionListener(frame);
		buttons.getAnonymizeButton().getActionModel().setActionCommand("AnonymizeAnnots"); //$NON-NLS-1$
		buttons.getHandButton().addActionListener(frame);
		// The hand tool sends "StopSelect", the counterpart of the "StartSelect" command sent by
		// the select-text tool below.
		buttons.getHandButton().getActionModel().setActionCommand("StopSelect"); //$NON-NLS-1$
		buttons.getSelectTextButton().addActionListener(frame);
		buttons.getSelectTextButton().getActionModel().setActionCommand("StartSelect"); //$NON-NLS-1$
		buttons.getSelectionButton().addActionListener(frame);
		buttons.getSelectionButton().getActionModel().setActionCommand("editobjects"); //$NON-NLS-1$
		buttons.getTypewriterButton().addActionListener(frame);
		buttons.getTypewriterButton().getActionModel().setActionCommand("TypeWriter"); //$NON-NLS-1$
		buttons.getCalloutButton().addActionListener(frame);
		buttons.getCalloutButton().getActionModel().setActionCommand("Callout"); //$NON-NLS-1$
		buttons.getTextBoxButton().addActionListener(frame);
		buttons.getTextBoxButton().getActionModel().setActionCommand("FreeText"); //$NON-NLS-1$
		buttons.getStickyNoteButton().addActionListener(frame);
		buttons.getStickyNoteButton().getActionModel().setActionCommand("Note"); //$NON-NLS-1$
		buttons.getHighlightTextButton().addActionListener(frame);
		buttons.getHighlightTextButton().getActionModel().setActionCommand("Highlight"); //$NON-NLS-1$

		buttons.getSquigglyUnderlineButton().addActionListener(frame);
		buttons.getSquigglyUnderlineButton().getActionModel().setActionCommand("Squiggly"); //$NON-NLS-1$

		buttons.getCrossOutTextButton().addActionListener(frame);
		buttons.getCrossOutTextButton().getActionModel().setActionCommand("StrikeOut"); //$NON-NLS-1$

		buttons.getReplaceTextButton().addActionListener(frame);
		// Replace-text sends "StrikeOutTextEdit", a command distinct from plain strike-out's
		// "StrikeOut", so the listener can tell the two apart.
		buttons.getReplaceTextButton().getActionModel().setActionCommand("StrikeOutTextEdit"); //$NON-NLS-1$
		
		buttons.getUnderlineTextButton().addActionListener(frame);
		buttons.getUnderlineTextButton().getActionModel().setActionCommand("Underline"); //$NON-NLS-1$
		
		buttons.getInsertTextButton().addActionListener(frame);
		buttons.getInsertTextButton().getActionModel().setActionCommand("Caret"); //$NON-NLS-1$
		
		buttons.getCircleButton().addActionListener(frame);
		buttons.getCircleButton().getActionModel().setActionCommand("Circle"); //$NON-NLS-1$
		
		buttons.getSquareButton().addActionListener(frame);
		buttons.getSquareButton().getActionModel().setActionCommand("Square"); //$NON-NLS-1$
		
		buttons.getAreaHighlightButton().addActionListener(frame);
		buttons.getAreaHighlightButton().getActionModel().setActionCommand("AreaHighlight"); //$NON-NLS-1$
		buttons.getPolylineButton().addActionListener(frame);
		buttons.getPolylineButton().getActionModel().setActionCommand("Polyline"); //$NON-NLS-1$
		buttons.getPolygonButton().addActionListener(frame);
		buttons.getPolygonButton().getActionModel().setActionCommand("Polygon"); //$NON-NLS-1$
		buttons.getCloudButton().addActionListener(frame);
		buttons.getCloudButton().getActionModel().setActionCommand("Cloud"); //$NON-NLS-1$
		
		buttons.getLineButton().addActionListener(frame);
		buttons.getLineButton().getActionModel().setActionCommand("Line"); //$NON-NLS-1$

		buttons.getArrowButton().addActionListener(frame);
		buttons.getArrowButton().getActionModel().setActionCommand("Arrow"); //$NON-NLS-1$

		buttons.getPencilButton().addActionListener(frame);
		buttons.getPencilButton().getActionModel().setActionCommand("Pencil"); //$NON-NLS-1$
		buttons.getMarkerButton().addActionListener(frame);
		buttons.getMarkerButton().getActionModel().setActionCommand("Marker"); //$NON-NLS-1$
		buttons.getEraserButton().addActionListener(frame);
		buttons.getEraserButton().getActionModel().setActionCommand("Eraser"); //$NON-NLS-1$
		
		buttons.getStampsButton().addActionListener(frame);
		// The name "Stamp" matches the key under which the constructor registers this button,
		// while clicks send "CustomStamp".
		buttons.getStampsButton().setName("Stamp"); //$NON-NLS-1$
		buttons.getStampsButton().getActionModel().setActionCommand("CustomStamp"); //$NON-NLS-1$
		buttons.getImageButton().addActionListener(frame);
		buttons.getImageButton().getActionModel().setActionCommand("Image"); //$NON-NLS-1$
		buttons.getManageStampsButton().addActionListener(frame);
		buttons.getManageStampsButton().getActionModel().setActionCommand("ManageStamps"); //$NON-NLS-1$
		
		buttons.getDistanceButton().addActionListener(frame);
		buttons.getDistanceButton().getActionModel().setActionCommand("Distance"); //$NON-NLS-1$
		buttons.getTapeMeasureButton().addActionListener(frame);
		buttons.getTapeMeasureButton().getActionModel().setActionCommand("TapeMeasure"); //$NON-NLS-1$
		buttons.getPerimeterButton().addActionListener(frame);
		buttons.getPerimeterButton().getActionModel().setActionCommand("Perimeter"); //$NON-NLS-1$
		buttons.getAreaButton().addActionListener(frame);
		buttons.getAreaButton().getActionModel().setActionCommand("Area"); //$NON-NLS-1$
		
		buttons.getLinkButton().addActionListener(frame);
		buttons.getLinkButton().getActionModel().setActionCommand("Link"); //$NON-NLS-1$
		buttons.getSoundButton().addActionListener(frame);
		buttons.getSoundButton().getActionModel().setActionCommand("Sound"); //$NON-NLS-1$
		buttons.getAttachFileMenuButton().addActionListener(frame);
		buttons.getAttachFileMenuButton().getActionModel().setActionCommand("AttachFile"); //$NON-NLS-1$
		buttons.getAttachFileButton().addActionListener(frame);
		buttons.getAttachFileButton().getActionModel().setActionCommand("AttachFileAnnot"); //$NON-NLS-1$
		// the 3D button is handled by the document's own listener
		buttons.getAdd3DButton().addActionListener(frame.getDocument());
		buttons.getAdd3DButton().getActionModel().setActionCommand("3D"); //$NON-NLS-1$

	}

	/**
	 * Sets the same enabled value on the tools that create or change annotations, on import,
	 * flatten, delete and anonymize, and on the four collapsed group buttons. Hand, selection,
	 * select-text, view, export, eraser and manage-stamps are not changed by this call.
	 */
	public void setButtonsEnabled(boolean enable) {
		buttons.getTypewriterButton().setEnabled(enable);
		buttons.getCalloutButton().setEnabled(enable);
		buttons.getTextBoxButton().setEnabled(enable);
		buttons.getStickyNoteButton().setEnabled(enable);
		buttons.getHighlightTextButton().setEnabled(enable);
		buttons.getCrossOutTextButton().setEnabled(enable);
		buttons.getUnderlineTextButton().setEnabled(enable);
		buttons.getSquigglyUnderlineButton().setEnabled(enable);
		buttons.getReplaceTextButton().setEnabled(enable);
		buttons.getInsertTextButton().setEnabled(enable);
		buttons.getCircleButton().setEnabled(enable);
		buttons.getPolylineButton().setEnabled(enable);
		buttons.getLineButton().setEnabled(enable);
		buttons.getSquareButton().setEnabled(enable);
		buttons.getPolygonButton().setEnabled(enable);
		buttons.getArrowButton().setEnabled(enable);
		buttons.getAreaHighlightButton().setEnabled(enable);
		buttons.getCloudButton().setEnabled(enable);
		buttons.getPencilButton().setEnabled(enable);
		buttons.getMarkerButton().setEnabled(enable);
		buttons.getStampsButton().setEnabled(enable);
		buttons.getImageButton().setEnabled(enable);
		buttons.getCreateStampButton().setEnabled(enable);
		
		buttons.getDistanceButton().setEnabled(enable);
		buttons.getTapeMeasureButton().setEnabled(enable);
		buttons.getPerimeterButton().setEnabled(enable);
		buttons.getAreaButton().setEnabled(enable);
		
		buttons.getLinkButton().setEnabled(enable);
		buttons.getSoundButton().setEnabled(enable);
		buttons.getAttachFileMenuButton().setEnabled(enable);
		buttons.getAdd3DButton().setEnabled(enable);
		buttons.getAttachFileButton().setEnabled(enable);
		
		buttons.getImportButton().setEnabled(enable);
		buttons.getFlattenButton().setEnabled(enable);
		buttons.getDeleteButton().setEnabled(enable);
		buttons.getAnonymizeButton().setEnabled(enable);
		
		buttons.getMarkupsCollapsedButton().setEnabled(enable);
		buttons.getShapesCollapsedButton().setEnabled(enable);
		buttons.getMeasureCollapsedButton().setEnabled(enable);
		buttons.getDrawCollapsedButton().setEnabled(enable);
	}

	/**
	 * Empty hook: a notification that a tool started or stopped leaves this band unchanged.
	 */
	public void onTaskStarted(String toolName) {
	}

	public void onTaskStopped(String toolName) {
	}

	/**
	 * State save and restore notifications are ignored in the same way.
	 */
	public void onStateRestored(String state) {
	}

	public void onStateSaved(String state) {
	}
	
	/**
	 * The tool string serves as both the new command and the icon key: selectTool("editobjects")
	 * makes the next click send "editobjects" and shows MenuBuilder's "editobjects" icon at size
	 * 24, so the string needs an entry in MenuBuilder.icons.
	 */
	public void selectTool(String tool) {
		
		buttons.getSelectionButton().getActionModel().setActionCommand(tool);
		buttons.getSelectionButton().setIcon(MenuBuilder.icons.get(tool).copyWithSize(24));
	}

}
