/*
 * Wires the form-designer ribbon buttons to their handlers and keeps the preview toggle in step
 * with form editing. The constructor takes the forms tab's button set from the ribbon model and
 * runs setupActions to give each button its action command and listener. It then registers the
 * toggle buttons with the ribbon model and attaches popup menus. Field-creation buttons send their
 * events to the form field helper that frame exposes through DocumentActions, utility and view
 * buttons go to frame, and the preview button comes back to this band's actionPerformed. Entering
 * preview turns editing and field outlines off and binds Escape. Deselecting preview turns the
 * outlines back on through the item listener, and onShow copies the current view settings into the
 * toggles.
 */
package com.solvalio.pdfStudio.gui.ribbon;

import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandButton;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandToggleMenuButton;
import com.solvalio.org.pushingpixels.flamingo.api.common.popup.JCommandPopupMenu;
import org.pushingpixels.flamingo.api.common.popup.JPopupPanel;
import com.solvalio.org.pushingpixels.flamingo.api.common.popup.PopupPanelCallback;
import com.solvalio.pdf.form.FormField;
import com.solvalio.pdf.forms.AcroForm;
import com.solvalio.pdf.forms.RadioButtonGroup;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.ComponentUtils;
import com.solvalio.pdf.ui.AnnotationTool;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdfStudio.dock.CommandIds;
import com.solvalio.pdfStudio.dock.DockLayout;
import com.solvalio.pdfStudio.gui.DocumentActions;
import com.solvalio.pdfStudio.gui.ViewerHost;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.UsageStats;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

public class FormsBand extends AbstractTriggerBand implements ActionListener {

	/**
	 * Button set of the forms tab; every method of this band reads it, so the constructor assigns
	 * it before anything else.
	 */
	private FormsRibbonTask buttons;
	/**
	 * Action command of the preview button, and also the key under which actionPerformed stores
	 * the Escape action in the root pane's action map.
	 */
	private static final String PREVIEW_COMMAND = "Preview";

	public FormsBand(ViewerHost viewerHost, QuickAccessToolbar toolbar) {
		super(viewerHost, toolbar);
		
		// Must run before setupActions, which dereferences buttons for every wiring step.
		buttons = toolbar.getRibbonModel().getFormsTab();

		setupActions();

		// Each toggle button is registered under the title of the task returned by
		// buttons.createTask(); export, import and the view toggles are not registered this way.
		toolbar.getRibbonModel().addToggleButton(buttons.createTask().getTitle(), buttons.getTextFieldButton());
		toolbar.getRibbonModel().addToggleButton(buttons.createTask().getTitle(), buttons.getDateFieldButton());
		toolbar.getRibbonModel().addToggleButton(buttons.createTask().getTitle(), buttons.getCheckBoxButton());
		toolbar.getRibbonModel().addToggleButton(buttons.createTask().getTitle(), buttons.getRadioButtonButton());
		toolbar.getRibbonModel().addToggleButton(buttons.createTask().getTitle(), buttons.getListBoxButton());
		toolbar.getRibbonModel().addToggleButton(buttons.createTask().getTitle(), buttons.getComboBoxButton());
		toolbar.getRibbonModel().addToggleButton(buttons.createTask().getTitle(), buttons.getPushButtonButton());
		toolbar.getRibbonModel().addToggleButton(buttons.createTask().getTitle(), buttons.getImageButtonButton());
		toolbar.getRibbonModel().addToggleButton(buttons.createTask().getTitle(), buttons.getSignatureFieldButton());
		toolbar.getRibbonModel().addToggleButton(buttons.createTask().getTitle(), buttons.getTypewriterButton());
		toolbar.getRibbonModel().addToggleButton(buttons.createTask().getTitle(), buttons.getObjectSelectButton());
		toolbar.getRibbonModel().addToggleButton(buttons.createTask().getTitle(), buttons.getPreviewFormButton());

		// Only deselection reacts here, restoring outlines when preview ends; switching preview on
		// is handled in actionPerformed.
		buttons.getPreviewFormButton().getActionModel().addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.DESELECTED) {
					refreshPreviewState();
				}
			}

		});

		// The text field button's popup is built by MenuBuilder from the TEXT_FIELD command and
		// the panel's stamp popups.
		buttons.getTextFieldButton().setPopupCallback(
				MenuBuilder.createFileListPopup(CommandIds.TEXT_FIELD, (DocumentActions) frame, panel.getStampPopups()));

		// Export and import menus are keyed by the same commands that setupActions gives these two
		// buttons.
		buttons.getExportButton().setPopupCallback(
				MenuBuilder.createPopupMenu("ExportForm", (DocumentActions) frame, panel.getRibbonModel(), true));

		buttons.getImportButton().setPopupCallback(
				MenuBuilder.createPopupMenu("ImportForm", (DocumentActions) frame, panel.getRibbonModel(), true));
	}

	/**
	 * Field-creation buttons get the form field helper as both action and mouse listener; the
	 * other buttons send to frame, except preview, which sends to this band.
	 */
	private void setupActions() {
		buttons.getTextFieldButton().getActionModel().setActionCommand(CommandIds.TEXT_FIELD);
		buttons.getTextFieldButton().addActionListener(((DocumentActions) frame).getFormFieldHelper());
		buttons.getTextFieldButton().addMouseListener(((DocumentActions) frame).getFormFieldHelper());

		buttons.getDateFieldButton().getActionModel().setActionCommand(CommandIds.DATE_FIELD);
		buttons.getDateFieldButton().addActionListener(((DocumentActions) frame).getFormFieldHelper());
		buttons.getDateFieldButton().addMouseListener(((DocumentActions) frame).getFormFieldHelper());

		buttons.getCheckBoxButton().getActionModel().setActionCommand(CommandIds.CHECK_BOX);
		buttons.getCheckBoxButton().addActionListener(((DocumentActions) frame).getFormFieldHelper());
		buttons.getCheckBoxButton().addMouseListener(((DocumentActions) frame).getFormFieldHelper());

		// The radio button is also registered with the helper before its listeners are attached,
		// unlike the other field buttons.
		buttons.getRadioButtonButton().getActionModel().setActionCommand(CommandIds.RADIO_BUTTON);
		((DocumentActions) frame).getFormFieldHelper().registerRadioButton(buttons.getRadioButtonButton());
		buttons.getRadioButtonButton().addActionListener(((DocumentActions) frame).getFormFieldHelper());
		buttons.getRadioButtonButton().addMouseListener(((DocumentActions) frame).getFormFieldHelper());
		// The popup is rebuilt every time it opens, so its group entries match the active
		// document's form at that moment.
		buttons.getRadioButtonButton().setPopupCallback(new PopupPanelCallback() {

			@Override
			public JPopupPanel getPopupPanel(JCommandButton commandButton) {
				JCommandPopupMenu menu = new JCommandPopupMenu();
				// The menu shows at most 15 buttons at once.
				menu.setMaxVisibleMenuButtons(15);
				menu.setPaintGutterBgSep(false);
				JCommandToggleMenuButton button = new JCommandToggleMenuButton(LabelBundle.lookup.getString("New"), null);
				button.addActionListener(((DocumentActions) frame).getFormFieldHelper());
				button.getActionModel().setActionCommand(CommandIds.RADIO_BUTTON);
				// The main button's tooltip marks the current choice: "New" is checked when the
				// tooltip equals DockLayout.DEFAULT_RADIO_TOOLTIP.
				button.getActionModel().setSelected(ColorUtil.isEqual(buttons.getRadioButtonButton().getToolTipText(), DockLayout.DEFAULT_RADIO_TOOLTIP));
				menu.addMenuButton(button);

				/**
				 * fill out as many radio button groups as we can find
				 */
				if (frame.getAppSettings().getActiveDocument().getPdfDocument().getAcroForm() != null) {
					Vector choices = ((AcroForm) frame.getAppSettings().getActiveDocument().getPdfDocument().getAcroForm())
							.getFieldsOfType(RadioButtonGroup.class);
					// The separator is added only when at least one radio button group exists.
					if (choices != null && choices.size() > 0) {
						menu.addMenuSeparator();
						for (int x = 0; x < choices.size(); x++) {
							button = new JCommandToggleMenuButton(
									((FormField) choices.get(x)).getName(), null);
							button.addActionListener(((DocumentActions) frame).getFormFieldHelper());
							// The command is RADIO_BUTTON followed by "-" and the group name,
							// which sets it apart from the bare RADIO_BUTTON of the "New" entry.
							button.getActionModel()
									.setActionCommand(CommandIds.RADIO_BUTTON + "-" + button.getText());
							// A group entry is checked when its name equals the main button's
							// tooltip.
							button.getActionModel().setSelected(ColorUtil.isEqual(buttons.getRadioButtonButton()
									.getToolTipText(), button.getText()));
							menu.addMenuButton(button);
						}
					}
				}

				return menu;
			}

		});

		buttons.getListBoxButton().getActionModel().setActionCommand(CommandIds.LIST_BOX);
		buttons.getListBoxButton().addActionListener(((DocumentActions) frame).getFormFieldHelper());
		buttons.getListBoxButton().addMouseListener(((DocumentActions) frame).getFormFieldHelper());

		buttons.getComboBoxButton().getActionModel().setActionCommand(CommandIds.COMBO_BOX);
		buttons.getComboBoxButton().addActionListener(((DocumentActions) frame).getFormFieldHelper());
		buttons.getComboBoxButton().addMouseListener(((DocumentActions) frame).getFormFieldHelper());

		buttons.getPushButtonButton().getActionModel().setActionCommand(CommandIds.PUSH_BUTTON);
		buttons.getPushButtonButton().addActionListener(((DocumentActions) frame).getFormFieldHelper());
		buttons.getPushButtonButton().addMouseListener(((DocumentActions) frame).getFormFieldHelper());

		buttons.getImageButtonButton().getActionModel().setActionCommand(CommandIds.IMAGE_BUTTON);
		buttons.getImageButtonButton().addActionListener(((DocumentActions) frame).getFormFieldHelper());
		buttons.getImageButtonButton().addMouseListener(((DocumentActions) frame).getFormFieldHelper());

		buttons.getSignatureFieldButton().getActionModel().setActionCommand(CommandIds.SIGNATURE_FIELD);
		buttons.getSignatureFieldButton().addActionListener(((DocumentActions) frame).getFormFieldHelper());
		buttons.getSignatureFieldButton().addMouseListener(((DocumentActions) frame).getFormFieldHelper());

		// Export and import get commands but no action listener here; their menus come from the
		// popups set in the constructor.
		buttons.getExportButton().getActionModel().setActionCommand("ExportForm");
		buttons.getImportButton().getActionModel().setActionCommand("ImportForm");

		buttons.getTypewriterButton().addActionListener(frame);
		buttons.getTypewriterButton().getActionModel().setActionCommand("TypeWriter");

		buttons.getObjectSelectButton().addActionListener(frame);
		buttons.getObjectSelectButton().getActionModel().setActionCommand("editobjects");

		// Preview is the only button sent to this band, so actionPerformed sees its command.
		buttons.getPreviewFormButton().addActionListener(this);
		buttons.getPreviewFormButton().getActionModel().setActionCommand(PREVIEW_COMMAND);

		buttons.getShowTabOrderButton().addActionListener(frame);
		buttons.getShowTabOrderButton().getActionModel().setActionCommand("ShowTabNumbers");

		buttons.getHighlightFieldsButton().addActionListener(frame);
		buttons.getHighlightFieldsButton().getActionModel().setActionCommand("HighlightFields");

		buttons.getShowRulersButton().addActionListener(frame);
		buttons.getShowRulersButton().getActionModel().setActionCommand("ToggleRulers");

		buttons.getShowGridButton().addActionListener(frame);
		buttons.getShowGridButton().getActionModel().setActionCommand("ToggleGrid");

		buttons.getDetectFieldsButton().addActionListener(frame);
		buttons.getDetectFieldsButton().getActionModel().setActionCommand("DetectFormFields");

		buttons.getCalculationOrderButton().addActionListener(frame);
		buttons.getCalculationOrderButton().getActionModel().setActionCommand("SetCalcOrder");

		buttons.getResetFieldsButton().addActionListener(frame);
		buttons.getResetFieldsButton().getActionModel().setActionCommand("ResetFields");

		buttons.getFlattenButton().addActionListener(frame);
		buttons.getFlattenButton().getActionModel().setActionCommand("FlattenFields");
	}

	/**
	 * Reads tab-number, highlight, ruler and grid state each time the band is shown, so the
	 * toggles reflect the current settings rather than those at construction.
	 */
	@Override
	public void onShow() {
		buttons.getShowTabOrderButton().getActionModel().setSelected((ComponentUtils.isTabNumbersShown(frame.getDocument())));
		buttons.getHighlightFieldsButton().getActionModel().setSelected(frame.getAppSettings().getHighlightFieldsItem().isSelected());
		buttons.getShowRulersButton().getActionModel().setSelected(frame.getAppSettings().getShowRulersItem().isSelected());
		buttons.getShowGridButton().getActionModel().setSelected(frame.getAppSettings().getShowGridItem().isSelected());
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand() == PREVIEW_COMMAND) {
			// When form editing is on, the click means entering preview.
			if (ComponentUtils.isFormEditing(frame.getDocument())) {
				// An active tool is finished first, then the preview toggle is clicked again

				PageView pvGlassPane = ((PageView) frame.getDocument().getRootPane().getGlassPane());
				AnnotationTool armEdited = pvGlassPane.getActiveTool();
				if (armEdited != null) {
					// doActionClick sends the click through the button's listeners again, so this
					// method runs a second time after the edit is committed.
					armEdited.commitEdit();
					buttons.getPreviewFormButton().doActionClick();
				} else {
					// Counts each entry into preview.
					UsageStats.previewCount++;
					// Editing and outlines are switched off first; the page panel refresh and the
					// viewer validate and repaint then redraw without them.
					ComponentUtils.setFormEditing(frame.getDocument(), false);
					ComponentUtils.setFieldOutlines(frame.getDocument(), false);
					frame.getDocument().getPagePanel().refresh();
					frame.getAppSettings().getViewerPanel().validate();
					frame.getAppSettings().getViewerPanel().repaint();

					// Stores the action that Escape triggers; while preview is selected it clicks
					// the object-select button and then removes the Escape binding.
					frame.getAppSettings().getRootPane().getActionMap().put(PREVIEW_COMMAND, new AbstractAction() {

						@Override
						public void actionPerformed(ActionEvent ev) {
							if (buttons.getPreviewFormButton().getActionModel().isSelected()) {
								buttons.getObjectSelectButton().doActionClick();
								frame.getAppSettings().getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
										.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), null);
							}
						}

					});

					// Uses WHEN_IN_FOCUSED_WINDOW so Escape works wherever focus lies in the
					// window.
					frame.getAppSettings().getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
							.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), PREVIEW_COMMAND);

				}
			} else {
				// With editing already off, the click returns to editing by clicking object
				// select, and the Escape binding is cleared as in the Escape action.
				buttons.getObjectSelectButton().doActionClick();
				frame.getAppSettings().getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), null);
			}
		} else if(((DocumentActions)frame).getFormFieldHelper() != null){
			if(e.getActionCommand() == CommandIds.TEXT_FIELD){
				buttons.getTextFieldButton().getActionModel().setSelected(true);
			}
			if(e.getActionCommand() == CommandIds.CHECK_BOX){
				buttons.getCheckBoxButton().getActionModel().setSelected(true);
			}
			if(e.getActionCommand() == CommandIds.RADIO_BUTTON){
				buttons.getRadioButtonButton().getActionModel().setSelected(true);
			}
			if(e.getActionCommand() == CommandIds.LIST_BOX){
				buttons.getListBoxButton().getActionModel().setSelected(true);
			}
			if(e.getActionCommand() == CommandIds.COMBO_BOX){
				buttons.getComboBoxButton().getActionModel().setSelected(true);
			}
			if(e.getActionCommand() == CommandIds.PUSH_BUTTON){
				buttons.getPushButtonButton().getActionModel().setSelected(true);
			}
			if(e.getActionCommand() == CommandIds.SIGNATURE_FIELD){
				buttons.getSignatureFieldButton().getActionModel().setSelected(true);
			}
			if(e.getActionCommand() == CommandIds.IMAGE_BUTTON){
				buttons.getImageButtonButton().getActionModel().setSelected(true);
			}
			if(e.getActionCommand() == CommandIds.DATE_FIELD){
				buttons.getDateFieldButton().getActionModel().setSelected(true);
			}
			((DocumentActions) frame).getFormFieldHelper().actionPerformed(e);
		}
	
	
	}

	/**
	 * Turns outlines, and with them form editing while the designer is on, back on.
	 */
	private void refreshPreviewState() {
		// Uses the same refresh, validate and repaint sequence as entering preview, with outlines
		// set to true.
		ComponentUtils.setFieldOutlines(frame.getDocument(), true);
		frame.getDocument().getPagePanel().refresh();
		frame.getAppSettings().getViewerPanel().validate();
		frame.getAppSettings().getViewerPanel().repaint();
	}

	/**
	 * Switches the creation and form utility buttons together; object select, preview and the view
	 * toggles keep their state.
	 */
	public void setButtonsEnabled(boolean enabled) {
		buttons.getTypewriterButton().setEnabled(enabled);
		buttons.getTextFieldButton().setEnabled(enabled);
		buttons.getCheckBoxButton().setEnabled(enabled);
		buttons.getRadioButtonButton().setEnabled(enabled);
		buttons.getListBoxButton().setEnabled(enabled);
		buttons.getComboBoxButton().setEnabled(enabled);
		buttons.getPushButtonButton().setEnabled(enabled);
		buttons.getSignatureFieldButton().setEnabled(enabled);
		buttons.getImageButtonButton().setEnabled(enabled);
		buttons.getDateFieldButton().setEnabled(enabled);
		buttons.getDetectFieldsButton().setEnabled(enabled);
		buttons.getCalculationOrderButton().setEnabled(enabled);
		buttons.getResetFieldsButton().setEnabled(enabled);
		buttons.getExportButton().setEnabled(enabled);
		buttons.getImportButton().setEnabled(enabled);
		buttons.getFlattenButton().setEnabled(enabled);
	}
}
