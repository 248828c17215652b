package com.solvalio.pdfStudio.forms.menu;

import com.solvalio.notes.fonts.FontItem;
import com.solvalio.notes.resources.Messages;
import com.solvalio.notes.widgets.ColorChooserButton;
import com.solvalio.pdf.annotation.WidgetAnnotation;
import com.solvalio.pdf.form.FormField;
import com.solvalio.pdf.forms.AcroForm;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The logic every form field properties dialog shares: it fills the common controls, loads the
 * selected widgets (or a tool's defaults) into them, keeps the dependent controls enabled as the
 * choices change, and on OK collects the changes. The dialog's window is the WidgetDialogView
 * given by getDialog.
 */
public abstract class WidgetDialogBase implements ActionListener, ItemListener, ListSelectionListener, FocusListener,
		ColorChooserButton.ColorListener {

	// The visibility choices; the visibility combo holds these same strings
	public static final String STATE_VISIBLE = Messages.getString("Visible"); //$NON-NLS-1$
	public static final String STATE_HIDDEN = Messages.getString("Hidden"); //$NON-NLS-1$
	public static final String STATE_NO_VIEW = Messages.getString("HiddenButPrintable"); //$NON-NLS-1$
	public static final String STATE_NOT_PRINTABLE = Messages.getString("VisibleButDoesNotPrint"); //$NON-NLS-1$

	// The format categories; the format category combo holds these same strings
	public static final String FORMAT_NONE = Messages.getString("None"); //$NON-NLS-1$
	public static final String FORMAT_NUMBER = Messages.getString("Number"); //$NON-NLS-1$
	public static final String FORMAT_PERCENT = Messages.getString("Percentage"); //$NON-NLS-1$
	public static final String FORMAT_DATE = Messages.getString("Date"); //$NON-NLS-1$
	public static final String FORMAT_TIME = Messages.getString("Time"); //$NON-NLS-1$
	public static final String FORMAT_SPECIAL = Messages.getString("Special"); //$NON-NLS-1$
	public static final String FORMAT_OTHER = Messages.getString("Custom"); //$NON-NLS-1$

	/**
	 * The last entry of the date and time format lists: the format typed in the custom field
	 */
	public static final String CUSTOM_DATE_ITEM = Messages.getString("CustomFormat"); //$NON-NLS-1$
	/**
	 * The last entry of the special format list: the mask typed in the custom field
	 */
	public static final String CUSTOM_SPECIAL_ITEM = Messages.getString("ArbitraryMask"); //$NON-NLS-1$

	private static final String VALIDATION_COMMAND = "ChangeValidation"; //$NON-NLS-1$
	private static final String CALCULATION_COMMAND = "ChangeCalculation"; //$NON-NLS-1$

	/**
	 * The viewer the widgets are shown in; null while the dialog edits a tool's defaults
	 */
	protected Viewer viewer;
	/**
	 * The page of the first widget
	 */
	protected int pageIndex;
	/**
	 * The visibility shared by the widgets, one of the STATE_ values; null when they differ
	 */
	protected String visibilityState = STATE_VISIBLE;
	protected FontHelper fontHelper;
	/**
	 * The rotation of the widgets' page: the orientation combo shows rotations relative to it
	 */
	protected int orientationOffset;

	protected abstract WidgetDialogView getDialog();

	protected abstract FormField getFirstField();

	protected abstract WidgetAnnotation getFirstWidget();

	/**
	 * Loads the widgets, or the tool's defaults, into the controls.
	 */
	protected abstract void loadWidgets();

	/**
	 * Puts the changes the controls hold into the map and makes them; true if there were any.
	 */
	protected abstract boolean collectChanges(Map<String, Object> changes);

	protected abstract void saveToolDefaults();

	/**
	 * Called once the controls are filled and loaded.
	 */
	protected abstract void onInitDone();

	/**
	 * Called when the dialog is closed without OK.
	 */
	protected abstract void onDispose();

	/**
	 * Fills the common controls, lets the kind fill its own (beforeApply, afterApply), loads the
	 * widgets and adds the listeners.
	 */
	protected void configureControls() {
		WidgetDialogView dialog = getDialog();
		fontHelper = new FontHelper(dialog.getFontCombo());
		orientationOffset = 0;
		if (viewer != null && viewer.getDocument() != null) {
			try {
				orientationOffset = viewer.getDocument().getPage(pageIndex).getPageRotation() % 360;
			} catch (RuntimeException e) {
				orientationOffset = 0;
			}
		}
		beforeApply();
		fillCalculationFields();
		afterApply();
		loadWidgets();
		registerListeners();
		onInitDone();
	}

	/**
	 * Called before the widgets are loaded: the kind fills the choices of its own controls.
	 */
	protected void beforeApply() {
	}

	/**
	 * Called after the common lists are filled, before the widgets are loaded.
	 */
	protected void afterApply() {
	}

	/**
	 * The calculation can add up any field of the document: the list holds their full names.
	 */
	private void fillCalculationFields() {
		if (viewer == null || viewer.getDocument() == null) {
			return;
		}
		AcroForm form = viewer.getDocument().getAcroForm();
		if (form == null) {
			return;
		}
		DefaultListModel<String> model = (DefaultListModel<String>) getDialog().getCalculationFieldList().getModel();
		for (FormField field : form.getFields()) {
			if (!model.contains(field.getFullName())) {
				model.addElement(field.getFullName());
			}
		}
	}

	protected void registerListeners() {
		WidgetDialogView dialog = getDialog();
		dialog.getOuterColorButton().addColorListener(this);
		dialog.getLockedCheckBox().addItemListener(this);
		dialog.getFontCombo().addItemListener(this);
		dialog.getOkButton().addActionListener(this);
		dialog.getCancelButton().addActionListener(this);
		dialog.getNoValidationRadio().setActionCommand(VALIDATION_COMMAND);
		dialog.getRangeValidationRadio().setActionCommand(VALIDATION_COMMAND);
		dialog.getCustomValidationRadio().setActionCommand(VALIDATION_COMMAND);
		dialog.getNoCalculationRadio().setActionCommand(CALCULATION_COMMAND);
		dialog.getSimpleCalculationRadio().setActionCommand(CALCULATION_COMMAND);
		dialog.getCustomCalculationRadio().setActionCommand(CALCULATION_COMMAND);
		dialog.getNoValidationRadio().addActionListener(this);
		dialog.getRangeValidationRadio().addActionListener(this);
		dialog.getCustomValidationRadio().addActionListener(this);
		dialog.getNoCalculationRadio().addActionListener(this);
		dialog.getSimpleCalculationRadio().addActionListener(this);
		dialog.getCustomCalculationRadio().addActionListener(this);
		dialog.getCalculationFieldList().addListSelectionListener(this);
	}

	/**
	 * Enables the validation and calculation inputs of the chosen radios only.
	 */
	protected void refreshControls() {
		WidgetDialogView dialog = getDialog();
		boolean range = dialog.getRangeValidationRadio().isSelected();
		dialog.getRangeMinField().setEnabled(range);
		dialog.getRangeMaxField().setEnabled(range);
		dialog.getValidationScriptField().setEnabled(dialog.getCustomValidationRadio().isSelected());
		boolean simple = dialog.getSimpleCalculationRadio().isSelected();
		dialog.getCalculationOperationCombo().setEnabled(simple);
		dialog.getCalculationFieldList().setEnabled(simple);
		boolean custom = dialog.getCustomCalculationRadio().isSelected();
		dialog.getCalculationScriptField().setEnabled(custom);
		dialog.getSimplifiedNotationCheckBox().setEnabled(custom);
		dialog.showFormatCategory((String) dialog.getFormatCategoryCombo().getSelectedItem());
	}

	/**
	 * Locked widgets cannot be edited: the controls other than the locked check box follow it.
	 */
	protected void updateKindControls(boolean enable) {
		WidgetDialogView dialog = getDialog();
		dialog.getOuterColorButton().setEnabled(enable);
		dialog.getInnerColorButton().setEnabled(enable);
		dialog.getTextColorButton().setEnabled(enable);
		dialog.getBorderStyleCombo().setEnabled(enable);
		dialog.getBorderWidthSpinner().setEnabled(enable);
		dialog.getFontCombo().setEnabled(enable);
		dialog.getFontSizeCombo().setEnabled(enable);
		dialog.getReadOnlyCheckBox().setEnabled(enable);
		dialog.getRequiredCheckBox().setEnabled(enable);
		dialog.getVisibilityCombo().setEnabled(enable);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand() == VALIDATION_COMMAND || e.getActionCommand() == CALCULATION_COMMAND) {
			refreshControls();
		} else if (WidgetDialogView.CANCEL_COMMAND.equals(e.getActionCommand())) {
			onDispose();
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() == getDialog().getLockedCheckBox()) {
			updateKindControls(getDialog().getLockedCheckBox().getState() == 0);
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
	}

	@Override
	public void onValueChanged(ColorChooserButton source) {
	}

	@Override
	public void focusGained(FocusEvent e) {
	}

	@Override
	public void focusLost(FocusEvent e) {
	}

	/**
	 * A font dictionary for a standard font entry: a Type1 font by its PDF name, with the
	 * WinAnsi encoding unless it is a symbol font.
	 *
	 * @param standard whether the entry is one of the standard PDF fonts, which need no embedding
	 */
	protected PdfDictionary getFontDictionary(FontItem item, boolean standard) {
		PdfDictionary font = new PdfDictionary();
		font.put("Type", new PdfName("Font")); //$NON-NLS-1$ //$NON-NLS-2$
		font.put("Subtype", new PdfName(standard ? "Type1" : "TrueType")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		font.put("BaseFont", new PdfName(item.getFontName())); //$NON-NLS-1$
		if (!RadioCheckHelper.isSymbolFont(item.getFontName())) {
			font.put("Encoding", new PdfName("WinAnsiEncoding")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return font;
	}
}
