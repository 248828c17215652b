/*
 * Shows and edits page and warning preferences inside a preferences dialog, working on the
 * controls of the inherited widgets object and storing values in AppSettings. loadSettings copies
 * stored values into the controls and registers this panel as a listener. Item, focus and action
 * events then keep the custom-size fields, their units and the subfolder choice in step, and
 * saveSettings writes everything back. Custom width and height are held in customWidth and
 * customHeight in base units, while the text fields show them divided by the factor of the
 * selected unit. Both fields start at 0 and get real values only in loadSettings.
 */
package com.solvalio.pdfStudio.gui.conversion;

import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.dialogs.UnitUtil;
import com.solvalio.pdf.ui.ListLabelRenderer;
import com.solvalio.pdfStudio.gui.StudioApp;
import com.solvalio.pdfStudio.prefs.AppSettings;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudioViewer.controller.PreferencesDialog2;
import com.solvalio.pdfStudioViewer.controller.ViewerController;
import com.solvalio.pdfStudioViewer.options.GeneralOptionsPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;

public class BatchPageSettingsPanel extends GeneralOptionsPanel implements ActionListener, FocusListener {
	/**
	 * Action command set on the prompt check box so actionPerformed can tell its events apart.
	 */
	private static final String batchPromptCommand = "BatchPrompt"; //$NON-NLS-1$
	/**
	 * Custom page width in base units, meaning the displayed value times the unit factor. It is
	 * written by loadSettings and applyFieldValue, and read by saveSettings and on unit changes.
	 */
	private double customWidth = 0;
	private double customHeight = 0;
	/**
	 * Null keeps the prompt box checked; a non-null value is the yes/no answer taken from the
	 * confirm dialog in actionPerformed.
	 */
	private Boolean includeSubfoldersChoice = null;

	public BatchPageSettingsPanel(PreferencesDialog2 preferencesDialog, ViewerController viewerController) {
		super(preferencesDialog, viewerController);
	}

	@Override
	protected void layoutComponents() {
	}

	@Override
	public void loadSettings() {
		// The superclass loads first; the rest fills the inherited widgets with AppSettings
		// values.
		super.loadSettings();

		widgets.getPageSizeCombo().setModel(new DefaultComboBoxModel<String>(AppSettings.getPageSizeNames()));
		// The model holds the untranslated page size names, and these are what get saved. The
		// renderer is given the localized names as a parallel list for display.
		widgets.getPageSizeCombo().setRenderer(new ListLabelRenderer(Arrays.asList(AppSettings.getPageSizeNames()), Arrays.asList(AppSettings.getPageSizeNamesLocalized())));

		// Registered before the stored size is selected, so a change of selection here already
		// runs itemStateChanged and shows or hides the custom size fields.
		widgets.getPageSizeCombo().addItemListener(this);
		widgets.getPageSizeCombo().setSelectedItem(getSettings().getPageSize());

		Vector<String> comboStrings = new Vector<String>();
		comboStrings.add(Localizer.AnnotationStrings.getString("Portrait")); //$NON-NLS-1$
		comboStrings.add(Localizer.AnnotationStrings.getString("Landscape")); //$NON-NLS-1$
		widgets.getOrientationCombo().setModel(new DefaultComboBoxModel<String>(comboStrings));
		// The stored orientation is used as an index into this model: 0 is Portrait and 1 is
		// Landscape, following the order added above.
		widgets.getOrientationCombo().setSelectedIndex(getSettings().getPageOrientation());

		customWidth = getSettings().getPageSizeObject().getWidth();
		// Stored sizes are in base units; dividing by the selected unit's factor gives the
		// displayed number. For example, a width of 200 with a factor of 2 shows 100.
		widgets.getWidthField().setValue(customWidth / UnitUtil.getUnitFactor(widgets.getUnitsCombo().getSelectedItem().toString()));
		// Losing focus runs applyFieldValue on the typed text, which clamps it and updates
		// customWidth.
		widgets.getWidthField().addFocusListener(this);

		customHeight = getSettings().getPageSizeObject().getHeight();
		widgets.getHeightField().setValue(customHeight / UnitUtil.getUnitFactor(widgets.getUnitsCombo().getSelectedItem().toString()));
		widgets.getHeightField().addFocusListener(this);

		widgets.getAdjustToZoomBox().setSelected(getSettings().isAdjustToZoom());
		widgets.getWarnDeleteBox().setSelected(getSettings().isShowDeletePagesWarning());
		widgets.getCadWarningBox().setSelected(getSettings().isShowCadWarning());
		widgets.getDetectFormsBox().setSelected(getSettings().isShowDetectForms());
		widgets.getDeleteCommentsBox().setSelected(getSettings().isDeleteComments());
		widgets.getFlattenWarningBox().setSelected(getSettings().isShowFlattenAnnotsWarning());
		widgets.getSignWarningBox().setSelected(getSettings().isShowSignWarning());
		widgets.getRedactionsWarningBox().setSelected(getSettings().isShowUnappliedRedactionMsg());
		widgets.getWarnSanitizeBox().setSelected(getSettings().isShowSanitizeWarning());

		widgets.getPromptBatchBox().setVisible(getSettings().isBatchPromptAvailable());
		// The prompt box is checked only when no fixed subfolder answer is stored.
		includeSubfoldersChoice = getSettings().getBatchIncludeSubdirs();
		widgets.getPromptBatchBox().setSelected(includeSubfoldersChoice == null);
		// Toggling the box runs actionPerformed, which may open the subfolders confirm dialog.
		widgets.getPromptBatchBox().addActionListener(this);
		widgets.getPromptBatchBox().setActionCommand(batchPromptCommand);

		widgets.getNewDocSizeBox().setSelected(getSettings().isNewDocSizeDialog());

		widgets.getPastePagesBox().setSelected(getSettings().isPastePagesAfter());
	}

	@Override
	public void saveSettings() {
		// Returns without writing while loaded is false, so controls that were never filled cannot
		// overwrite stored settings.
		if (!loaded) {
			return;
		}

		super.saveSettings();

		// Re-clamps the committed field values and refreshes customWidth and customHeight before
		// they are written below. parseText is false, so the committed value is used rather than
		// the typed text.
		applyFieldValue(widgets.getHeightField(), false);
		applyFieldValue(widgets.getWidthField(), false);

		getSettings().setPageSize(ColorUtil.asString(widgets.getPageSizeCombo().getSelectedItem()));
		getSettings().setPageOrientation(widgets.getOrientationCombo().getSelectedIndex());
		// Custom dimensions are stored only when the Custom entry is selected; for named sizes,
		// customWidth and customHeight are not written.
		if (widgets.getPageSizeCombo().getSelectedItem() == "Custom") { //$NON-NLS-1$
			getSettings().setCustomPageSize(customWidth, customHeight);
		}

		getSettings().setAdjustToZoom(widgets.getAdjustToZoomBox().isSelected());
		getSettings().setShowDeletePagesWarning(widgets.getWarnDeleteBox().isSelected());
		getSettings().setShowCadWarning(widgets.getCadWarningBox().isSelected());
		getSettings().setShowDetectForms(widgets.getDetectFormsBox().isSelected());
		getSettings().setDeleteComments(widgets.getDeleteCommentsBox().isSelected());
		getSettings().setShowFlattenAnnotsWarning(widgets.getFlattenWarningBox().isSelected());
		getSettings().setShowSanitizeWarning(widgets.getWarnSanitizeBox().isSelected());
		// Null is passed on as is and stands for the checked prompt box.
		getSettings().setBatchIncludeSubdirs(includeSubfoldersChoice);

		getSettings().setShowSignWarning(widgets.getSignWarningBox().isSelected());

		getSettings().setShowUnappliedRedactionMsg(widgets.getRedactionsWarningBox().isSelected());
		getSettings().setNewDocSizeDialog(widgets.getNewDocSizeBox().isSelected());

		getApp().setProRestriction(widgets.getPastePagesBox().isSelected());
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Checking the box clears the fixed answer. Unchecking it asks the user once and stores
		// true only for a Yes reply, and false for any other result of the dialog.
		if (e.getActionCommand() == batchPromptCommand) {
			includeSubfoldersChoice = widgets.getPromptBatchBox().isSelected() ? null
					: MessageDialog.showConfirm(widgets, LabelBundle.PropertyStrings.getString("IncludeSubfolders") + "?", MessageDialog.YES_NO) == JOptionPane.YES_OPTION; //$NON-NLS-1$ //$NON-NLS-2$

		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		// A page size change shows the orientation controls for named sizes, and shows the unit,
		// width and height controls only for Custom.
		if (e.getSource() == widgets.getPageSizeCombo()) {
			widgets.getOrientationCombo().setVisible(widgets.getPageSizeCombo().getSelectedItem() != "Custom"); //$NON-NLS-1$
			widgets.getOrientationLabel().setVisible(widgets.getPageSizeCombo().getSelectedItem() != "Custom"); //$NON-NLS-1$

			widgets.getUnitLabel().setVisible(widgets.getPageSizeCombo().getSelectedItem() == "Custom"); //$NON-NLS-1$
			widgets.getWidthLabel().setVisible(widgets.getPageSizeCombo().getSelectedItem() == "Custom"); //$NON-NLS-1$
			widgets.getHeightLabel().setVisible(widgets.getPageSizeCombo().getSelectedItem() == "Custom"); //$NON-NLS-1$
			widgets.getWidthField().setVisible(widgets.getPageSizeCombo().getSelectedItem() == "Custom"); //$NON-NLS-1$
			widgets.getHeightField().setVisible(widgets.getPageSizeCombo().getSelectedItem() == "Custom"); //$NON-NLS-1$
		} else if (e.getSource() == widgets.getUnitsCombo()) {
			widgets.getUnitLabel().setText(UnitUtil.getUnitLabel(ColorUtil.asString(widgets.getUnitsCombo().getSelectedItem())));
			widgets.getWidthField().setValue(customWidth / UnitUtil.getUnitFactor(widgets.getUnitsCombo().getSelectedItem().toString()));
			widgets.getHeightField().setValue(customHeight / UnitUtil.getUnitFactor(widgets.getUnitsCombo().getSelectedItem().toString()));
		}
	}

	/**
	 * Clamps the value of this text field to the allowed range, shows the
	 * clamped value and stores it as the custom width or height.
	 * 
	 * @param field the width or height field
	 * @param parseText whether to read the typed text instead of the committed value
	 */
	private void applyFieldValue(final JFormattedTextField field, boolean parseText) {
		// Values are converted using the selected units.
		field.setValue(Math.max(1, Math.min(360000, UnitUtil.getUnitFactor(widgets.getUnitsCombo().getSelectedItem().toString()) * ColorUtil.toDouble(parseText ? field.getText() : field.getValue())))
				/ UnitUtil.getUnitFactor(widgets.getUnitsCombo().getSelectedItem().toString()));

		// Reads back the value just set, so the stored size equals the clamped number times the
		// factor. With a factor of 1, typing 0 stores 1 and typing 400000 stores 360000.
		if (field == widgets.getHeightField())
			customHeight = UnitUtil.getUnitFactor(widgets.getUnitsCombo().getSelectedItem().toString()) * ColorUtil.toDouble(widgets.getHeightField().getValue());
		else if (field == widgets.getWidthField())
			customWidth = UnitUtil.getUnitFactor(widgets.getUnitsCombo().getSelectedItem().toString()) * ColorUtil.toDouble(widgets.getWidthField().getValue());
	}

	@Override
	public void focusLost(FocusEvent e) {
		// Passes true so the typed text is read rather than the last committed value. The cast
		// holds because this class registers the listener only on the width and height fields.
		applyFieldValue((JFormattedTextField) e.getSource(), true);
	} // focusLost, Formatted text field

	@Override
	public void focusGained(FocusEvent e) {
	}

	@Override
	public AppSettings getSettings() {
		// Narrows the inherited settings to AppSettings so the page-specific getters and setters
		// used above are reachable.
		return (AppSettings) super.getSettings();
	}

	@Override
	public StudioApp getApp() {
		// Narrows the inherited application object to StudioApp, which saveSettings needs for
		// setProRestriction.
		return (StudioApp) super.getApp();
	}
}
