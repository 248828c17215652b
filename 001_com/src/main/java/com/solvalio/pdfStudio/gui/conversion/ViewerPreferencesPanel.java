/*
 * Connects shared viewer preference check boxes to AppSettings. loadSettings copies the form
 * painting, field renaming and custom stamp preview flags into the boxes, and saveSettings writes
 * them back. addListeners wires the field property buttons so each click opens a widget properties
 * dialog. The controls are not built here; they come from the owner window.
 */
package com.solvalio.pdfStudio.gui.conversion;

import com.solvalio.pdfStudio.dock.CommandIds;
import com.solvalio.pdfStudio.forms.menu.WidgetPropertiesDialog;
import com.solvalio.pdfStudio.gui.StudioWindow;
import com.solvalio.pdfStudio.prefs.AppSettings;
import com.solvalio.pdfStudioViewer.controller.PreferencesDialog2;
import com.solvalio.pdfStudioViewer.controller.ViewerController;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public class ViewerPreferencesPanel extends PreferencesPanelBase implements ItemListener, ActionListener {
	private PreferencesControls controls = null;

	public ViewerPreferencesPanel(PreferencesDialog2 owner, ViewerController controller) {
		super(owner, controller);
		
		// Both casts throw ClassCastException unless the owner is a StudioWindow and its controls
		// are a PreferencesControls. The professional options are shown only when the preferences
		// report a professional edition.
		controls = (PreferencesControls) ((StudioWindow) owner).getPreferencesControls();
		controls.getProfessionalOptions().setVisible(getPreferences().isProfessional());
	}
	
	@Override
	public AppSettings getPreferences() {
		return (AppSettings) super.getPreferences();
	}

	@Override
	public void loadSettings() {
		// The listener is added before the boxes are set, so selecting the push button box fires
		// itemStateChanged when its state actually changes. The explicit setEnabled after it
		// covers the case where the state stays the same and no event fires. Either way, the
		// image-only box stays enabled only while push buttons are painted.
		controls.getPaintPushButtonsBox().addItemListener(this);
		
		controls.getPaintPushButtonsBox().setSelected(getPreferences().isPaintPushButtons());
		controls.getPaintOnlyImageButtonsBox().setEnabled(controls.getPaintPushButtonsBox().isSelected());
		controls.getPaintOnlyImageButtonsBox().setSelected(getPreferences().isPaintOnlyImageButtons());
		controls.getPaintNonprintFieldsBox().setSelected(getPreferences().isPaintNonprintFields());
		controls.getRenameFieldsBox().setSelected(getPreferences().isRenameFields());
		controls.getCustomStampPreviewBox().setSelected(getPreferences().isCustomStampPreview());
	}

	@Override
	public void saveSettings() {
		// Writes nothing while the inherited loaded flag is false.
		if (!loaded) {
			return;
		}
		
		getPreferences().setPaintPushButtons(controls.getPaintPushButtonsBox().isSelected());
		getPreferences().setPaintOnlyImageButtons(controls.getPaintOnlyImageButtonsBox().isSelected());
		getPreferences().setPaintNonprintFields(controls.getPaintNonprintFieldsBox().isSelected());
		getPreferences().setRenameFields(controls.getRenameFieldsBox().isSelected());
		getPreferences().setCustomStampPreview(controls.getCustomStampPreviewBox().isSelected());
	}

	
	@Override
	public void itemStateChanged(ItemEvent event) {
		// Events from any other source are ignored.
		if (event.getSource() == controls.getPaintPushButtonsBox()) {
	        controls.getPaintOnlyImageButtonsBox().setEnabled(controls.getPaintPushButtonsBox().isSelected());
		}
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// A new dialog is made for each click, and the event's action command tells showForTool
		// which tool to show.
		WidgetPropertiesDialog dialog = new WidgetPropertiesDialog();
		dialog.showForTool(getDialog(), event.getActionCommand());
	}
	
	@Override
	public void addListeners() {
		// Guarded by the inherited loaded flag: once it is true, this adds nothing, not even the
		// base listeners. Each of the seven property buttons gets its command id before this panel
		// is registered as its listener.
		if (!loaded) {
			super.addListeners();
			
			controls.getFontButton().setCommand(CommandIds.FONT_MENU);
			controls.getFontButton().addListener(this);
			controls.getSizeButton().setCommand(CommandIds.SIZE_MENU);
			controls.getSizeButton().addListener(this);
			controls.getColorButton().setCommand(CommandIds.COLOR_MENU);
			controls.getColorButton().addListener(this);
			controls.getStyleButton().setCommand(CommandIds.STYLE_MENU);
			controls.getStyleButton().addListener(this);
			controls.getAlignButton().setCommand(CommandIds.ALIGN_MENU);
			controls.getAlignButton().addListener(this);
			controls.getBorderButton().setCommand(CommandIds.BORDER_MENU);
			controls.getBorderButton().addListener(this);
			controls.getFillButton().setCommand(CommandIds.FILL_MENU);
			controls.getFillButton().addListener(this);

		}
	}
}
