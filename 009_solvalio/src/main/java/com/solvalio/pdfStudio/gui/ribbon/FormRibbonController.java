/*
 * Wires the form-editing ribbon buttons to their handlers and switches the frame between form
 * editing and form preview. The constructor puts the field-creation, typewriter, edit-objects and
 * preview buttons into the ribbon's shared toggle group, so only one of them is selected at a
 * time. It also binds action commands and attaches the export and import popups. Field buttons
 * receive their listener later through bindFormListener, which binds only once. The preview button
 * is handled by actionPerformed here, and when it is deselected, refreshAfterPreview turns form
 * edit mode back on. Events other than preview are forwarded to the shared formListener once it is
 * set.
 */
package com.solvalio.pdfStudio.gui.ribbon;

import com.solvalio.org.pushingpixels.flamingo.api.common.CommandToggleButtonGroup;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandButton;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandToggleMenuButton;
import com.solvalio.org.pushingpixels.flamingo.api.common.popup.JCommandPopupMenu;
import org.pushingpixels.flamingo.api.common.popup.JPopupPanel;
import com.solvalio.org.pushingpixels.flamingo.api.common.popup.PopupPanelCallback;
import com.solvalio.pdf.fields.FieldBase;
import com.solvalio.pdf.fields.model.AcroFormImpl;
import com.solvalio.pdf.fields.model.GroupField;
import com.solvalio.pdf.panes.LinkMessagePanel;
import com.solvalio.pdf.panes.OverlayGlassPane;
import com.solvalio.pdf.panes.OverlayPopup;
import com.solvalio.pdf.support.FormEditState;
import com.solvalio.pdf.support.MessageDialogs;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdfStudio.formedit.FormListener;
import com.solvalio.pdfStudio.formedit.FormNames;
import com.solvalio.pdfStudio.gui.AppContext;
import com.solvalio.pdfStudio.gui.ConversionActionHandler;
import com.solvalio.pdfStudio.gui.ProUpgradePrompt;
import com.solvalio.pdfStudio.settings.ProViewerSettings;
import com.solvalio.pdfStudio.util.Messages;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

/**
 * Registered as the action listener only of the preview button (see bindActionCommands); any other
 * event reaching it is passed on to the form listener.
 */
public class FormRibbonController extends BaseHelpTab implements ActionListener {

	/**
	 * The RibbonButtons instance cached by RibbonSetup.getInsertTask, so these are the same
	 * buttons the ribbon displays.
	 */
	private RibbonButtons ribbonButtons;

	/**
	 * Stays null until bindFormListener gets a non-null listener; after that the shown code never
	 * replaces it.
	 */
	private FormListener formListener = null;

	/**
	 * Used both as the preview button's action command and as the ActionMap key for the Escape
	 * binding installed in actionPerformed.
	 */
	private static final String previewCommand = "Preview"; //$NON-NLS-1$
	
	public FormRibbonController(AppContext appContext, RibbonContext ribbonContext) {
		super(appContext, ribbonContext);
		
		ribbonButtons = ribbonContext.getRibbonSetup().getInsertTask();
		
		// The group comes from RibbonSetup, which disallows clearing the selection, so a selected
		// toggle is only deselected when another toggle in the group is selected.
		CommandToggleButtonGroup buttonGroup = ribbonContext.getRibbonSetup().getToggleGroup();
		
		buttonGroup.add(ribbonButtons.getTextFieldButton());
		buttonGroup.add(ribbonButtons.getCheckBoxButton());
		buttonGroup.add(ribbonButtons.getRadioButton());
		buttonGroup.add(ribbonButtons.getNewFieldButton());
		buttonGroup.add(ribbonButtons.getComboBoxButton());
		buttonGroup.add(ribbonButtons.getListBoxButton());
		buttonGroup.add(ribbonButtons.getSignatureButton());
		buttonGroup.add(ribbonButtons.getPushButton());
		buttonGroup.add(ribbonButtons.getDateButton());
		buttonGroup.add(ribbonButtons.getTypewriterButton());
		buttonGroup.add(ribbonButtons.getEditObjectsButton());
		buttonGroup.add(ribbonButtons.getPreviewButton());

		// Deselection happens when another toggle in the group becomes selected, for example edit
		// objects clicked through the Escape binding; form edit mode is restored at that point.
		ribbonButtons.getPreviewButton().getActionModel().addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.DESELECTED) {
					refreshAfterPreview();
				}
			}
		});
		
		bindActionCommands();
		
		// appContext is cast to ConversionActionHandler, so a context of another type throws
		// ClassCastException here during construction.
		ribbonButtons.getExportFormButton().setPopupCallback(RibbonPopupFactory.createPopupCallback("ExportForm", (ConversionActionHandler) this.appContext, this.ribbonContext, true)); //$NON-NLS-1$
		ribbonButtons.getImportFormButton().setPopupCallback(RibbonPopupFactory.createPopupCallback("ImportForm", (ConversionActionHandler) this.appContext, this.ribbonContext, true)); //$NON-NLS-1$
	}
	
	/**
	 * Binds only on the first call with a non-null listener; later calls, and calls with null,
	 * change nothing and return whatever listener is already held, possibly null. Each field-type
	 * button gets the listener as both action and mouse listener, plus the FormListener command
	 * constant that identifies the field type.
	 */
	protected FormListener bindFormListener(FormListener formListener) {
		if (this.formListener == null && formListener != null) {
			this.formListener = formListener;
			
			ribbonButtons.getTextFieldButton().addActionListener(this.formListener);
			ribbonButtons.getTextFieldButton().getActionModel().setActionCommand(FormListener.TEXT_FIELD);
			ribbonButtons.getTextFieldButton().addMouseListener(this.formListener);
			
			ribbonButtons.getCheckBoxButton().addActionListener(this.formListener);
			ribbonButtons.getCheckBoxButton().getActionModel().setActionCommand(FormListener.CHECK_BOX);
			ribbonButtons.getCheckBoxButton().addMouseListener(this.formListener);
			
			ribbonButtons.getRadioButton().addActionListener(this.formListener);
			ribbonButtons.getRadioButton().getActionModel().setActionCommand(FormListener.RADIO_BUTTON);
			ribbonButtons.getRadioButton().addMouseListener(this.formListener);
			
			this.formListener.bindButton(ribbonButtons.getNewFieldButton());
			
			ribbonButtons.getNewFieldButton().addActionListener(this.formListener);
			ribbonButtons.getNewFieldButton().getActionModel().setActionCommand(FormListener.NEW_FIELD);
			ribbonButtons.getNewFieldButton().addMouseListener(this.formListener);
			// The popup is rebuilt every time it opens, so it reflects the group fields present in
			// the document at that moment: a "New" entry, then one entry per group field.
			ribbonButtons.getNewFieldButton().setPopupCallback(new PopupPanelCallback() {
				
				@Override
				public JPopupPanel getPopupPanel(JCommandButton commandButton) {
					JCommandPopupMenu popupMenu = new JCommandPopupMenu();

                    // Up to 15 entries are shown at once; the popup menu handles longer lists.
                    popupMenu.setMaxVisibleMenuButtons(15);
					popupMenu.setPaintGutterBgSep(false);

					JCommandToggleMenuButton button = new JCommandToggleMenuButton(Messages.bundle.getString("New"), null); //$NON-NLS-1$
					button.addActionListener(formListener);
					button.getActionModel().setActionCommand(FormListener.NEW_FIELD); 
					// The "New" entry is marked when ColorUtil.isEqual matches the new-field
					// button's tooltip against FormNames.NEW_LABEL; the button's tooltip therefore
					// records which entry was last chosen.
					button.getActionModel().setSelected(ColorUtil.isEqual(ribbonButtons.getNewFieldButton().getToolTipText(), FormNames.NEW_LABEL));
					popupMenu.addMenuButton(button);

					// Without an AcroForm the menu holds only the "New" entry; the call chain
					// expects an active pane and document to exist.
					if (appContext.getMainFrame().getActivePane().getDocument().getAcroForm() != null) {

						Vector siblings = ((AcroFormImpl)appContext.getMainFrame().getActivePane().getDocument().getAcroForm()).getFieldsOfType(GroupField.class);

						if (siblings != null && siblings.size() > 0) {
							popupMenu.addMenuSeparator();

							for (int i = 0; i < siblings.size(); ++i) {
								button = new JCommandToggleMenuButton(((FieldBase) siblings.get(i)).getFieldName(), null);

								button.addActionListener(formListener);
								// The field name is appended to the command, so choosing a group
								// field named "Group1" sends NEW_FIELD + "-Group1" to the form
								// listener.
								button.getActionModel().setActionCommand(FormListener.NEW_FIELD + "-" + button.getText()); //$NON-NLS-1$
								button.getActionModel().setSelected(ColorUtil.isEqual(ribbonButtons.getNewFieldButton().getToolTipText(), button.getText()));
								popupMenu.addMenuButton(button);
							}
						}
					}

					return popupMenu;
				}
			});

			ribbonButtons.getComboBoxButton().addActionListener(this.formListener);
			ribbonButtons.getComboBoxButton().getActionModel().setActionCommand(FormListener.COMBO_BOX);
			ribbonButtons.getComboBoxButton().addMouseListener(this.formListener);
			
			ribbonButtons.getListBoxButton().addActionListener(this.formListener);
			ribbonButtons.getListBoxButton().getActionModel().setActionCommand(FormListener.LIST_BOX);
			ribbonButtons.getListBoxButton().addMouseListener(this.formListener);
			
			ribbonButtons.getSignatureButton().addActionListener(this.formListener);
			ribbonButtons.getSignatureButton().getActionModel().setActionCommand(FormListener.SIGNATURE);
			ribbonButtons.getSignatureButton().addMouseListener(this.formListener);

			ribbonButtons.getPushButton().addActionListener(this.formListener);
			ribbonButtons.getPushButton().getActionModel().setActionCommand(FormListener.PUSH_BUTTON);
			ribbonButtons.getPushButton().addMouseListener(this.formListener);
			
			ribbonButtons.getDateButton().addActionListener(this.formListener);
			ribbonButtons.getDateButton().getActionModel().setActionCommand(FormListener.DATE_FIELD);
			ribbonButtons.getDateButton().addMouseListener(this.formListener);

			
		}
		
		// Returns the bound listener even when this call bound nothing.
		return this.formListener;
	}
	
	/**
	 * Commands for the typewriter, edit objects, view toggles, calculation order, reset and
	 * flatten are dispatched by appContext using these strings. Export and import only get
	 * commands here; their behaviour comes from the popup callbacks set in the constructor.
	 */
	private void bindActionCommands() {
		ribbonButtons.getExportFormButton().getActionModel().setActionCommand("ExportForm"); //$NON-NLS-1$
		ribbonButtons.getImportFormButton().getActionModel().setActionCommand("ImportForm"); //$NON-NLS-1$
		
		ribbonButtons.getTypewriterButton().addActionListener(appContext);
		ribbonButtons.getTypewriterButton().getActionModel().setActionCommand("TypeWriter"); //$NON-NLS-1$
		
		ribbonButtons.getEditObjectsButton().addActionListener(appContext);
		ribbonButtons.getEditObjectsButton().getActionModel().setActionCommand("editobjects"); //$NON-NLS-1$

		ribbonButtons.getPreviewButton().addActionListener(this);
		ribbonButtons.getPreviewButton().getActionModel().setActionCommand(previewCommand);

		ribbonButtons.getShowTabNumbersButton().addActionListener(appContext);
		ribbonButtons.getShowTabNumbersButton().getActionModel().setActionCommand("ShowTabNumbers"); //$NON-NLS-1$
		
		ribbonButtons.getHighlightFieldsButton().addActionListener(appContext);
		ribbonButtons.getHighlightFieldsButton().getActionModel().setActionCommand("HighlightFields"); //$NON-NLS-1$
		
		ribbonButtons.getToggleRulersButton().addActionListener(appContext);
		ribbonButtons.getToggleRulersButton().getActionModel().setActionCommand("ToggleRulers"); //$NON-NLS-1$
		
		ribbonButtons.getToggleGridButton().addActionListener(appContext);
		ribbonButtons.getToggleGridButton().getActionModel().setActionCommand("ToggleGrid"); //$NON-NLS-1$
		
		ribbonButtons.getSetCalcOrderButton().addActionListener(appContext);
		ribbonButtons.getSetCalcOrderButton().getActionModel().setActionCommand("SetCalcOrder"); //$NON-NLS-1$
		
		ribbonButtons.getResetFieldsButton().addActionListener(appContext);
		ribbonButtons.getResetFieldsButton().getActionModel().setActionCommand("ResetFields"); //$NON-NLS-1$
		ribbonButtons.getFlattenFieldsButton().addActionListener(appContext);
		ribbonButtons.getFlattenFieldsButton().getActionModel().setActionCommand("FlattenFields"); //$NON-NLS-1$
	}
	
	@Override
	public void refreshState() {
		ribbonButtons.getShowTabNumbersButton().getActionModel().setSelected(FormEditState.isShowTabNumbers(appContext.getPdfFrame()));
		ribbonButtons.getHighlightFieldsButton().getActionModel().setSelected(appContext.getMainFrame().getHighlightFieldsMenuItem().isSelected());		
		ribbonButtons.getToggleRulersButton().getActionModel().setSelected(appContext.getMainFrame().showRulersMenuItem().isSelected());
		ribbonButtons.getToggleGridButton().getActionModel().setSelected(appContext.getMainFrame().showGridMenuItem().isSelected());
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand() == previewCommand) {
			// Pro-locked settings first show the upgrade message with a link and pass the user's
			// answer to showProPrompt.
			if (((ProViewerSettings) appContext.getViewerSettings()).isProLocked()){
				LinkMessagePanel message = new LinkMessagePanel(Messages.bundle.getString("ProFeature") + "\n\n" + "<a href=\"" + ProUpgradePrompt.compareUrl + "\">" + Messages.bundle.getString("WhatsTheDifference") + "</a>\n\n");//$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$
				
				MessageDialogs.showMessage(appContext.getPdfFrame(), message, JOptionPane.DEFAULT_OPTION);
				
				((ProViewerSettings) appContext.getViewerSettings()).showProPrompt(message.getResult());
			}
			
			// Entering preview from edit mode: an open overlay popup is dismissed first, and the
			// click on the preview button is reissued. The method then returns, leaving the mode
			// switch to the event that this click produces.
			if (FormEditState.isFormEditMode(appContext.getPdfFrame())) { 
				final OverlayPopup popup = ((OverlayGlassPane) appContext.getPdfFrame().getRootPane().getGlassPane()).getActivePopup();
				
				if (popup != null) {
					popup.dismiss();
					
					ribbonButtons.getPreviewButton().doActionClick();
					return;
				}
				
				// Clears both the edit overlay and form edit mode, then refreshes the document
				// view and re-lays out the form panel so field editing decorations disappear.
				FormEditState.setEditOverlay(appContext.getPdfFrame(), new Boolean(false));
				FormEditState.setFormEditMode(appContext.getPdfFrame(), new Boolean(false));
				appContext.getPdfFrame().getDocumentController().refresh();
				appContext.getMainFrame().getFormPanel().validate();
				appContext.getMainFrame().getFormPanel().repaint();

				//Register Esc key to go back to form editing mode from the form preview menu
				appContext.getMainFrame().getRootPane().getActionMap().put(previewCommand, new AbstractAction() {

					@Override
					public void actionPerformed(ActionEvent e) {
						// Escape acts only while preview is selected: clicking edit objects
						// selects it in the group, which deselects preview and triggers
						// refreshAfterPreview. The Escape mapping is then removed so the key is
						// free again.
						if (ribbonButtons.getPreviewButton().getActionModel().isSelected()) {
							ribbonButtons.getEditObjectsButton().doActionClick();
							appContext.getMainFrame().getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), null);
						}
					}
				});				
				// Maps Escape in the whole window to the action registered just above under the
				// preview command key.
				appContext.getMainFrame().getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), previewCommand);
			} else {
				// Not in edit mode: selects edit objects and drops any Escape mapping left from an
				// earlier preview.
				ribbonButtons.getEditObjectsButton().doActionClick();
				appContext.getMainFrame().getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), null);
			}
		} else if (formListener != null) {
			// Non-preview commands go to the form listener when it is bound and are ignored
			// otherwise.
			formListener.actionPerformed(e);
		}
	}

	/**
	 * Runs on preview deselection; it sets only form edit mode and leaves the edit overlay flag as
	 * the preview set it.
	 */
	private void refreshAfterPreview () {
		FormEditState.setFormEditMode(appContext.getPdfFrame(), new Boolean(true));
		appContext.getPdfFrame().getDocumentController().refresh();
		appContext.getMainFrame().getFormPanel().validate();
		appContext.getMainFrame().getFormPanel().repaint();
	}

	/**
	 * Covers the field-creation and form-wide action buttons; edit objects, preview and the view
	 * toggles (tab numbers, highlight, rulers, grid) keep their enabled state.
	 */
	public void setButtonsEnabled(boolean b) {
		ribbonButtons.getTypewriterButton().setEnabled(b);
		ribbonButtons.getTextFieldButton().setEnabled(b);
		ribbonButtons.getRadioButton().setEnabled(b);
		ribbonButtons.getNewFieldButton().setEnabled(b);
		ribbonButtons.getComboBoxButton().setEnabled(b);
		ribbonButtons.getListBoxButton().setEnabled(b);
		ribbonButtons.getSignatureButton().setEnabled(b);
		ribbonButtons.getDateButton().setEnabled(b);
		ribbonButtons.getPushButton().setEnabled(b);
		ribbonButtons.getCheckBoxButton().setEnabled(b);
		ribbonButtons.getSetCalcOrderButton().setEnabled(b);
		ribbonButtons.getResetFieldsButton().setEnabled(b);
		ribbonButtons.getExportFormButton().setEnabled(b);
		ribbonButtons.getImportFormButton().setEnabled(b);
		ribbonButtons.getFlattenFieldsButton().setEnabled(b);
	}
	
}
