/*
 * Drives a properties dialog for either a selection of form-field widgets or the default settings
 * of one form tool. showForWidgets sorts the selection into one kind with computeWidgetKind and
 * builds the matching view, and configureControls hides the controls that kind lacks. loadWidgets
 * then either compares every widget with the first one, or pushes the tool's stored defaults into
 * the controls. When widgets are compared, common values are seeded into the controls and
 * differences are marked as mixed. On Ok, actionPerformed either turns the controls into
 * per-widget change maps run as one CompoundUndoableEdit, or writes the tool default stores.
 * Loading and saving walk the widgets in the same order and count each distinct field once, and
 * the color-changed flags and lockedFieldsChanged record user edits so untouched values are not
 * written back.
 */
package com.solvalio.pdfStudio.forms.menu;

import com.solvalio.notes.NotesViewer;
import com.solvalio.notes.undo.UndoManager;
import com.solvalio.notes.resources.Messages;
import com.solvalio.notes.fonts.FontItem;
import com.solvalio.notes.widgets.ColorChooserButton;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.action.AdditionalActions;
import com.solvalio.pdf.actions.JavaScriptAction;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.fonts.standard.FontManager;
import com.solvalio.pdf.forms.ChoiceField;
import com.solvalio.pdf.forms.ComboBoxField;
import com.solvalio.pdf.form.FormField;
import com.solvalio.pdf.forms.SignatureField;
import com.solvalio.pdf.forms.FormField2;
import com.solvalio.pdf.forms.TextFieldWidget;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.annotation.CheckBoxWidget;
import com.solvalio.pdf.annotation.ComboBoxWidget;
import com.solvalio.pdf.annotation.ListBoxWidget;
import com.solvalio.pdf.annotation.PushButtonWidget;
import com.solvalio.pdf.annotation.RadioButtonWidget;
import com.solvalio.pdf.annotation.SignatureWidget;
import com.solvalio.pdf.annotation.WidgetAnnotation;
import com.solvalio.pdfStudio.undo.FieldChangeRecord;
import com.solvalio.pdfStudio.dock.CommandIds;
import com.solvalio.pdfStudio.forms.tools.CheckBoxToolDefaults;
import com.solvalio.pdfStudio.forms.tools.ComboBoxToolDefaults;
import com.solvalio.pdfStudio.forms.tools.ListBoxToolDefaults;
import com.solvalio.pdfStudio.forms.tools.PushButtonToolDefaults;
import com.solvalio.pdfStudio.forms.tools.RadioToolDefaults;
import com.solvalio.pdfStudio.forms.tools.SignatureToolDefaults;
import com.solvalio.pdfStudio.forms.tools.TextFieldToolDefaults;
import com.solvalio.pdfStudio.util.AppLog;
import com.solvalio.viewer.toolbar.Viewer;
import com.solvalio.viewer.document.EditableDocument;
import com.solvalio.viewer.undo.CompoundUndoableEdit;

import java.awt.Color;
import java.awt.Paint;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JSpinner;
import javax.swing.event.ListSelectionEvent;

/**
 * Widget mode sets widgets, viewer and page indices. Tool mode sets only toolKey and leaves
 * widgets and widgetKind null. Several overrides below branch on which of these is set.
 */
public class WidgetPropertiesDialog extends WidgetDialogBase {
	/**
	 * The concrete view built in showForWidgets or showForTool. The casts to TextFieldDialog,
	 * ListComboDialog, RadioCheckDialog, SignatureDialog or PushButtonDialog elsewhere rely on
	 * widgetKind having chosen the matching view.
	 */
	private WidgetDialogView dialog = null;
	/**
	 * The selected annotations, each cast to WidgetAnnotation when used. Null means tool mode.
	 */
	private Vector<Annotation> widgets = null;
	/**
	 * Page index of each widget, parallel to widgets. The first entry becomes pageIndex, and each
	 * entry tags the FieldChangeRecord of its widget.
	 */
	private Vector<Integer> widgetPageIndices = null;
	/**
	 * One snapshot per distinct field, in the order fields are first met. The vector is created
	 * only when the first field has a format category other than none.
	 */
	private Vector<FormatSnapshot> formatSnapshots = null;
	/**
	 * Tool identifier passed to showForTool and compared against the CommandIds constants. It
	 * stays null in widget mode.
	 */
	private String toolKey = null;
	/**
	 * One of the KIND_ constants, or null both in tool mode and for selections that
	 * computeWidgetKind rejects.
	 */
	private String widgetKind = null;

	/**
	 * The kind must be computed first because it picks the view class. Viewer and page indices are
	 * stored before configureControls runs. widgetPageIndices must hold at least one entry, since
	 * its first entry is read unconditionally.
	 */
	public void showForWidgets(Window parent, Vector<Annotation> widgets, Viewer viewer, Vector<Integer> widgetPageIndices) {
		this.widgets = widgets;
		computeWidgetKind();
		// A null kind comes from a mix that computeWidgetKind rejects, and it falls back to the
		// radio/check view.
		if (widgetKind == null || widgetKind == KIND_ALL_RADIO || widgetKind == KIND_RADIO_AND_CHECK) {
			dialog = RadioCheckDialog.create(parent);
		} else if (widgetKind == KIND_ALL_TEXT || widgetKind == KIND_TEXT_AND_COMBO) {
			dialog = TextFieldDialog.create(parent);
		} else if (widgetKind == KIND_ALL_LIST || widgetKind == KIND_ALL_COMBO || widgetKind == KIND_LIST_AND_COMBO) {
			// The second argument is true for all-list and list-with-combo selections, and false
			// for combo boxes alone.
			dialog = ListComboDialog.create(parent, widgetKind == KIND_ALL_LIST || widgetKind == KIND_LIST_AND_COMBO);
		} else if (widgetKind == KIND_ALL_PUSH) {
			dialog = PushButtonDialog.create(parent);
		} else if (widgetKind == KIND_ALL_SIGNATURE) {
			dialog = SignatureDialog.create(parent);
		}
		this.viewer = viewer;
		this.widgetPageIndices = widgetPageIndices;
		// The first widget's page becomes pageIndex.
		pageIndex = ColorUtil.toInt(widgetPageIndices.get(0));
		configureControls();
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);
	}

	/**
	 * widgets and widgetKind stay null here, so the radio/check view is always used and
	 * loadWidgets takes the tool-defaults path. The title joins the tool key with the localized
	 * caption.
	 */
	public void showForTool(Window parent, String toolKey) {
		this.toolKey = toolKey;
		dialog = RadioCheckDialog.create(parent);
		dialog.setTitle(toolKey + " - " + Messages.getString("DefaultToolProperties")); //$NON-NLS-1$
		configureControls();
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);
	}

	/**
	 * Shapes the view for the current kind before any values are loaded. It hides panels, removes
	 * tabs and toggles kind-specific controls, then calls refreshControls last.
	 */
	@Override
	protected void configureControls() {
		super.configureControls();

		// The field name and tool-tip panels are hidden for every kind.
		getDialog().getFieldNamePanel().setVisible(false);
		getDialog().getToolTipPanel().setVisible(false);
		// Tabs are removed from the highest index down: the last tab, then index 2, then index 1.
		// Because of that order, each removal leaves the lower indices still pointing at the same
		// tabs.
		dialog.getTabbedPane().removeTabAt(dialog.getTabbedPane().getTabCount() - 1);
		if (widgetKind == KIND_LIST_AND_COMBO) {
			// List-with-combo selections also lose tab 2.
			dialog.getTabbedPane().removeTabAt(2);
		}
		if (widgetKind == null || widgetKind == KIND_TEXT_AND_COMBO || widgetKind == KIND_ALL_SIGNATURE || widgetKind == KIND_ALL_PUSH) {
			// Tool mode (null kind), text-with-combo, signature and push-button selections lose
			// tab 1.
			dialog.getTabbedPane().removeTabAt(1);
			// In tool mode the bright and border checkboxes are shown, and saveToolDefaults stores
			// them. The locked checkbox and its label are hidden.
			if (toolKey != null) {
				dialog.getBrightCheckBox().setVisible(true);
				dialog.getBorderCheckBox().setVisible(true);
				dialog.getLockedCheckBox().setVisible(false);
				dialog.getLockedLabel().setVisible(false);
				// The font combo is disabled for the list-box and combo-box tools.
				if (toolKey == CommandIds.LIST_BOX_TOOL || toolKey == CommandIds.COMBO_BOX_TOOL) {
					getDialog().getFontCombo().setEnabled(false);
				}
			}
		}
		// Editable and spell check apply only to all-combo selections, and multi-select applies
		// only to all-list ones, so a list-with-combo selection shows none of the three. The
		// default selection panel is hidden for all three kinds.
		if (widgetKind == KIND_LIST_AND_COMBO || widgetKind == KIND_ALL_LIST || widgetKind == KIND_ALL_COMBO) {
			((ListComboDialog) dialog).getEditableCheckBox().setVisible(widgetKind == KIND_ALL_COMBO);
			((ListComboDialog) dialog).getSpellCheckCheckBox().setVisible(widgetKind == KIND_ALL_COMBO);
			((ListComboDialog) dialog).getMultiSelectCheckBox().setVisible(widgetKind == KIND_ALL_LIST);
			((ListComboDialog) dialog).getDefaultSelectionPanel().setVisible(false);
		} else if (widgetKind == KIND_ALL_RADIO || widgetKind == KIND_RADIO_AND_CHECK) {
			((RadioCheckDialog) dialog).getExportLabel().setVisible(false);
			((RadioCheckDialog) dialog).getExportField().setVisible(false);
			((RadioCheckDialog) dialog).getDefaultOnCheckBox().setVisible(false);
			((RadioCheckDialog) dialog).getShapeLabel().setVisible(widgetKind == KIND_ALL_RADIO);
			((RadioCheckDialog) dialog).getCircleShapeRadio().setVisible(widgetKind == KIND_ALL_RADIO);
			((RadioCheckDialog) dialog).getSquareShapeRadio().setVisible(widgetKind == KIND_ALL_RADIO);
			((RadioCheckDialog) dialog).getCircleShapeRadio().setSelected(false);
		}
		// The secondary panel and label are hidden for every kind.
		dialog.getSecondaryPanel().setVisible(false);
		dialog.getSecondaryLabel().setVisible(false);

		// refreshControls runs only after all visibility and tab changes are done.
		refreshControls();
	}

	/**
	 * After the base step, the helper for the current kind fills that kind's own combos and
	 * fields. Kinds with no branch here, such as list, combo and text-with-combo selections, get
	 * only the base step.
	 */
	@Override
	protected void beforeApply() {
		super.beforeApply();
		if (widgetKind == KIND_ALL_TEXT) {
			TextFieldHelper.fillAlignmentCombo(((TextFieldDialog) dialog).getAlignmentCombo());
		} else if (widgetKind == KIND_ALL_RADIO || widgetKind == KIND_RADIO_AND_CHECK) {
			RadioCheckHelper.fillCaptionCombo(((RadioCheckDialog) dialog).getCaptionCombo());
		} else if (widgetKind == KIND_ALL_PUSH) {
			PushButtonHelper.fillControls(((PushButtonDialog) dialog).getLayoutCombo(), ((PushButtonDialog) dialog).getBehaviorCombo(), ((PushButtonDialog) dialog).getLabelField());
		} else if (widgetKind == KIND_ALL_SIGNATURE) {
			SignatureHelper.fillLockActionCombo(((SignatureDialog) dialog).getLockActionCombo());
		}
	}

	@Override
	protected void afterApply() {
		// Only signature selections need this step: the lock field list is filled through
		// SignatureHelper from the viewer.
		super.afterApply();
		if (widgetKind == KIND_ALL_SIGNATURE) {
			SignatureHelper.fillFieldList(viewer, ((SignatureDialog) dialog).getLockFieldList());
		}
	}

	/**
	 * Registers this object on the controls it handles itself, then lets the base class register
	 * the rest.
	 */
	@Override
	protected void registerListeners() {
		// This object listens to the inner and text color buttons. onValueChanged turns their
		// events into the matching changed flags.
		dialog.getInnerColorButton().addColorListener(this);
		dialog.getTextColorButton().addColorListener(this);
		((JSpinner.NumberEditor) dialog.getBorderWidthSpinner().getEditor()).getTextField().addFocusListener(this);

		// The text-field checkboxes get both item and action listeners. itemStateChanged passes
		// their item events to TextFieldHelper.
		if (widgetKind == KIND_ALL_TEXT) {
			((TextFieldDialog) dialog).getMultilineCheckBox().addItemListener(this);
			((TextFieldDialog) dialog).getPasswordCheckBox().addItemListener(this);
			((TextFieldDialog) dialog).getRichTextCheckBox().addItemListener(this);
			((TextFieldDialog) dialog).getCombCheckBox().addItemListener(this);
			((TextFieldDialog) dialog).getSpellCheckCheckBox().addItemListener(this);
			((TextFieldDialog) dialog).getScrollCheckBox().addItemListener(this);
			((TextFieldDialog) dialog).getLimitCharsCheckBox().addItemListener(this);

			((TextFieldDialog) dialog).getMultilineCheckBox().addActionListener(this);
			((TextFieldDialog) dialog).getPasswordCheckBox().addActionListener(this);
			((TextFieldDialog) dialog).getRichTextCheckBox().addActionListener(this);
			((TextFieldDialog) dialog).getCombCheckBox().addActionListener(this);
			((TextFieldDialog) dialog).getSpellCheckCheckBox().addActionListener(this);
			((TextFieldDialog) dialog).getScrollCheckBox().addActionListener(this);
			((TextFieldDialog) dialog).getLimitCharsCheckBox().addActionListener(this);
		}
		// List and combo checkboxes are wired the same way. The spell check checkbox gets only an
		// action listener, while the others also get item listeners.
		if (widgetKind == KIND_LIST_AND_COMBO || widgetKind == KIND_ALL_LIST || widgetKind == KIND_ALL_COMBO) {
			((ListComboDialog) dialog).getCommitImmediatelyCheckBox().addItemListener(this);
			((ListComboDialog) dialog).getMultiSelectCheckBox().addItemListener(this);
			((ListComboDialog) dialog).getSortCheckBox().addItemListener(this);
			((ListComboDialog) dialog).getEditableCheckBox().addItemListener(this);

			((ListComboDialog) dialog).getCommitImmediatelyCheckBox().addActionListener(this);
			((ListComboDialog) dialog).getMultiSelectCheckBox().addActionListener(this);
			((ListComboDialog) dialog).getSortCheckBox().addActionListener(this);
			((ListComboDialog) dialog).getEditableCheckBox().addActionListener(this);
			((ListComboDialog) dialog).getSpellCheckCheckBox().addActionListener(this);
			// Both keystroke-script radios share the "ChangeScript" command, which actionPerformed
			// routes to ListComboHelper.updateScriptControls.
			if (widgetKind == KIND_ALL_LIST) {
				((ListComboDialog) dialog).getNoKeystrokeScriptRadio().addActionListener(this);
				((ListComboDialog) dialog).getNoKeystrokeScriptRadio().setActionCommand("ChangeScript"); //$NON-NLS-1$
				((ListComboDialog) dialog).getCustomKeystrokeScriptRadio().addActionListener(this);
				((ListComboDialog) dialog).getCustomKeystrokeScriptRadio().setActionCommand("ChangeScript"); //$NON-NLS-1$
			}
		}

		// The signature radios share "ChangeScriptAction", and the lock action combo uses
		// "ChangeReadOnlySet". The lock field list reports to valueChanged.
		if (widgetKind == KIND_ALL_SIGNATURE) {
			((SignatureDialog) dialog).getNothingRadio().addActionListener(this);
			((SignatureDialog) dialog).getNothingRadio().setActionCommand("ChangeScriptAction"); //$NON-NLS-1$
			((SignatureDialog) dialog).getRunScriptRadio().addActionListener(this);
			((SignatureDialog) dialog).getRunScriptRadio().setActionCommand("ChangeScriptAction"); //$NON-NLS-1$
			((SignatureDialog) dialog).getLockFieldsRadio().addActionListener(this);
			((SignatureDialog) dialog).getLockFieldsRadio().setActionCommand("ChangeScriptAction"); //$NON-NLS-1$
			((SignatureDialog) dialog).getLockActionCombo().addActionListener(this);
			((SignatureDialog) dialog).getLockActionCombo().setActionCommand("ChangeReadOnlySet"); //$NON-NLS-1$
			((SignatureDialog) dialog).getLockFieldList().addListSelectionListener(this);
		}

		// The base registration runs after the kind-specific ones.
		super.registerListeners();
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		// Font combo and locked checkbox events reach the base handler only when a viewer is set.
		// showForWidgets sets one and showForTool does not. These events never reach the kind
		// helpers.
		if (e.getSource() == dialog.getFontCombo() || e.getSource() == dialog.getLockedCheckBox()) {
			if (viewer != null) {
				super.itemStateChanged(e);
			}
			return;
		}

		// Every other item event goes to the helper of the current kind. Kinds without a helper
		// ignore it.
		if (widgetKind == KIND_ALL_TEXT) {
			TextFieldHelper.handleItemChange(e, (TextFieldDialog) dialog);
		}
		if (widgetKind == KIND_ALL_LIST || widgetKind == KIND_ALL_COMBO || widgetKind == KIND_LIST_AND_COMBO) {
			ListComboHelper.handleItemChange(e, (ListComboDialog) dialog);
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// A change to the lock field list sets lockedFieldsChanged, which collectChanges requires
		// before it writes LockFields. Events from other lists go to the base class.
		if (widgetKind == KIND_ALL_SIGNATURE && e.getSource() == ((SignatureDialog) dialog).getLockFieldList()) {
			lockedFieldsChanged = true;
		} else {
			super.valueChanged(e);
		}
	}

	/**
	 * Set only when the user picks a color on that button. collectChanges and
	 * ToolDefaults.hasChanges compare a color only while its flag is set, so an untouched color
	 * button is never written back.
	 */
	private boolean outerColorChanged = false;
	private boolean innerColorChanged = false;
	private boolean textColorChanged = false;
	/**
	 * Set by valueChanged for the lock field list, and reset to false at the end of loading
	 * signature widgets.
	 */
	private boolean lockedFieldsChanged = false;

	@Override
	public void onValueChanged(ColorChooserButton s) {
		// Only a change on the outer color button is also passed to the base handler.
		if (s == dialog.getOuterColorButton()) {
			outerColorChanged = true;
			super.onValueChanged(s);
		} else if (s == dialog.getInnerColorButton()) {
			innerColorChanged = true;
		} else if (s == dialog.getTextColorButton()) {
			textColorChanged = true;
		}
	}

	@Override
	public void focusGained(FocusEvent e) {
		// If ColorUtil.isEmpty accepts the border width editor's text, it is replaced by "0" as
		// soon as the editor gains focus.
		if (ColorUtil.isEmpty(((JSpinner.NumberEditor) dialog.getBorderWidthSpinner().getEditor()).getTextField().getText())) {
			((JSpinner.NumberEditor) dialog.getBorderWidthSpinner().getEditor()).getTextField().setText("0"); //$NON-NLS-1$
		}
	}

	@Override
	public void focusLost(FocusEvent e) {
	}

	@Override
	protected void loadWidgets() {
		// Widget mode compares the selection. Tool mode, where widgets is null, loads the tool's
		// stored defaults.
		if (widgets != null) {
			loadWidgetProperties();
		} else {
			loadToolDefaults();
		}
	}

	/**
	 * Seeds every control from the first widget and its field, then compares each later widget.
	 * Each *Same flag starts true, is cleared at the first difference and is never set back. A
	 * cleared flag ends as a mixed marker: no selection, blank or mixedResultsText text, or
	 * setMixed. Widget-level properties are compared for every widget, and field-level ones once
	 * per distinct field.
	 */
	private void loadWidgetProperties() {
		boolean outerColorSame = true, borderStyleSame = true, sameBorderWidth = true, innerColorSame = true, fontSame = true;
		boolean fontSizeSame = true, textColorSame = true, orientationSame = true, textAlignSame = true;
		boolean maxLengthSame = true, defaultValueSame = true, radioCaptionSame = true, radioShapeSame = true;
		// Holds the first field's format category, and becomes null once a later field's category
		// differs.
		String formatSame;
		formatSame = getFormatCategory(getFirstField());
		// Hold the 0, 1, 2 or -1 codes returned by syncRangeValidation and syncCalculateScript.
		int rangeSame, calcSame;
		// For these three strings, null means no script and mixedResultsText means differing
		// scripts. "" means some fields have one and some do not. For scriptSame and
		// validateScript, "" also stops further comparison.
		String validateScript = null;
		String scriptSame = null;
		String readOnlySame = null;

		// Snapshots are kept only when the first field has a real format category. The first field
		// is parsed with firstTime true, so it seeds the format controls.
		if (formatSame != null && formatSame != FORMAT_NONE) {
			formatSnapshots = new Vector<WidgetPropertiesDialog.FormatSnapshot>(widgets.size());
			loadFormatState(getFirstField(), true);
		}
		// The first calls, with firstTime true and a start code of 0, seed the validation and
		// calculation controls and return that field's own code.
		rangeSame = syncRangeValidation(getFirstField(), true, 0);
		calcSame = syncCalculateScript(getFirstField(), true, 0);
		// For list selections, the first keystroke script of the first field, when it is a
		// JavaScriptAction, becomes the value later fields are compared against.
		if (widgetKind == KIND_ALL_LIST && getFirstField().getActions() != null
				&& getFirstField().getActions().getKeystrokeActions() != null
				&& getFirstField().getActions().getKeystrokeActions().size() > 0
				&& getFirstField().getActions().getKeystrokeActions().get(0) instanceof JavaScriptAction) {
			try {
				scriptSame = ((JavaScriptAction) getFirstField().getActions().getKeystrokeActions().get(0)).getScript();
			} catch (Exception e) {
				AppLog.logError(e, viewer.getDocument().getPDFSource().getName());
			}
		}
		// For signatures, the starting values are the lock action, the locked field names and the
		// first format script. syncLockedFields is called only when the first field locks at least
		// one field.
		if (widgetKind == KIND_ALL_SIGNATURE) {
			readOnlySame = ((SignatureField) getFirstField()).getLockAction();
			if (((SignatureField) getFirstField()).getLockFields().size() != 0) {
				syncLockedFields(getFirstField(), true);
			}
			if (getFirstField().getActions() != null && getFirstField().getActions().getFormatActions() != null
					&& getFirstField().getActions().getFormatActions().size() > 0
					&& getFirstField().getActions().getFormatActions().get(0) instanceof JavaScriptAction) {
				try {
					validateScript = ((JavaScriptAction) getFirstField().getActions().getFormatActions().get(0)).getScript();
				} catch (Exception e) {
					AppLog.logError(e, viewer.getDocument().getPDFSource().getName());
				}
			}
		}

		// The three common checkboxes start from the first widget, and each later mismatch sets
		// them mixed.
		dialog.getReadOnlyCheckBox().setSelected(getFirstWidget().getField().isReadOnly());
		dialog.getRequiredCheckBox().setSelected(getFirstWidget().getField().isRequired());
		dialog.getLockedCheckBox().setSelected(getFirstWidget().isLocked());
		// Spell check and scroll show the negation of the field's do-not flags. Limit chars is on
		// only for a non-comb field with a non-zero max length. For example, a comb field with max
		// length 5 shows it off, and a plain field with max length 10 shows it on.
		if (widgetKind == KIND_ALL_TEXT) {
			((TextFieldDialog) dialog).getMultilineCheckBox().setSelected(((TextFieldWidget) getFirstField()).isMultiline());
			((TextFieldDialog) dialog).getPasswordCheckBox().setSelected(((TextFieldWidget) getFirstField()).isPassword());
			((TextFieldDialog) dialog).getRichTextCheckBox().setSelected(((TextFieldWidget) getFirstField()).isRichText());
			((TextFieldDialog) dialog).getCombCheckBox().setSelected(((TextFieldWidget) getFirstField()).isComb());
			((TextFieldDialog) dialog).getSpellCheckCheckBox().setSelected(!((TextFieldWidget) getFirstField()).isDoNotSpellCheck());
			((TextFieldDialog) dialog).getScrollCheckBox().setSelected(!((TextFieldWidget) getFirstField()).isDoNotScroll());
			((TextFieldDialog) dialog).getLimitCharsCheckBox()
					.setSelected(!((TextFieldWidget) getFirstField()).isComb() && ((TextFieldWidget) getFirstField()).getMaxLength() != 0);
		}
		// Choice fields seed their five flags the same way, with spell check again negated from
		// the do-not flag.
		if (widgetKind == KIND_LIST_AND_COMBO || widgetKind == KIND_ALL_LIST || widgetKind == KIND_ALL_COMBO) {
			((ListComboDialog) dialog).getCommitImmediatelyCheckBox().setSelected(((ChoiceField) getFirstField()).isCommitOnSelChange());
			((ListComboDialog) dialog).getMultiSelectCheckBox().setSelected(((ChoiceField) getFirstField()).isMultiSelect());
			((ListComboDialog) dialog).getEditableCheckBox().setSelected(((ChoiceField) getFirstField()).isEditable());
			((ListComboDialog) dialog).getSpellCheckCheckBox().setSelected(!((ChoiceField) getFirstField()).isDoNotSpellCheck());
			((ListComboDialog) dialog).getSortCheckBox().setSelected(((ChoiceField) getFirstField()).isSorted());
		}

		// a visible first widget leaves the visibility state as it is
		if (getFirstWidget().isHidden() || getFirstWidget().isNoView() && !getFirstWidget().isPrintable()) {
			// The hidden flag, or no-view without printable, counts as hidden. For example, noView
			// true with printable false is hidden, while noView true with printable true is no
			// view.
			visibilityState = STATE_HIDDEN;
		} else if (getFirstWidget().isNoView() && getFirstWidget().isPrintable()) {
			visibilityState = STATE_NO_VIEW;
		} else if (!getFirstWidget().isPrintable()) {
			// A widget shown on screen but not printable is classed as not printable.
			visibilityState = STATE_NOT_PRINTABLE;
		}

		// Fields already compared. Several widgets can share one field, so field-level checks run
		// only the first time a field is met. Example: for widgets [a1, a2, b1] where a1 and a2
		// share field A, A is seeded, a2 skips the field checks, and b1 runs them against A.
		Vector<FormField> baseFieldCounted = new Vector<FormField>();
		baseFieldCounted.add(getFirstField());
		// Starts at 1 because index 0 seeded the controls, so with one widget the loop body never
		// runs.
		for (int i = 1; i < widgets.size(); i++) {
			WidgetAnnotation widget = (WidgetAnnotation) widgets.get(i);
			if (outerColorSame) {
				outerColorSame = ColorUtil.isEqual(getFirstWidget().getBorderColor(), widget.getBorderColor());
			}
			if (borderStyleSame) {
				borderStyleSame = ColorUtil.isEqual(getFirstWidget().getBorderStyle(), widget.getBorderStyle());
			}
			if (sameBorderWidth) {
				sameBorderWidth = (getFirstWidget().getBorderWidth() == widget.getBorderWidth());
			}
			if (innerColorSame) {
				innerColorSame = ColorUtil.isEqual(getFirstWidget().getBackgroundColor(), widget.getBackgroundColor());
			}
			if (fontSame) {
				fontSame = ColorUtil.isEqual(getFirstWidget().getTextFormat().getFontName(), widget.getTextFormat().getFontName());
			}
			if (fontSizeSame) {
				fontSizeSame = (getFirstWidget().getTextFormat().getSize() == widget.getTextFormat().getSize());
			}
			if (textColorSame) {
				textColorSame = ColorUtil.isEqual(getFirstWidget().getDefaultAppearance().getFillColor(), widget.getDefaultAppearance().getFillColor());
			}
			// Read-only and required are field flags, but they are compared for every widget
			// against the checkbox's current state.
			if (dialog.getReadOnlyCheckBox().isSelected() != widget.getField().isReadOnly()) {
				dialog.getReadOnlyCheckBox().setMixed(true);
			}
			if (dialog.getRequiredCheckBox().isSelected() != widget.getField().isRequired()) {
				dialog.getRequiredCheckBox().setMixed(true);
			}
			// The locked checkbox is compared only until it turns mixed.
			if (!dialog.getLockedCheckBox().isMixed() && dialog.getLockedCheckBox().isSelected() != widget.isLocked()) {
				dialog.getLockedCheckBox().setMixed(true);
			}
			if (orientationSame) {
				// A widget on a different page from the first disables the orientation combo, and
				// collectChanges then skips orientation. On the same page, rotations are compared.
				if (!Objects.equals(widgetPageIndices.get(0), widgetPageIndices.get(i))) {
					orientationSame = false;
					dialog.getOrientationCombo().setEnabled(false);
				} else {
					orientationSame = getFirstWidget().getRotation() == widget.getRotation();
				}
			}
			String currentVSame;
			// Uses the same classification as for the first widget, with visible as the remaining
			// case.
			if (widget.isHidden() || widget.isNoView() && !widget.isPrintable()) {
				currentVSame = STATE_HIDDEN;
			} else if (widget.isNoView() && widget.isPrintable()) {
				currentVSame = STATE_NO_VIEW;
			} else if (!widget.isPrintable()) {
				currentVSame = STATE_NOT_PRINTABLE;
			} else {
				currentVSame = STATE_VISIBLE;
			}
			// Any mismatch sets visibilityState to null, the mixed marker. After that every
			// widget's state differs from null, so it stays null.
			if (!ColorUtil.isEqual(currentVSame, visibilityState)) {
				visibilityState = null;
			}

			if (widgetKind == KIND_ALL_TEXT) {
				if (textAlignSame) {
					// Alignment is a widget property and is compared for every widget.
					textAlignSame = (getFirstWidget().getAlignment() == widget.getAlignment());
				}
				// The text field's own properties are compared only for fields not met before.
				if (!baseFieldCounted.contains(widget.getField())) {
					if (defaultValueSame) {
						defaultValueSame = ColorUtil.isEqual(((FormField2) getFirstWidget().getField()).getDefaultValue(),
								((FormField2) widget.getField()).getDefaultValue());
					}
					if (!((TextFieldDialog) dialog).getMultilineCheckBox().isMixed()
							&& ((TextFieldDialog) dialog).getMultilineCheckBox().isSelected() != ((TextFieldWidget) widget.getField())
									.isMultiline()) {
						((TextFieldDialog) dialog).getMultilineCheckBox().setMixed(true);
						// After a checkbox is marked mixed, a synthetic ItemEvent for it goes to
						// the same TextFieldHelper handler the item listener uses, so the helper
						// sees the change as it sees a listener event.
						TextFieldHelper.handleItemChange(new ItemEvent(((TextFieldDialog) dialog).getMultilineCheckBox(), 0, 0, 0),
								(TextFieldDialog) dialog);
					}
					if (!((TextFieldDialog) dialog).getPasswordCheckBox().isMixed()
							&& ((TextFieldDialog) dialog).getPasswordCheckBox().isSelected() != ((TextFieldWidget) widget.getField())
									.isPassword()) {
						((TextFieldDialog) dialog).getPasswordCheckBox().setMixed(true);
						TextFieldHelper.handleItemChange(new ItemEvent(((TextFieldDialog) dialog).getPasswordCheckBox(), 0, 0, 0),
								(TextFieldDialog) dialog);
					}
					if (!((TextFieldDialog) dialog).getRichTextCheckBox().isMixed()
							&& ((TextFieldDialog) dialog).getRichTextCheckBox().isSelected() != ((TextFieldWidget) widget.getField())
									.isRichText()) {
						((TextFieldDialog) dialog).getRichTextCheckBox().setMixed(true);
						TextFieldHelper.handleItemChange(new ItemEvent(((TextFieldDialog) dialog).getRichTextCheckBox(), 0, 0, 0),
								(TextFieldDialog) dialog);
					}
					if (!((TextFieldDialog) dialog).getCombCheckBox().isMixed()
							&& ((TextFieldDialog) dialog).getCombCheckBox().isSelected() != ((TextFieldWidget) widget.getField())
									.isComb()) {
						((TextFieldDialog) dialog).getCombCheckBox().setMixed(true);
						TextFieldHelper.handleItemChange(new ItemEvent(((TextFieldDialog) dialog).getCombCheckBox(), 0, 0, 0),
								(TextFieldDialog) dialog);
					}
					if (!((TextFieldDialog) dialog).getScrollCheckBox().isMixed() && ((TextFieldDialog) dialog).getScrollCheckBox()
							.isSelected() != !((TextFieldWidget) widget.getField()).isDoNotScroll()) {
						((TextFieldDialog) dialog).getScrollCheckBox().setMixed(true);
						TextFieldHelper.handleItemChange(new ItemEvent(((TextFieldDialog) dialog).getScrollCheckBox(), 0, 0, 0),
								(TextFieldDialog) dialog);
					}
					if (!((TextFieldDialog) dialog).getSpellCheckCheckBox().isMixed()
							&& ((TextFieldDialog) dialog).getSpellCheckCheckBox().isSelected() != !((TextFieldWidget) widget
									.getField()).isDoNotSpellCheck()) {
						((TextFieldDialog) dialog).getSpellCheckCheckBox().setMixed(true);
						TextFieldHelper.handleItemChange(new ItemEvent(((TextFieldDialog) dialog).getSpellCheckCheckBox(), 0, 0, 0),
								(TextFieldDialog) dialog);
					}
					// Limit chars uses the same derivation as the first field: not comb and a
					// non-zero max length.
					if (!((TextFieldDialog) dialog).getLimitCharsCheckBox().isMixed()
							&& ((TextFieldDialog) dialog).getLimitCharsCheckBox().isSelected() != ((!((TextFieldWidget) widget
									.getField()).isComb() && ((TextFieldWidget) widget.getField()).getMaxLength() != 0))) {
						((TextFieldDialog) dialog).getLimitCharsCheckBox().setMixed(true);
						TextFieldHelper.handleItemChange(new ItemEvent(((TextFieldDialog) dialog).getLimitCharsCheckBox(), 0, 0, 0),
								(TextFieldDialog) dialog);
					}
					// The max length is compared only for fields not met before.
					if (maxLengthSame) {
						maxLengthSame = ((TextFieldWidget) getFirstWidget().getField()).getMaxLength() == ((TextFieldWidget) widget.getField())
								.getMaxLength();
					}
				}
			}
			if (widgetKind == KIND_ALL_RADIO || widgetKind == KIND_RADIO_AND_CHECK) {
				if (radioCaptionSame) {
					// Captions are compared for both radio and check widgets. The shape is
					// compared only when all widgets are radio buttons, because only
					// RadioButtonWidget is cast for getBorderShape.
					radioCaptionSame = ColorUtil.isEqual((getFirstWidget()).getCaption(), (widget)
							.getCaption());
				}
				if (radioShapeSame && widgetKind == KIND_ALL_RADIO) {
					radioShapeSame = ((RadioButtonWidget) getFirstWidget()).getBorderShape() == ((RadioButtonWidget) widget).getBorderShape();
				}
			}
			// Choice flags are compared once per distinct field. The helper replay for
			// commit-immediately runs only for all-list selections.
			if (!baseFieldCounted.contains(widget.getField())
					&& (widgetKind == KIND_LIST_AND_COMBO || widgetKind == KIND_ALL_LIST || widgetKind == KIND_ALL_COMBO)) {
				if (!((ListComboDialog) dialog).getCommitImmediatelyCheckBox().isMixed()
						&& ((ListComboDialog) dialog).getCommitImmediatelyCheckBox().isSelected() != ((ChoiceField) widget.getField())
								.isCommitOnSelChange()) {
					((ListComboDialog) dialog).getCommitImmediatelyCheckBox().setMixed(true);
					if (widgetKind == KIND_ALL_LIST) {
						ListComboHelper.handleItemChange(new ItemEvent(((ListComboDialog) dialog).getCommitImmediatelyCheckBox(), 0, 0, 0),
								(ListComboDialog) dialog);
					}
				}
				// Multi-select is compared only for all-list selections.
				if (widgetKind == KIND_ALL_LIST
						&& !((ListComboDialog) dialog).getMultiSelectCheckBox().isMixed()
						&& ((ListComboDialog) dialog).getMultiSelectCheckBox().isSelected() != ((ChoiceField) widget.getField())
								.isMultiSelect()) {
					((ListComboDialog) dialog).getMultiSelectCheckBox().setMixed(true);
					if (widgetKind == KIND_ALL_LIST) {
						ListComboHelper.handleItemChange(new ItemEvent(((ListComboDialog) dialog).getMultiSelectCheckBox(), 0, 0, 0),
								(ListComboDialog) dialog);
					}
				}
				// Editable and spell check are compared only for all-combo selections.
				if (widgetKind == KIND_ALL_COMBO
						&& !((ListComboDialog) dialog).getEditableCheckBox().isMixed()
						&& ((ListComboDialog) dialog).getEditableCheckBox().isSelected() != ((ChoiceField) widget.getField())
								.isEditable()) {
					((ListComboDialog) dialog).getEditableCheckBox().setMixed(true);
				}
				if (widgetKind == KIND_ALL_COMBO
						&& !((ListComboDialog) dialog).getSpellCheckCheckBox().isMixed()
						&& ((ListComboDialog) dialog).getSpellCheckCheckBox().isSelected() != !((ChoiceField) widget.getField())
								.isDoNotSpellCheck()) {
					((ListComboDialog) dialog).getSpellCheckCheckBox().setMixed(true);
				}
				if (!((ListComboDialog) dialog).getSortCheckBox().isMixed()
						&& ((ListComboDialog) dialog).getSortCheckBox().isSelected() != ((ChoiceField) widget.getField())
								.isSorted()) {
					((ListComboDialog) dialog).getSortCheckBox().setMixed(true);
				}
			}
			// For text and combo kinds, the format category, validation and calculation are
			// compared once per distinct field.
			if (!baseFieldCounted.contains(widget.getField()) && (widgetKind == KIND_ALL_TEXT
					|| widgetKind == KIND_ALL_COMBO || widgetKind == KIND_TEXT_AND_COMBO)) {
				if (!baseFieldCounted.contains(widget.getField()) && formatSame != null) {
					// A differing category sets formatSame to null. It then stays null, because
					// this comparison is skipped from then on.
					formatSame = ColorUtil.isEqual(formatSame,
							getFormatCategory((FormField) widget.getField()))
							? formatSame
							: null;
					// A snapshot is added for each new field only while all categories still
					// agree.
					if (formatSame != null && formatSame != FORMAT_NONE) {
						loadFormatState((FormField) widget.getField(), false);
					}
				}
				// -1 is final, so a mixed code is never recomputed.
				if (rangeSame != -1) {
					rangeSame = syncRangeValidation((FormField) widget.getField(), false,
							rangeSame);
				}
				if (calcSame != -1) {
					calcSame = syncCalculateScript((FormField) widget.getField(), false,
							calcSame);
				}
			}
			// Example: a first list script "s1" and a second field with no keystroke script give
			// "". Scripts "s1" and "s2" give mixedResultsText.
			if (!baseFieldCounted.contains(widget.getField()) && widgetKind == KIND_ALL_LIST
					&& !ColorUtil.isEqual(scriptSame, "")) { //$NON-NLS-1$
				String script2 = null;
				if (widgetKind == KIND_ALL_LIST && widget.getField().getActions() != null
						&& widget.getField().getActions().getKeystrokeActions() != null
						&& widget.getField().getActions().getKeystrokeActions().size() > 0
						&& widget.getField().getActions().getKeystrokeActions().get(0) instanceof JavaScriptAction) {
					try {
						script2 = ((JavaScriptAction) widget.getField().getActions()
								.getKeystrokeActions().get(0)).getScript();
					} catch (Exception e) {
						AppLog.logError(e, viewer.getDocument().getPDFSource().getName());
					}
				}
				if (!ColorUtil.isEqual(scriptSame, script2)) {
					if (scriptSame == null || script2 == null) {
						scriptSame = ""; //$NON-NLS-1$
					} else {
						scriptSame = mixedResultsText;
					}
				}
			}
			if (!baseFieldCounted.contains(widget.getField()) && widgetKind == KIND_ALL_SIGNATURE) {
				// Signature format scripts follow the same rule as list keystroke scripts.
				if (!ColorUtil.isEqual(validateScript, "")) { //$NON-NLS-1$
					String script2 = null;
					if (widgetKind == KIND_ALL_SIGNATURE && widget.getField().getActions() != null
							&& widget.getField().getActions().getFormatActions() != null
							&& widget.getField().getActions().getFormatActions().size() > 0
							&& widget.getField().getActions().getFormatActions().get(0) instanceof JavaScriptAction) {
						try {
							script2 = ((JavaScriptAction) widget.getField()
									.getActions().getFormatActions().get(0)).getScript();
						} catch (Exception e) {
							AppLog.logError(e, viewer.getDocument().getPDFSource().getName());
						}
					}
					if (!ColorUtil.isEqual(validateScript, script2)) {
						if (validateScript == null || script2 == null) {
							validateScript = ""; //$NON-NLS-1$
						} else {
							validateScript = mixedResultsText;
						}
					}
				}
				// Differing lock actions give "" when either side is null and mixedResultsText
				// otherwise. Unlike the scripts, this comparison keeps running after "".
				if (!ColorUtil.isEqual(readOnlySame, ((SignatureField) widget.getField()).getLockAction())) {
					if (readOnlySame == null || ((SignatureField) widget.getField()).getLockAction() == null) {
						readOnlySame = ""; //$NON-NLS-1$
					} else {
						readOnlySame = mixedResultsText;
					}
				}
				// Keeps the lock list selection only when this field locks exactly the selected
				// names.
				syncLockedFields((FormField) widget.getField(), false);
			}
			// The field is recorded only after all checks, so the field-level branches above still
			// treated it as new.
			if (!baseFieldCounted.contains(widget.getField())) {
				baseFieldCounted.add((FormField) widget.getField());
			}
			// nothing left to compare once every property is already mixed
			if (!outerColorSame && !borderStyleSame && !sameBorderWidth && !innerColorSame && !fontSame && !fontSizeSame
					&& !textColorSame && !orientationSame && dialog.getReadOnlyCheckBox().isMixed() && dialog.getRequiredCheckBox().isMixed()
					&& dialog.getLockedCheckBox().isMixed() && visibilityState == null
					&& (widgetKind != KIND_ALL_TEXT || !textAlignSame && !defaultValueSame && !maxLengthSame
							&& ((TextFieldDialog) dialog).getMultilineCheckBox().isMixed()
							&& ((TextFieldDialog) dialog).getPasswordCheckBox().isMixed()
							&& ((TextFieldDialog) dialog).getRichTextCheckBox().isMixed()
							&& ((TextFieldDialog) dialog).getCombCheckBox().isMixed()
							&& ((TextFieldDialog) dialog).getScrollCheckBox().isMixed()
							&& ((TextFieldDialog) dialog).getSpellCheckCheckBox().isMixed()
							&& ((TextFieldDialog) dialog).getLimitCharsCheckBox().isMixed())
					&& ((widgetKind != KIND_ALL_RADIO && widgetKind != KIND_RADIO_AND_CHECK) || !radioCaptionSame)
					&& (widgetKind != KIND_ALL_RADIO || !radioShapeSame)
					&& (widgetKind != KIND_LIST_AND_COMBO && widgetKind != KIND_ALL_LIST
							&& widgetKind != KIND_ALL_COMBO
							|| ((ListComboDialog) dialog).getCommitImmediatelyCheckBox().isMixed()
									&& ((ListComboDialog) dialog).getSortCheckBox().isMixed())
					&& (widgetKind != KIND_ALL_LIST || ((ListComboDialog) dialog).getMultiSelectCheckBox().isMixed())
					&& (widgetKind != KIND_ALL_COMBO || ((ListComboDialog) dialog).getEditableCheckBox()
							.isMixed()
							&& ((ListComboDialog) dialog).getSpellCheckCheckBox().isMixed())
					&& (widgetKind != KIND_ALL_TEXT && widgetKind != KIND_ALL_COMBO
							&& widgetKind != KIND_TEXT_AND_COMBO
							|| formatSame == null && rangeSame == -1 && calcSame == -1)
					&& (widgetKind != KIND_ALL_LIST || ColorUtil.isEqual(scriptSame, ""))) //$NON-NLS-1$
				break;
		}

		// The kind controls are enabled only while the locked checkbox's state is 0.
		updateKindControls(getDialog().getLockedCheckBox().getState() == 0);

		// From here each common value is shown, and each cleared flag leaves a mixed marker
		// instead.
		if (outerColorSame) {
			getDialog().getOuterColorButton().setColor(getFirstWidget().getBorderColor());
		} else {
			dialog.getOuterColorButton().setMixed(true);
		}
		if (borderStyleSame) {
			getDialog().getBorderStyleCombo().setSelectedItem(getFirstWidget().getBorderStyle());
		} else {
			dialog.getBorderStyleCombo().setSelectedItem(null);
		}
		if (sameBorderWidth) {
			getDialog().getBorderWidthSpinner().setValue(getFirstWidget().getBorderWidth());
		} else {
			// Mixed widths show value 0 with blank editor text. collectChanges skips the width
			// while ColorUtil.isEmpty accepts that text.
			dialog.getBorderWidthSpinner().setValue(0.0d);
			((JSpinner.NumberEditor) dialog.getBorderWidthSpinner().getEditor()).getTextField().setText(" "); //$NON-NLS-1$
		}
		if (innerColorSame) {
			getDialog().getInnerColorButton().setColor(getFirstWidget().getBackgroundColor());
		} else {
			dialog.getInnerColorButton().setMixed(true);
		}
		// A mixed font leaves the font combo as it is.
		if (fontSame) {
			fontHelper.selectFont(getFirstWidget().getTextFormat());
		}
		if (textColorSame) {
			getDialog().getTextColorButton().setColor((Color) (getFirstWidget().getDefaultAppearance()).getFillColor());
		} else {
			dialog.getTextColorButton().setMixed(true);
		}
		// Auto is chosen when the default appearance size is 0. Otherwise the number shown comes
		// from the text format's size, formatted for the default locale.
		if (fontSizeSame) {
			if (getFirstWidget().getDefaultAppearance().getFontSize() == 0) {
				getDialog().getFontSizeCombo().setSelectedItem("Auto"); //$NON-NLS-1$
			} else {
				getDialog().getFontSizeCombo().setSelectedItem(DecimalFormat.getNumberInstance().format(getFirstWidget().getTextFormat().getSize()));
			}
		} else {
			dialog.getFontSizeCombo().setSelectedItem(null);
		}
		if (orientationSame) {
			// Rotation is shown relative to orientationOffset. Example: rotation 90 with offset
			// 270 gives (90 - 270 + 360) % 360 = 180, and collectChanges maps 180 back to (180 +
			// 270) % 360 = 90.
			getDialog().getOrientationCombo().setSelectedItem(
					ColorUtil.asString((getFirstWidget().getRotation() - orientationOffset + 360) % 360));
		} else if (getDialog().getOrientationCombo().isEnabled()) {
			// A combo disabled for a multi-page selection keeps its current item.
			getDialog().getOrientationCombo().setSelectedItem(null);
		}
		// A null state leaves the visibility combo without a selection, which collectChanges reads
		// as no change.
		getDialog().getVisibilityCombo().setSelectedItem(visibilityState);
		if (widgetKind == KIND_ALL_TEXT) {
			if (textAlignSame) {
				// Alignment 1 selects Center and 2 selects Right. Alignment 0 leaves the combo's
				// current item.
				if (getFirstWidget().getAlignment() == 1) {
					((TextFieldDialog) dialog).getAlignmentCombo().setSelectedItem(Messages.getString("Center")); //$NON-NLS-1$
				} else if (getFirstWidget().getAlignment() == 2) {
					((TextFieldDialog) dialog).getAlignmentCombo().setSelectedItem(Localizer.AnnotationStrings.getString("Right")); //$NON-NLS-1$
				}
			} else {
				((TextFieldDialog) dialog).getAlignmentCombo().setSelectedItem(null);
			}
			// Mixed default values show mixedResultsText, which collectChanges treats as
			// unchanged.
			if (defaultValueSame) {
				((TextFieldDialog) dialog).getDefaultValueField().setText(((FormField2) getFirstField()).getDefaultValue());
			} else {
				((TextFieldDialog) dialog).getDefaultValueField().setText(mixedResultsText);
			}
			// The comb spinner gets the common max length only when the comb checkbox state is 1.
			// Otherwise the spinner is disabled, and collectChanges then reads the other spinner
			// or falls back to 0.
			if (((TextFieldDialog) dialog).getCombCheckBox().getState() == 1) {
				if (maxLengthSame) {
					((TextFieldDialog) dialog).getCombCharsSpinner()
							.setValue(((TextFieldWidget) getFirstField()).getMaxLength());
				} else {
					((TextFieldDialog) dialog).getCombCharsSpinner().setValue(null);
				}
			} else {
				((TextFieldDialog) dialog).getCombCharsSpinner().setEnabled(false);
			}
			// The max chars spinner follows the same rule with the limit chars checkbox.
			if (((TextFieldDialog) dialog).getLimitCharsCheckBox().getState() == 1) {
				if (maxLengthSame) {
					((TextFieldDialog) dialog).getMaxCharsSpinner()
							.setValue(((TextFieldWidget) getFirstField()).getMaxLength());
				} else {
					((TextFieldDialog) dialog).getMaxCharsSpinner().setValue(null);
				}
			} else {
				((TextFieldDialog) dialog).getMaxCharsSpinner().setEnabled(false);
			}
		}
		if (widgetKind == KIND_ALL_RADIO || widgetKind == KIND_RADIO_AND_CHECK) {
			if (radioCaptionSame) {
				((RadioCheckDialog) dialog).getCaptionCombo().setSelectedItem(
						(getFirstWidget()).getCaption());
			} else {
				((RadioCheckDialog) dialog).getCaptionCombo().setSelectedItem(null);
			}
			// Shape code 0 selects circle and 1 selects square. Any other code leaves both radios
			// cleared.
			if (radioShapeSame && widgetKind == KIND_ALL_RADIO) {
				((RadioCheckDialog) dialog).getCircleShapeRadio()
						.setSelected(((RadioButtonWidget) getFirstWidget()).getBorderShape() == 0);
				((RadioCheckDialog) dialog).getSquareShapeRadio()
						.setSelected(((RadioButtonWidget) getFirstWidget()).getBorderShape() == 1);
			}
			// The font combo is disabled when the shared font is one RadioCheckHelper reports as a
			// symbol font.
			if (fontSame && RadioCheckHelper.isSymbolFont(getFirstWidget().getTextFormat().getFontName())) {
				dialog.getFontCombo().setEnabled(false);
			}
		}
		if (widgetKind == KIND_ALL_TEXT || widgetKind == KIND_ALL_COMBO || widgetKind == KIND_TEXT_AND_COMBO) {
			// A null formatSame leaves the category combo without a selection, which makes
			// collectChanges skip format writes.
			dialog.getFormatCategoryCombo().setSelectedItem(formatSame);
			// doClick fires the radio's listeners as a user click would. Code -1 clicks nothing
			// and instead clears the range fields and the validation script.
			if (rangeSame == 0) {
				getDialog().getNoValidationRadio().doClick();
			} else if (rangeSame == 1) {
				getDialog().getRangeValidationRadio().doClick();
			} else if (rangeSame == 2) {
				getDialog().getCustomValidationRadio().doClick();
			} else {
				getDialog().getRangeMinField().setValue(null);
				getDialog().getRangeMaxField().setValue(null);
				getDialog().getValidationScriptField().setText(""); //$NON-NLS-1$
			}
			// Calculation codes are shown the same way. Code -1 resets the operation to index 0,
			// clears the field selection and script, and sets simplified notation to state 0.
			if (calcSame == 0) {
				getDialog().getNoCalculationRadio().doClick();
			} else if (calcSame == 1) {
				getDialog().getSimpleCalculationRadio().doClick();
			} else if (calcSame == 2) {
				getDialog().getCustomCalculationRadio().doClick();
			} else {
				getDialog().getCalculationOperationCombo().setSelectedIndex(0);
				getDialog().getCalculationFieldList().clearSelection();
				getDialog().getCalculationScriptField().setText(""); //$NON-NLS-1$
				getDialog().getSimplifiedNotationCheckBox().setState(0);
			}
		}
		if (widgetKind == KIND_ALL_LIST) {
			// null selects no script. "" means mixed presence and clicks neither radio, so
			// collectChanges skips the keystroke write. Any other value, mixedResultsText
			// included, shows in the custom field.
			if (scriptSame == null) {
				((ListComboDialog) dialog).getNoKeystrokeScriptRadio().doClick();
			} else if (!ColorUtil.isEmpty(scriptSame)) {
				((ListComboDialog) dialog).getCustomKeystrokeScriptRadio().doClick();
				((ListComboDialog) dialog).getKeystrokeScriptField().setText(scriptSame);
			}
		}
		// Font size is disabled for signatures. lockedFieldsChanged is reset because the selection
		// made by syncLockedFields can reach valueChanged.
		if (widgetKind == KIND_ALL_SIGNATURE) {
			getDialog().getFontSizeCombo().setEnabled(false);
			lockedFieldsChanged = false;
			// A format script takes precedence over a lock action. With no script, a lock action
			// selects the lock radio, and a mixed action shows no combo item. With a script, the
			// run-script radio shows it. "" values click nothing.
			if (validateScript == null) {
				if (readOnlySame == null) {
					((SignatureDialog) dialog).getNothingRadio().doClick();
				} else if (!ColorUtil.isEmpty(readOnlySame)) {
					((SignatureDialog) dialog).getLockFieldsRadio().doClick();
					((SignatureDialog) dialog).getLockActionCombo()
							.setSelectedItem(readOnlySame == mixedResultsText ? null : readOnlySame);
				}
			} else if (!ColorUtil.isEmpty(validateScript)) {
				((SignatureDialog) dialog).getRunScriptRadio().doClick();
				((SignatureDialog) dialog).getScriptField().setText(validateScript);
			}
		}
	}

	@Override
	protected void updateKindControls(boolean enable) {
		// After the base step, the helper is chosen by the view's class rather than by widgetKind.
		super.updateKindControls(enable);

		if (dialog instanceof TextFieldDialog) {
			TextFieldHelper.setControlsEnabled(enable, (TextFieldDialog) dialog);
		} else if (dialog instanceof ListComboDialog) {
			ListComboHelper.setControlsEnabled(enable, (ListComboDialog) dialog);
		} else if (dialog instanceof RadioCheckDialog) {
			RadioCheckHelper.setControlsEnabled(enable, (RadioCheckDialog) dialog);
		} else if (dialog instanceof SignatureDialog) {
			SignatureHelper.setControlsEnabled(enable, (SignatureDialog) dialog);
		}
	}

	/**
	 * Classifies a text or combo field by the prefix of its first format script. For example, a
	 * script starting "AFDate_Format" gives FORMAT_DATE, and any unmatched script gives
	 * FORMAT_OTHER. Without a format script, a first keystroke script starting
	 * "AFSpecial_KeystrokeEx" gives FORMAT_SPECIAL and any other keystroke script gives
	 * FORMAT_OTHER. Other field types, and fields without actions or scripts, give FORMAT_NONE. A
	 * failed read is logged and falls through to the next check.
	 */
	private String getFormatCategory(FormField formField) {
		String format = FORMAT_NONE;
		if ((formField instanceof TextFieldWidget || formField instanceof ComboBoxField) && formField.getActions() != null) {
			if (formField.getActions().getFormatActions() != null && formField.getActions().getFormatActions().size() > 0
					&& formField.getActions().getFormatActions().get(0) instanceof JavaScriptAction) {
				try {
					String script = ((JavaScriptAction) formField.getActions().getFormatActions().get(0)).getScript();
					if (script.startsWith("AFPercent_Format")) { //$NON-NLS-1$
						return FORMAT_PERCENT;
					}
					if (script.startsWith("AFNumber_Format")) { //$NON-NLS-1$
						return FORMAT_NUMBER;
					}
					if (script.startsWith("AFDate_Format")) { //$NON-NLS-1$
						return FORMAT_DATE;
					}
					if (script.startsWith("AFTime_Format")) { //$NON-NLS-1$
						return FORMAT_TIME;
					}
					if (script.startsWith("AFSpecial_Format")) { //$NON-NLS-1$
						return FORMAT_SPECIAL;
					}
					return FORMAT_OTHER;
				} catch (Exception e) {
					AppLog.logError(e, viewer.getDocument().getPDFSource().getName());
				}
			}
			if (formField.getActions().getKeystrokeActions() != null && formField.getActions().getKeystrokeActions().size() > 0
					&& formField.getActions().getKeystrokeActions().get(0) instanceof JavaScriptAction) {
				try {
					String script = ((JavaScriptAction) formField.getActions().getKeystrokeActions().get(0)).getScript();
					if (script.startsWith("AFSpecial_KeystrokeEx")) { //$NON-NLS-1$
						return FORMAT_SPECIAL;
					}
					return FORMAT_OTHER;
				} catch (Exception e) {
					AppLog.logError(e, viewer.getDocument().getPDFSource().getName());
				}
			}
		}
		return format;
	}

	// returns 0 for no validation, 1 for a range, 2 for a custom script and -1 when mixed
	private int syncRangeValidation(FormField pdfField, boolean firstTime, int rangeSame) {
		// Other field types return -1 at once, even on the first call, so any such field in the
		// selection makes validation mixed.
		if (!(pdfField instanceof TextFieldWidget) && !(pdfField instanceof ComboBoxField)) {
			return -1;
		}
		if (pdfField.getActions() != null && pdfField.getActions().getValidateActions() != null && pdfField.getActions().getValidateActions().size() > 0
				&& pdfField.getActions().getValidateActions().get(0) instanceof JavaScriptAction) {
			try {
				String script = ((JavaScriptAction) pdfField.getActions().getValidateActions().get(0)).getScript();
				if (!ColorUtil.isEmpty(script) && script.startsWith("AFRange_Validate(")) { //$NON-NLS-1$
					if (firstTime) {
						getDialog().getRangeMinField().setValue(ColorUtil.toDouble(
								script.substring(script.indexOf(",") + 1, script.indexOf(",", script.indexOf(",") + 1)))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						getDialog().getRangeMaxField().setValue(ColorUtil.toDouble(
								script.substring(script.lastIndexOf(",") + 1, script.lastIndexOf(")")))); //$NON-NLS-1$ //$NON-NLS-2$
						rangeSame = 1;
					} else if (rangeSame == 1) {
						if (!ColorUtil.isEqual(getDialog().getRangeMinField().getValue(),
								ColorUtil.toDouble(script.substring(script.indexOf(",") + 1, //$NON-NLS-1$
										script.indexOf(",", script.indexOf(",") + 1))))) //$NON-NLS-1$ //$NON-NLS-2$
							getDialog().getRangeMinField().setValue(null);
						if (!ColorUtil.isEqual(getDialog().getRangeMaxField().getValue(),
								ColorUtil.toDouble(script.substring(script.lastIndexOf(",") + 1, //$NON-NLS-1$
										script.lastIndexOf(")"))))) //$NON-NLS-1$
							getDialog().getRangeMaxField().setValue(null);
					} else {
						// A range following a none or custom code makes validation mixed.
						rangeSame = -1;
					}
				} else if (ColorUtil.isEmpty(script)) {
					// An empty script counts as no validation.
					if (rangeSame != 0) {
						rangeSame = -1;
					}
				} else if (firstTime) {
					// Any other script is custom, and on the first call it fills the script field.
					getDialog().getValidationScriptField().setText(script);
					rangeSame = 2;
				} else if (rangeSame == 2) {
					// Differing custom scripts show mixedResultsText but keep code 2.
					if (!ColorUtil.isEqual(getDialog().getValidationScriptField().getText(), script)) {
						getDialog().getValidationScriptField().setText(mixedResultsText);
					}
				} else {
					rangeSame = -1;
				}
			} catch (Exception e) {
				// A failed read leaves a 0 code and turns any other code into -1.
				AppLog.logError(e, viewer.getDocument().getPDFSource().getName());
				if (rangeSame != 0) {
					rangeSame = -1;
				}
			}
		} else if (rangeSame != 0) {
			// A field with no validate action leaves 0 as 0 and turns any other code into -1.
			rangeSame = -1;
		}
		return rangeSame;
	}

	/**
	 * On the first call, each locked name moves to just after the names already selected and is
	 * selected there, so the locked names form a selected block at the top in their own order.
	 * Example: model [a, b, c, d] with locked [c, a] becomes [c, a, b, d] with indices 0 and 1
	 * selected. Later calls keep the selection only on an exact match and otherwise clear it, the
	 * mixed marker.
	 */
	private void syncLockedFields(FormField pdfField, boolean firstTime) {
		if (pdfField instanceof SignatureField) {
			SignatureField sig = (SignatureField) pdfField;
			JList list = ((SignatureDialog) dialog).getLockFieldList();
			if (firstTime) {
				Vector lockedFields = sig.getLockFields();
				for (int i = 0; i < lockedFields.size(); i++) {
					String str = (String) lockedFields.get(i);
					// The insert position is the number of names already selected.
					int index = list.getSelectedIndices().length;
					((DefaultListModel) list.getModel()).removeElement(str);
					((DefaultListModel) list.getModel()).add(index, str);
					list.addSelectionInterval(index, index);
				}
			} else {
				// A different count of locked names clears the selection before any name is
				// checked.
				if (list.getSelectedIndices().length == sig.getLockFields().size()) {
					Vector lockedFields = sig.getLockFields();
					for (int i = 0; i < lockedFields.size(); i++) {
						// A name missing from the model gives indexOf -1, which is never selected,
						// so the selection is cleared.
						if (!list.isSelectedIndex(
								((DefaultListModel) list.getModel()).indexOf(lockedFields.get(i)))) {
							list.clearSelection();
							break;
						}
					}
				} else {
					list.clearSelection();
				}
			}
		}
	}

	// returns 0 for no calculation, 1 for a simple calculation, 2 for a custom script and -1 when mixed
	private int syncCalculateScript(FormField formField, boolean firstTime, int calcSame) {
		// Other field types return -1 at once, as in syncRangeValidation.
		if (!(formField instanceof TextFieldWidget) && !(formField instanceof ComboBoxField)) {
			return -1;
		}
		if (formField.getActions() != null && formField.getActions().getCalculateActions() != null && formField.getActions().getCalculateActions().size() > 0
				&& formField.getActions().getCalculateActions().get(0) instanceof JavaScriptAction) {
			try {
				String script = ((JavaScriptAction) formField.getActions().getCalculateActions().get(0)).getScript();
				// A simple calculation names its operation between the first two double quotes and
				// lists field names in quotes after "Array". Example: AFSimple_Calculate("SUM",
				// new Array ("a", "b")); gives operation SUM and names a and b.
				if (!ColorUtil.isEmpty(script) && script.startsWith("AFSimple_Calculate(")) { //$NON-NLS-1$
					if (firstTime) {
						getDialog().getCalculationOperationCombo()
								.setSelectedItem(script.substring(script.indexOf("\"") + 1, //$NON-NLS-1$
										script.indexOf("\"", script.indexOf("\"") + 1))); //$NON-NLS-1$ //$NON-NLS-2$
						// prev moves past each closing quote, and the loop ends when no quote
						// remains after it.
						int prev = script.indexOf("Array"); //$NON-NLS-1$
						while (script.indexOf("\"", prev) > -1) { //$NON-NLS-1$
							String item = script.substring(script.indexOf("\"", prev) + 1, //$NON-NLS-1$
									script.indexOf("\"", script.indexOf("\"", prev) + 1)).trim(); //$NON-NLS-1$ //$NON-NLS-2$
							prev = script.indexOf("\"", script.indexOf("\"", prev) + 1) + 1; //$NON-NLS-1$ //$NON-NLS-2$
							// As in syncLockedFields, each name moves to the end of the selected
							// block and is selected.
							int index = getDialog().getCalculationFieldList().getSelectedIndices().length;
							((DefaultListModel) getDialog().getCalculationFieldList().getModel()).removeElement(item);
							((DefaultListModel) getDialog().getCalculationFieldList().getModel()).add(index, item);
							getDialog().getCalculationFieldList().addSelectionInterval(index, index);
						}
						calcSame = 1;
					} else if (calcSame == 1) {
						// A differing operation clears the operation combo, and the field names
						// are then checked against the current selection.
						if (!ColorUtil.isEqual(getDialog().getCalculationOperationCombo().getSelectedItem(),
								script.substring(script.indexOf("\"") + 1, script.indexOf("\"", //$NON-NLS-1$ //$NON-NLS-2$
										script.indexOf("\"") + 1)))) //$NON-NLS-1$
							getDialog().getCalculationOperationCombo().setSelectedItem(null);
						int prev = script.indexOf("Array"); //$NON-NLS-1$
						int count = 0;
						// An empty selection means the names are already mixed, so the check is
						// skipped.
						int selectedCount = getDialog().getCalculationFieldList().getSelectedIndices().length;
						if (selectedCount != 0) {
							while (script.indexOf("\"", prev) > -1) { //$NON-NLS-1$
								String item = script
										.substring(script.indexOf("\"", prev) + 1, //$NON-NLS-1$
												script.indexOf("\"", script.indexOf("\"", prev) + 1)) //$NON-NLS-1$ //$NON-NLS-2$
										.trim();
								prev = script.indexOf("\"", script.indexOf("\"", prev) + 1) + 1; //$NON-NLS-1$ //$NON-NLS-2$
								// The first name that is not selected clears the selection. A
								// count different from the selected count also clears it. Example:
								// selection {a, b} against a field summing only a gives count 1
								// against 2.
								if (getDialog().getCalculationFieldList()
										.isSelectedIndex(((DefaultListModel) getDialog().getCalculationFieldList().getModel()).indexOf(item))) {
									count++;
								} else {
									getDialog().getCalculationFieldList().clearSelection();
									break;
								}
							}
							if (count != selectedCount) {
								getDialog().getCalculationFieldList().clearSelection();
							}
						}
						// The code stays 1 even when parts are mixed. Mixed parts show as no combo
						// item or an empty selection.
						calcSame = 1;
					} else {
						calcSame = -1;
					}
				} else if (ColorUtil.isEmpty(script)) {
					// An empty script counts as no calculation.
					if (calcSame != 0) {
						calcSame = -1;
					}
				} else if (firstTime) {
					if (script.contains("/** BVCALC")) { //$NON-NLS-1$
						script = script.substring(script.indexOf("/** BVCALC ") + 11, script.indexOf(" EVCALC")); //$NON-NLS-1$ //$NON-NLS-2$
						getDialog().getSimplifiedNotationCheckBox().setSelected(true);
					}
					getDialog().getCalculationScriptField().setText(script);
					calcSame = 2;
				} else if (calcSame == 2) {
					// On later fields, a marker while the checkbox state is 0 makes the checkbox
					// mixed. The script compared is the text inside the marker.
					if (script.contains("/** BVCALC")) { //$NON-NLS-1$
						script = script.substring(script.indexOf("/** BVCALC ") + 11, script.indexOf(" EVCALC")); //$NON-NLS-1$ //$NON-NLS-2$
						if (getDialog().getSimplifiedNotationCheckBox().getState() == 0) {
							getDialog().getSimplifiedNotationCheckBox().setMixed(true);
						}
					}
					// Differing custom scripts show mixedResultsText but keep code 2.
					if (!ColorUtil.isEqual(getDialog().getCalculationScriptField().getText(), script)) {
						getDialog().getCalculationScriptField().setText(mixedResultsText);
					}
				} else {
					calcSame = -1;
				}
			} catch (Exception e) {
				AppLog.logError(e, viewer.getDocument().getPDFSource().getName());
				// A failed read leaves a 0 code and turns any other code into -1.
				if (calcSame != 0) {
					calcSame = -1;
				}
			}
		} else if (calcSame != 0) {
			calcSame = -1;
		}
		return calcSame;
	}

	/**
	 * Parses one field's format and keystroke scripts into a new FormatSnapshot. On the first call
	 * it also fills the format controls, and on later calls differing controls turn mixed. The
	 * snapshot is added before any check, so a field without scripts still takes its place in the
	 * list.
	 */
	private void loadFormatState(FormField field, boolean firstTime) {
		FormatSnapshot snapshot = new FormatSnapshot();
		formatSnapshots.add(snapshot);
		if ((field instanceof TextFieldWidget || field instanceof ComboBoxField) && field.getActions() != null) {
			if (field.getActions().getFormatActions() != null && field.getActions().getFormatActions().size() > 0
					&& field.getActions().getFormatActions().get(0) instanceof JavaScriptAction) {
				try {
					String script = ((JavaScriptAction) field.getActions().getFormatActions().get(0))
							.getScript();
					// Number and percent scripts share their first two arguments. The text between
					// "(" and the first comma goes to the symbol combo, which gains it when
					// missing. The next argument, ending at the next comma for numbers or at ")"
					// for percents, is the decimals index.
					if (script.startsWith("AFNumber_Format") || script.startsWith("AFPercent_Format")) { //$NON-NLS-1$ //$NON-NLS-2$
						int commaIndex = script.indexOf(","); //$NON-NLS-1$
						String symbol = script.substring(script.indexOf("(") + 1, commaIndex).trim(); //$NON-NLS-1$
						if (((DefaultComboBoxModel) getDialog().getSymbolCombo()
								.getModel()).getIndexOf(symbol) == -1) {
							((DefaultComboBoxModel) getDialog().getSymbolCombo().getModel())
									.addElement(symbol);
						}
						if (firstTime) {
							getDialog().getSymbolCombo().setSelectedItem(symbol);
						} else if (!ColorUtil.isEqual(symbol, getDialog().getSymbolCombo().getSelectedItem())) {
							getDialog().getSymbolCombo().setSelectedItem(null);
						}
						int decimals = ColorUtil.toInt(script.substring(commaIndex + 1,
								script.startsWith("AFNumber_Format") //$NON-NLS-1$
										? script.indexOf(",", commaIndex + 1) //$NON-NLS-1$
										: script.indexOf(")", commaIndex + 1))); //$NON-NLS-1$
						if (firstTime) {
							getDialog().getDecimalsCombo().setSelectedIndex(decimals);
						} else if (getDialog().getDecimalsCombo().getSelectedIndex() != decimals) {
							getDialog().getDecimalsCombo().setSelectedItem(null);
						}

						if (script.startsWith("AFPercent_Format")) { //$NON-NLS-1$
							snapshot.setPercentFormat(symbol, decimals);
						} else if (script.startsWith("AFNumber_Format")) { //$NON-NLS-1$
							// The third number argument is a bit set: 0x1 drives the thousands
							// checkbox and 0x2 the parentheses checkbox. For example, 3 turns on
							// both, and 2 turns on only parentheses.
							commaIndex = script.indexOf(",", commaIndex + 1); //$NON-NLS-1$
							int options = ColorUtil.toInt(script.substring(commaIndex + 1,
									script.indexOf(",", commaIndex + 1))); //$NON-NLS-1$
							if (firstTime) {
								getDialog().getThousandsCheckBox().setSelected((options & 0x1) == 0x1);
							} else if ((getDialog().getThousandsCheckBox().getState() == 1) != ((options & 0x1) == 0x1)) {
								getDialog().getThousandsCheckBox().setMixed(true);
							}
							if (firstTime) {
								getDialog().getParenthesesCheckBox().setSelected((options & 0x2) == 0x2);
							} else if ((getDialog().getParenthesesCheckBox().getState() == 1) != ((options & 0x2) == 0x2)) {
								getDialog().getParenthesesCheckBox().setMixed(true);
							}
							// curSymbol is the raw text between the first and last double quotes,
							// escapes included.
							String curSymbol = script.substring(script.indexOf("\"") + 1, script.lastIndexOf("\"")); //$NON-NLS-1$ //$NON-NLS-2$
							String symbolStr = ""; //$NON-NLS-1$
							for (int index = script.indexOf("\\"); index != -1; index = script //$NON-NLS-1$
									.indexOf("\\", index + 1)) { //$NON-NLS-1$
								int endIndex = script.indexOf("\\", index + 1) != -1 ? script.indexOf("\\", index + 1) //$NON-NLS-1$ //$NON-NLS-2$
										: script.lastIndexOf("\""); //$NON-NLS-1$
								symbolStr = symbolStr
										+ (char) Integer.parseInt(
												script.substring(script.indexOf("\\", index) + 2, endIndex).trim(), //$NON-NLS-1$
												16);
							}
							// A decoded symbol missing from the currency model is added to it. An
							// empty symbol selects item 0 on the first call.
							if (!ColorUtil.isEmpty(symbolStr) && ((DefaultComboBoxModel) getDialog().getCurrencySymbolCombo()
									.getModel()).getIndexOf(symbolStr) == -1) {
								((DefaultComboBoxModel) getDialog().getCurrencySymbolCombo().getModel())
										.addElement(symbolStr);
							}
							if (firstTime) {
								if (ColorUtil.isEmpty(symbolStr)) {
									getDialog().getCurrencySymbolCombo().setSelectedIndex(0);
								} else {
									getDialog().getCurrencySymbolCombo().setSelectedItem(symbolStr);
								}
							} else if (!ColorUtil.isEqual(symbolStr, getDialog().getCurrencySymbolCombo().getSelectedItem())
									&& (!ColorUtil.isEmpty(symbolStr) || getDialog().getCurrencySymbolCombo().getSelectedIndex() != 0)) {
								// A later field counts as different only when its symbol differs
								// from the selection, except that an empty symbol still matches
								// while item 0 is selected.
								getDialog().getCurrencySymbolCombo().setSelectedItem(null);
							}
							// With "true" anywhere in the script, a trailing space in curSymbol
							// gives 0 and none gives 1. Otherwise a leading space gives 2 and none
							// gives 3. This mirrors collectChanges, which writes a trailing space
							// for style 0, a leading one for style 2, and true for styles below 2.
							int format = script.contains("true") ? curSymbol.endsWith(" ") ? 0 : 1 //$NON-NLS-1$ //$NON-NLS-2$
									: curSymbol.startsWith(" ") ? 2 : 3; //$NON-NLS-1$
							if (firstTime) {
								getDialog().getNegativeStyleCombo().setSelectedIndex(format);
							} else if (getDialog().getNegativeStyleCombo().getSelectedIndex() != format) {
								getDialog().getNegativeStyleCombo().setSelectedItem(null);
							}
							snapshot.setNumberFormat(symbol, decimals, (options & 0x1) == 0x1,
									(options & 0x2) == 0x2, symbolStr, format);
						}

					} else if (script.startsWith("AFDate_Format")) { //$NON-NLS-1$
						// The date pattern lies between the first and last double quotes. A
						// pattern not in the list goes to the custom field with the custom item
						// selected.
						String curFormat = script.substring(script.indexOf("\"") + 1, script.lastIndexOf("\"")); //$NON-NLS-1$ //$NON-NLS-2$
						if (firstTime) {
							if (!((DefaultListModel) getDialog().getDateFormatList()
									.getModel()).contains(curFormat)) {
								getDialog().getCustomDateFormatField().setText(curFormat);
								getDialog().getDateFormatList().setSelectedValue(CUSTOM_DATE_ITEM, true);
							} else {
								getDialog().getDateFormatList().setSelectedValue(curFormat, true);
							}
						} else if (!((DefaultListModel) getDialog().getDateFormatList().getModel()).contains(curFormat)
								&& getDialog().getDateFormatList().getSelectedValue() == CUSTOM_DATE_ITEM) {
							// Two custom patterns that differ show mixedResultsText. Any other
							// difference clears the list selection.
							if (!ColorUtil.isEqual(getDialog().getCustomDateFormatField().getText(), curFormat)) {
								getDialog().getCustomDateFormatField().setText(mixedResultsText);
							}
						} else if (!ColorUtil.isEqual(getDialog().getDateFormatList().getSelectedValue(), curFormat)) {
							getDialog().getDateFormatList().clearSelection();
						}
						snapshot.setFormatByType(curFormat, FORMAT_DATE);
					} else if (script.startsWith("AFTime_Format")) { //$NON-NLS-1$
						// Time patterns use the same rules, and they also use the CUSTOM_DATE_ITEM
						// entry for custom patterns.
						String curFormat = script.substring(script.indexOf("\"") + 1, script.lastIndexOf("\"")); //$NON-NLS-1$ //$NON-NLS-2$
						if (firstTime) {
							if (!((DefaultListModel) getDialog().getTimeFormatList().getModel()).contains(curFormat)) {
								getDialog().getCustomTimeFormatField().setText(curFormat);
								getDialog().getTimeFormatList().setSelectedValue(CUSTOM_DATE_ITEM, true);
							} else {
								getDialog().getTimeFormatList().setSelectedValue(curFormat, true);
							}
						} else if (!((DefaultListModel) getDialog().getTimeFormatList().getModel())
								.contains(curFormat)
								&& getDialog().getTimeFormatList().getSelectedValue() == CUSTOM_DATE_ITEM) {
							if (!ColorUtil.isEqual(getDialog().getCustomTimeFormatField().getText(), curFormat)) {
								getDialog().getCustomTimeFormatField().setText(mixedResultsText);
							}
						} else if (!ColorUtil.isEqual(getDialog().getTimeFormatList().getSelectedValue(), curFormat)) {
							getDialog().getTimeFormatList().clearSelection();
						}
						snapshot.setFormatByType(curFormat, FORMAT_TIME);
					} else if (script.startsWith("AFSpecial_Format")) { //$NON-NLS-1$
						// The number between "(" and the last ")" is the special format list
						// index. No snapshot value is stored for it.
						int curSelection = ColorUtil
								.toInt(script.substring(script.indexOf("(") + 1, script.lastIndexOf(")"))); //$NON-NLS-1$ //$NON-NLS-2$
						if (firstTime) {
							getDialog().getSpecialFormatList().setSelectedIndex(curSelection);
						} else if (getDialog().getSpecialFormatList().getSelectedIndex() != curSelection) {
							getDialog().getSpecialFormatList().clearSelection();
						}
					} else {
						// Any other format script goes to the custom script field and to the
						// snapshot's customFormat.
						if (firstTime) {
							getDialog().getCustomFormatScriptField().setText(script);
						} else if (!ColorUtil.isEqual(getDialog().getCustomFormatScriptField().getText(), script)) {
							getDialog().getCustomFormatScriptField().setText(mixedResultsText);
						}
						snapshot.setFormatByType(script, FORMAT_OTHER);
					}
				} catch (Exception e) {
					AppLog.logError(e, viewer.getDocument().getPDFSource().getName());
				}
			}
			if (field.getActions().getKeystrokeActions() != null && field.getActions().getKeystrokeActions().size() > 0
					&& field.getActions().getKeystrokeActions().get(0) instanceof JavaScriptAction) {
				try {
					String script = ((JavaScriptAction) field.getActions().getKeystrokeActions().get(0)).getScript();
					// The AFSpecial_KeystrokeEx mask between the quotes selects the custom special
					// item. setFormatByType stores it as keystrokeFormat.
					if (script.startsWith("AFSpecial_KeystrokeEx")) { //$NON-NLS-1$
						String curKeystroke = script.substring(script.indexOf("\"") + 1, //$NON-NLS-1$
								script.lastIndexOf("\"")); //$NON-NLS-1$
						if (firstTime) {
							getDialog().getCustomSpecialFormatField().setText(curKeystroke);
							getDialog().getSpecialFormatList().setSelectedValue(CUSTOM_SPECIAL_ITEM, true);
						} else {
							if (getDialog().getSpecialFormatList().getSelectedValue() == CUSTOM_SPECIAL_ITEM) {
								if (!ColorUtil.isEqual(getDialog().getCustomSpecialFormatField().getText(), curKeystroke)) {
									getDialog().getCustomSpecialFormatField().setText(mixedResultsText);
								}
							} else if (!ColorUtil.isEqual(getDialog().getSpecialFormatList().getSelectedValue(), curKeystroke)) {
								getDialog().getSpecialFormatList().clearSelection();
							}
						}
						snapshot.setFormatByType(curKeystroke, FORMAT_SPECIAL);
					} else {
						// Any other keystroke script goes to the custom keystroke field. Its
						// "Keystroke" type also lands in keystrokeFormat.
						if (firstTime) {
							getDialog().getCustomKeystrokeScriptField().setText(script);
						} else if (!ColorUtil.isEqual(getDialog().getCustomKeystrokeScriptField().getText(), script)) {
							getDialog().getCustomKeystrokeScriptField().setText(mixedResultsText);
						}
						snapshot.setFormatByType(script, "Keystroke"); //$NON-NLS-1$
					}
				} catch (Exception e) {
					AppLog.logError(e, viewer.getDocument().getPDFSource().getName());
				}
			}
		}
	}

	/**
	 * Parameters parsed from one distinct field's scripts. collectChanges reads them whenever the
	 * matching control is mixed, so each field keeps its own value. Values not set for a field's
	 * format keep their defaults of null, 0 or false.
	 */
	private class FormatSnapshot {
		private String symbol;
		private int decimals;
		private boolean useThousands;
		private boolean parenthesesNegative;
		private String currencySymbol;
		/**
		 * One of the codes 0 to 3 derived from the currency spacing and the true/false argument.
		 */
		private int negativeStyle;
		private String dateFormat;
		private String timeFormat;
		private String customFormat;
		/**
		 * Holds AFSpecial_KeystrokeEx masks and other keystroke scripts alike.
		 */
		private String keystrokeFormat;

		public void setPercentFormat(String symbol, int decimals) {
			this.symbol = symbol;
			this.decimals = decimals;
		}

		public void setNumberFormat(String symbol, int decimals, boolean useThousands, boolean parentheses,
				String currencySymbol, int negativeStyle) {
			this.symbol = symbol;
			this.decimals = decimals;
			this.useThousands = useThousands;
			this.parenthesesNegative = parentheses;
			this.currencySymbol = currencySymbol;
			this.negativeStyle = negativeStyle;
		}

		/**
		 * type is compared by identity with the FORMAT_ constants. Anything else, FORMAT_SPECIAL
		 * and "Keystroke" included, goes to keystrokeFormat.
		 */
		public void setFormatByType(String format, String type) {
			if (type == FORMAT_DATE) {
				dateFormat = format;
			} else if (type == FORMAT_TIME) {
				timeFormat = format;
			} else if (type == FORMAT_OTHER) {
				customFormat = format;
			} else {
				keystrokeFormat = format;
			}
		}

		public String getSymbol() {
			return symbol;
		}

		public int getDecimals() {
			return decimals;
		}

		public boolean usesThousands() {
			return useThousands;
		}

		public boolean usesParenthesesNegative() {
			return parenthesesNegative;
		}

		public String getCurrencySymbol() {
			return currencySymbol;
		}

		public int getNegativeStyle() {
			return negativeStyle;
		}

		public String getDateFormat() {
			return dateFormat;
		}

		public String getTimeFormat() {
			return timeFormat;
		}

		public String getCustomFormat() {
			return customFormat;
		}

		public String getKeystrokeFormat() {
			return keystrokeFormat;
		}
	}

	/**
	 * Picks the default store by tool key. Building ToolDefaults records the stored values and
	 * also pushes them into the controls. A key matching none of the seven leaves toolDefaults
	 * null.
	 */
	private void loadToolDefaults() {
		if (toolKey == CommandIds.TEXT_FIELD_TOOL) {
			toolDefaults = new ToolDefaults(TextFieldToolDefaults.getBorderWidth(),
					TextFieldToolDefaults.getFontSize(), TextFieldToolDefaults.getFontName(),
					TextFieldToolDefaults.getBorderStyle(), TextFieldToolDefaults.getBorderColor(),
					TextFieldToolDefaults.getFillColor(), TextFieldToolDefaults.getTextColor(),
					TextFieldToolDefaults.isBright(), TextFieldToolDefaults.isBorder());
		}
		if (toolKey == CommandIds.COMBO_BOX_TOOL) {
			toolDefaults = new ToolDefaults(ComboBoxToolDefaults.getBorderWidth(),
					ComboBoxToolDefaults.getFontSize(), ComboBoxToolDefaults.getFontName(),
					ComboBoxToolDefaults.getBorderStyle(), ComboBoxToolDefaults.getBorderColor(),
					ComboBoxToolDefaults.getFillColor(), ComboBoxToolDefaults.getTextColor(),
					ComboBoxToolDefaults.isBright(), ComboBoxToolDefaults.isBorder());
		}
		if (toolKey == CommandIds.LIST_BOX_TOOL) {
			toolDefaults = new ToolDefaults(ListBoxToolDefaults.getBorderWidth(),
					ListBoxToolDefaults.getFontSize(), ListBoxToolDefaults.getFontName(),
					ListBoxToolDefaults.getBorderStyle(), ListBoxToolDefaults.getBorderColor(),
					ListBoxToolDefaults.getFillColor(), ListBoxToolDefaults.getTextColor(),
					ListBoxToolDefaults.isBright(), ListBoxToolDefaults.isBorder());
		}
		if (toolKey == CommandIds.RADIO_BUTTON_TOOL) {
			toolDefaults = new ToolDefaults(RadioToolDefaults.getBorderWidth(),
					RadioToolDefaults.getFontSize(), RadioToolDefaults.getFontName(),
					RadioToolDefaults.getBorderStyle(), RadioToolDefaults.getBorderColor(),
					RadioToolDefaults.getFillColor(), RadioToolDefaults.getTextColor(),
					RadioToolDefaults.isBright(), RadioToolDefaults.isBorder());
		}
		if (toolKey == CommandIds.CHECK_BOX_TOOL) {
			toolDefaults = new ToolDefaults(CheckBoxToolDefaults.getBorderWidth(),
					CheckBoxToolDefaults.getFontSize(), CheckBoxToolDefaults.getFontName(),
					CheckBoxToolDefaults.getBorderStyle(), CheckBoxToolDefaults.getBorderColor(),
					CheckBoxToolDefaults.getFillColor(), CheckBoxToolDefaults.getTextColor(),
					CheckBoxToolDefaults.isBright(), CheckBoxToolDefaults.isBorder());
		}
		if (toolKey == CommandIds.PUSH_BUTTON_TOOL) {
			toolDefaults = new ToolDefaults(PushButtonToolDefaults.getBorderWidth(),
					PushButtonToolDefaults.getFontSize(), PushButtonToolDefaults.getFontName(),
					PushButtonToolDefaults.getBorderStyle(), PushButtonToolDefaults.getBorderColor(),
					PushButtonToolDefaults.getFillColor(), PushButtonToolDefaults.getTextColor(),
					PushButtonToolDefaults.isBright(), PushButtonToolDefaults.isBorder());
		}
		if (toolKey == CommandIds.SIGNATURE_TOOL) {
			toolDefaults = new ToolDefaults(SignatureToolDefaults.getBorderWidth(),
					SignatureToolDefaults.getFontSize(), SignatureToolDefaults.getFontName(),
					SignatureToolDefaults.getBorderStyle(), SignatureToolDefaults.getBorderColor(),
					SignatureToolDefaults.getFillColor(), SignatureToolDefaults.getTextColor(),
					SignatureToolDefaults.isBright(), SignatureToolDefaults.isBorder());
		}
	}

	/**
	 * Baseline for hasChanges, set only in tool mode.
	 */
	private ToolDefaults toolDefaults = null;
	/**
	 * Compared by identity throughout, which matches because widgetKind is only ever assigned
	 * these constants or null.
	 */
	private static final String KIND_ALL_TEXT = "AllText", KIND_ALL_COMBO = "AllCombo",
			KIND_TEXT_AND_COMBO = "TextAndCombo", KIND_LIST_AND_COMBO = "ListAndCombo", KIND_ALL_LIST = "AllList",
			KIND_ALL_RADIO = "AllRadio", KIND_RADIO_AND_CHECK = "RadioAndCheck", KIND_ALL_PUSH = "AllPush",
			KIND_ALL_SIGNATURE = "AllSignature";
	/**
	 * Names for the codes syncRangeValidation returns besides -1.
	 */
	private static final int VALIDATION_NONE = 0, VALIDATION_RANGE = 1, VALIDATION_CUSTOM = 2;
	/**
	 * Names for the codes syncCalculateScript returns besides -1.
	 */
	private static final int CALCULATION_NONE = 0, CALCULATION_SIMPLE = 1, CALCULATION_CUSTOM = 2;

	/**
	 * Snapshot of one tool's stored defaults. The constructor also writes them into the controls,
	 * so it needs the view to exist. bright and border are not kept, so hasChanges never looks at
	 * them.
	 */
	private class ToolDefaults {
		private double width;
		private float fontSize;
		private String fontName;
		private char borderStyle;
		private Color borderColor, fillColor;
		private Paint textColor;

		public ToolDefaults(double width, float fontSize,
				String fontName, char borderStyle,
				Color borderColor, Color fillColor, Paint textColor,
				boolean bright, boolean border) {
			super();
			this.width = width;
			this.fontSize = fontSize;
			this.fontName = fontName;
			this.borderStyle = borderStyle;
			this.borderColor = borderColor;
			this.fillColor = fillColor;
			this.textColor = textColor;
			getDialog().getOuterColorButton().setColor(borderColor);
			getDialog().getBorderStyleCombo().setSelectedItem(borderStyle);
			getDialog().getBorderWidthSpinner().setValue(width);
			getDialog().getInnerColorButton().setColor(fillColor);
			getDialog().getBrightCheckBox().setSelected(bright);
			getDialog().getBorderCheckBox().setSelected(border);
			fontHelper.selectFontByName(fontName);
			getDialog().getTextColorButton().setColor((Color) textColor);
			// A stored size of 0 is shown as Auto, as in widget loading.
			getDialog().getFontSizeCombo()
					.setSelectedItem(fontSize == 0 ? "Auto" : DecimalFormat.getNumberInstance().format(fontSize)); //$NON-NLS-1$

		}

		/**
		 * True when any value differs from the stored one. A color counts only if the user changed
		 * that button, because && binds tighter than ||. Border style, width, font size and font
		 * name are always compared.
		 */
		public boolean hasChanges() {
			if (outerColorChanged && !ColorUtil.isEqual(
					borderColor, getDialog().getOuterColorButton().getColor())
					|| !ColorUtil.isEqual(borderStyle,
							getDialog().getBorderStyleCombo().getSelectedItem())
					|| width != ColorUtil.toDouble(getDialog().getBorderWidthSpinner().getValue())
					|| innerColorChanged && !ColorUtil.isEqual(fillColor,
							getDialog().getInnerColorButton().getColor())
					|| fontSize != ColorUtil.toFloat(getDialog().getFontSizeCombo().getSelectedItem())
					|| textColorChanged && !ColorUtil.isEqual(textColor,
							getDialog().getTextColorButton().getColor())
					|| !ColorUtil.isEqual(fontName, ((FontItem) getDialog().getFontCombo().getSelectedItem())
							.getFontName())) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * For the tool in use, any change writes all seven appearance values and marks the store
	 * modified. Bright and border are written on every save. The stored border style is the first
	 * character of the combo item's text.
	 */
	@Override
	protected void saveToolDefaults() {
		if (toolKey == CommandIds.TEXT_FIELD_TOOL) {
			if (toolDefaults.hasChanges()) {
				TextFieldToolDefaults.setBorderColor(getDialog().getOuterColorButton().getColor());
				TextFieldToolDefaults
						.setBorderStyle(ColorUtil.asString(getDialog().getBorderStyleCombo().getSelectedItem()).charAt(0));
				TextFieldToolDefaults.setBorderWidth(ColorUtil.toDouble(getDialog().getBorderWidthSpinner().getValue()));
				TextFieldToolDefaults.setFillColor(getDialog().getInnerColorButton().getColor());
				TextFieldToolDefaults.setFontName(((FontItem) getDialog().getFontCombo().getSelectedItem())
						.getFontName());
				TextFieldToolDefaults.setTextColor(getDialog().getTextColorButton().getColor());
				TextFieldToolDefaults
						.setFontSize(ColorUtil.toFloat(getDialog().getFontSizeCombo().getSelectedItem()));
				TextFieldToolDefaults.setModified(true);
			}
			TextFieldToolDefaults.setBright(getDialog().getBrightCheckBox().isSelected());
			TextFieldToolDefaults.setBorder(getDialog().getBorderCheckBox().isSelected());
		}
		// The combo-box, list-box, radio, check-box, push-button and signature tools repeat the
		// text-field pattern, each with its own store.
		if (toolKey == CommandIds.COMBO_BOX_TOOL) {
			if (toolDefaults.hasChanges()) {
				ComboBoxToolDefaults.setBorderColor(getDialog().getOuterColorButton().getColor());
				ComboBoxToolDefaults
						.setBorderStyle(ColorUtil.asString(getDialog().getBorderStyleCombo().getSelectedItem()).charAt(0));
				ComboBoxToolDefaults.setBorderWidth(ColorUtil.toDouble(getDialog().getBorderWidthSpinner().getValue()));
				ComboBoxToolDefaults.setFillColor(getDialog().getInnerColorButton().getColor());
				ComboBoxToolDefaults
						.setFontName(((FontItem) getDialog().getFontCombo().getSelectedItem()).getFontName());
				ComboBoxToolDefaults.setTextColor(getDialog().getTextColorButton().getColor());
				ComboBoxToolDefaults
						.setFontSize(ColorUtil.toFloat(getDialog().getFontSizeCombo().getSelectedItem()));
				ComboBoxToolDefaults.setModified(true);
			}
			ComboBoxToolDefaults.setBright(getDialog().getBrightCheckBox().isSelected());
			ComboBoxToolDefaults.setBorder(getDialog().getBorderCheckBox().isSelected());
		}
		if (toolKey == CommandIds.LIST_BOX_TOOL) {
			if (toolDefaults.hasChanges()) {
				ListBoxToolDefaults.setBorderColor(getDialog().getOuterColorButton().getColor());
				ListBoxToolDefaults
						.setBorderStyle(ColorUtil.asString(getDialog().getBorderStyleCombo().getSelectedItem()).charAt(0));
				ListBoxToolDefaults.setBorderWidth(ColorUtil.toDouble(getDialog().getBorderWidthSpinner().getValue()));
				ListBoxToolDefaults.setFillColor(getDialog().getInnerColorButton().getColor());
				ListBoxToolDefaults
						.setFontName(((FontItem) getDialog().getFontCombo().getSelectedItem()).getFontName());
				ListBoxToolDefaults.setTextColor(getDialog().getTextColorButton().getColor());
				ListBoxToolDefaults
						.setFontSize(ColorUtil.toFloat(getDialog().getFontSizeCombo().getSelectedItem()));
				ListBoxToolDefaults.setModified(true);
			}
			ListBoxToolDefaults.setBright(getDialog().getBrightCheckBox().isSelected());
			ListBoxToolDefaults.setBorder(getDialog().getBorderCheckBox().isSelected());
		}
		if (toolKey == CommandIds.RADIO_BUTTON_TOOL) {
			if (toolDefaults.hasChanges()) {
				RadioToolDefaults.setBorderColor(getDialog().getOuterColorButton().getColor());
				RadioToolDefaults
						.setBorderStyle(ColorUtil.asString(getDialog().getBorderStyleCombo().getSelectedItem()).charAt(0));
				RadioToolDefaults.setBorderWidth(ColorUtil.toDouble(getDialog().getBorderWidthSpinner().getValue()));
				RadioToolDefaults.setFillColor(getDialog().getInnerColorButton().getColor());
				RadioToolDefaults
						.setFontName(((FontItem) getDialog().getFontCombo().getSelectedItem()).getFontName());
				RadioToolDefaults.setTextColor(getDialog().getTextColorButton().getColor());
				RadioToolDefaults
						.setFontSize(ColorUtil.toFloat(getDialog().getFontSizeCombo().getSelectedItem()));
				RadioToolDefaults.setModified(true);
			}
			RadioToolDefaults.setBright(getDialog().getBrightCheckBox().isSelected());
			RadioToolDefaults.setBorder(getDialog().getBorderCheckBox().isSelected());
		}
		if (toolKey == CommandIds.CHECK_BOX_TOOL) {
			if (toolDefaults.hasChanges()) {
				CheckBoxToolDefaults.setBorderColor(getDialog().getOuterColorButton().getColor());
				CheckBoxToolDefaults
						.setBorderStyle(ColorUtil.asString(getDialog().getBorderStyleCombo().getSelectedItem()).charAt(0));
				CheckBoxToolDefaults.setBorderWidth(ColorUtil.toDouble(getDialog().getBorderWidthSpinner().getValue()));
				CheckBoxToolDefaults.setFillColor(getDialog().getInnerColorButton().getColor());
				CheckBoxToolDefaults
						.setFontName(((FontItem) getDialog().getFontCombo().getSelectedItem()).getFontName());
				CheckBoxToolDefaults.setTextColor(getDialog().getTextColorButton().getColor());
				CheckBoxToolDefaults
						.setFontSize(ColorUtil.toFloat(getDialog().getFontSizeCombo().getSelectedItem()));
				CheckBoxToolDefaults.setModified(true);
			}
			CheckBoxToolDefaults.setBright(getDialog().getBrightCheckBox().isSelected());
			CheckBoxToolDefaults.setBorder(getDialog().getBorderCheckBox().isSelected());
		}
		if (toolKey == CommandIds.PUSH_BUTTON_TOOL) {
			if (toolDefaults.hasChanges()) {
				PushButtonToolDefaults.setBorderColor(getDialog().getOuterColorButton().getColor());
				PushButtonToolDefaults
						.setBorderStyle(ColorUtil.asString(getDialog().getBorderStyleCombo().getSelectedItem()).charAt(0));
				PushButtonToolDefaults.setBorderWidth(ColorUtil.toDouble(getDialog().getBorderWidthSpinner().getValue()));
				PushButtonToolDefaults.setFillColor(getDialog().getInnerColorButton().getColor());
				PushButtonToolDefaults
						.setFontName(((FontItem) getDialog().getFontCombo().getSelectedItem()).getFontName());
				PushButtonToolDefaults.setTextColor(getDialog().getTextColorButton().getColor());
				PushButtonToolDefaults
						.setFontSize(ColorUtil.toFloat(getDialog().getFontSizeCombo().getSelectedItem()));
				PushButtonToolDefaults.setModified(true);
			}
			PushButtonToolDefaults.setBright(getDialog().getBrightCheckBox().isSelected());
			PushButtonToolDefaults.setBorder(getDialog().getBorderCheckBox().isSelected());
		}
		if (toolKey == CommandIds.SIGNATURE_TOOL) {
			if (toolDefaults.hasChanges()) {
				SignatureToolDefaults.setBorderColor(getDialog().getOuterColorButton().getColor());
				SignatureToolDefaults
						.setBorderStyle(ColorUtil.asString(getDialog().getBorderStyleCombo().getSelectedItem()).charAt(0));
				SignatureToolDefaults.setBorderWidth(ColorUtil.toDouble(getDialog().getBorderWidthSpinner().getValue()));
				SignatureToolDefaults.setFillColor(getDialog().getInnerColorButton().getColor());
				SignatureToolDefaults
						.setFontName(((FontItem) getDialog().getFontCombo().getSelectedItem()).getFontName());
				SignatureToolDefaults.setTextColor(getDialog().getTextColorButton().getColor());
				SignatureToolDefaults
						.setFontSize(ColorUtil.toFloat(getDialog().getFontSizeCombo().getSelectedItem()));
				SignatureToolDefaults.setModified(true);
			}
			SignatureToolDefaults.setBright(getDialog().getBrightCheckBox().isSelected());
			SignatureToolDefaults.setBorder(getDialog().getBorderCheckBox().isSelected());
		}
	}

	@Override
	protected void onInitDone() {
	}

	@Override
	protected void onDispose() {
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Ok applies changes through a fresh map in widget mode and saves the defaults in tool
		// mode. In both modes it then closes the dialog.
		if (e.getActionCommand() == "Ok") { //$NON-NLS-1$
			if (widgets != null) {
				collectChanges(new HashMap<String, Object>());
			} else {
				saveToolDefaults();
			}
			getDialog().dispose();
		} else if (e.getActionCommand() == "ChangeScript") { //$NON-NLS-1$
			ListComboHelper.updateScriptControls((ListComboDialog) dialog);
		} else if (e.getActionCommand() == "ChangeScriptAction") { //$NON-NLS-1$
			SignatureHelper.updateScriptControls((SignatureDialog) dialog);
		} else if (e.getActionCommand() == "ChangeReadOnlySet") { //$NON-NLS-1$
			SignatureHelper.updateLockControls((SignatureDialog) dialog);
		} else {
			// Commands not handled here go to the base class.
			super.actionPerformed(e);
		}
	}

	/**
	 * Builds one change map per widget, keyed by property name, holding only values that differ
	 * from the widget and are not mixed in the dialog. A widget with changes gets a
	 * FieldChangeRecord and a new map, while unchanged widgets reuse the still-empty map. The
	 * caller's map receives the first changed widget's entries. All records run as one
	 * CompoundUndoableEdit, and the method returns whether any record was made.
	 */
	@Override
	protected boolean collectChanges(Map<String, Object> changes) {
		Vector<FieldChangeRecord> changeRecords = new Vector<FieldChangeRecord>();
		// Same once-per-field bookkeeping as in loading. Its size before a widget's field is added
		// is the index of that field's FormatSnapshot.
		Vector<Object> baseFieldCounted = new Vector<Object>();
		for (int i = 0; i < widgets.size(); i++) {
			WidgetAnnotation widget = (WidgetAnnotation) widgets.get(i);
			if (outerColorChanged && !ColorUtil.isEqual(getDialog().getOuterColorButton().getColor(), widget.getBorderColor())) {
				changes.put("OuterColor", getDialog().getOuterColorButton().getColor());
			}
			// A null border style means mixed and is skipped. Only the first character of the
			// item's text is stored.
			if (getDialog().getBorderStyleCombo().getSelectedItem() != null && !ColorUtil.isEqual(widget.getBorderStyle(),
					getDialog().getBorderStyleCombo().getSelectedItem())) {
				changes.put("BorderStyle", ColorUtil.asString(getDialog().getBorderStyleCombo().getSelectedItem()).charAt(0));
			}
			// Width is skipped while ColorUtil.isEmpty accepts the editor text, which is the mixed
			// marker left by loading.
			if (!ColorUtil.isEmpty(((JSpinner.NumberEditor) getDialog().getBorderWidthSpinner().getEditor()).getTextField().getText())
					&& widget.getBorderWidth() != ColorUtil.toDouble(getDialog().getBorderWidthSpinner().getValue())) {
				changes.put("Width", ColorUtil.toDouble(getDialog().getBorderWidthSpinner().getValue()));
			}
			if (innerColorChanged && !ColorUtil.isEqual(getDialog().getInnerColorButton().getColor(), widget.getBackgroundColor())) {
				changes.put("InnerColor", getDialog().getInnerColorButton().getColor());
			}
			// newSize starts as the widget's own size. It changes only for non-signature widgets,
			// and only when the combo holds Auto or a size that ColorUtil.toFloat reads as
			// non-zero.
			float newSize = widget.getDefaultAppearance().getFontSize();
			if (!(widget instanceof SignatureWidget)
					&& (getDialog().getFontSizeCombo().getSelectedItem() != null && (ColorUtil
							.isEqual(getDialog().getFontSizeCombo().getSelectedItem(), "Auto") //$NON-NLS-1$
							|| ColorUtil.toFloat(getDialog().getFontSizeCombo().getSelectedItem()) != 0))) {
				newSize = ColorUtil.toFloat(getDialog().getFontSizeCombo().getSelectedItem());
			}
			// Only a resize of the current font happens in three cases: a check or radio widget
			// outside the radio kinds, no font selected, or font and size both unchanged, where
			// nothing is written. Otherwise a new font is made at newSize from the selected item's
			// dictionary through the document's font factory.
			if ((widgetKind != KIND_ALL_RADIO && widgetKind != KIND_RADIO_AND_CHECK
					&& (widget instanceof CheckBoxWidget || widget instanceof RadioButtonWidget))
					|| getDialog().getFontCombo().getSelectedItem() == null
					|| fontHelper.findFontItem(widget.getTextFormat()) == getDialog().getFontCombo().getSelectedItem()
							&& newSize == widget.getDefaultAppearance().getFontSize()) {
				if (newSize != widget.getDefaultAppearance().getFontSize()) {
					changes.put("Font", widget.getTextFormat().deriveFont(newSize));
				}
			} else {
				try {
					PdfDictionary font = getFontDictionary((FontItem) getDialog().getFontCombo().getSelectedItem(),
							true);
					changes.put("Font", ((FontManager) ((EditableDocument) viewer.getDocument()).getFontManager()).getFontFactory().createFont(font, newSize, null));
				} catch (Exception e1) {
					// Ignore
				}
			}
			if (textColorChanged && getDialog().getTextColorButton().getColor() != null
					&& !ColorUtil.isEqual(getDialog().getTextColorButton().getColor(), widget.getDefaultAppearance().getFillColor())) {
				changes.put("TextColor", getDialog().getTextColorButton().getColor());
			}
			// Read-only and required are field flags and are written once per field.
			if (!baseFieldCounted.contains(widget.getField())) {
				if (!dialog.getReadOnlyCheckBox().isMixed() && dialog.getReadOnlyCheckBox().isSelected() != widget.getField().isReadOnly()) {
					changes.put("ReadOnly", getDialog().getReadOnlyCheckBox().isSelected());
				}
				if (!dialog.getRequiredCheckBox().isMixed() && dialog.getRequiredCheckBox().isSelected() != widget.getField().isRequired()) {
					changes.put("Required", getDialog().getRequiredCheckBox().isSelected());
				}
			}
			// Locked is a widget property, checked for every widget.
			if (!dialog.getLockedCheckBox().isMixed() && dialog.getLockedCheckBox().isSelected() != widget.isLocked()) {
				changes.put("Locked", getDialog().getLockedCheckBox().isSelected());
			}
			// Orientation is written only while the combo is enabled and has an item, adding the
			// offset back as shown in loading.
			if (dialog.getOrientationCombo().isEnabled() && dialog.getOrientationCombo().getSelectedItem() != null
					&& widget.getRotation() != (ColorUtil.toInt(getDialog().getOrientationCombo().getSelectedItem())
							+ orientationOffset) % 360) {
				changes.put("WidgetOrientation",
						(ColorUtil.toInt(getDialog().getOrientationCombo().getSelectedItem()) + orientationOffset) % 360);
			}
			// Visibility changes only when the chosen state differs from the loaded common state,
			// and is written as flag toggles. Example: a printable no-view widget set to not
			// printable gets Printable false and NoView false, with Hidden untouched. Setting
			// hidden leaves NoView and Printable as they are.
			if (dialog.getVisibilityCombo().getSelectedItem() != null && !ColorUtil.isEqual(dialog.getVisibilityCombo().getSelectedItem(), visibilityState)) {
				String newState = ColorUtil.asString(getDialog().getVisibilityCombo().getSelectedItem());
				if (!widget.isPrintable()
						&& (ColorUtil.isEqual(newState, STATE_VISIBLE)
								|| ColorUtil.isEqual(newState, STATE_NO_VIEW))
						|| widget.isPrintable() && ColorUtil.isEqual(newState, STATE_NOT_PRINTABLE)) {
					changes.put("Printable", !widget.isPrintable());
				}
				if (widget.isHidden()
						&& (ColorUtil.isEqual(newState, STATE_VISIBLE)
								|| ColorUtil.isEqual(newState, STATE_NOT_PRINTABLE)
								|| ColorUtil.isEqual(newState, STATE_NO_VIEW))
						|| !widget.isHidden() && ColorUtil.isEqual(newState, STATE_HIDDEN)) {
					changes.put("Hidden", !widget.isHidden());
				}
				if (widget.isNoView()
						&& (ColorUtil.isEqual(newState, STATE_VISIBLE)
								|| ColorUtil.isEqual(newState, STATE_NOT_PRINTABLE))
						|| !widget.isNoView() && ColorUtil.isEqual(newState, STATE_NO_VIEW)) {
					changes.put("NoView", !widget.isNoView());
				}
			}
			if (widgetKind == KIND_ALL_TEXT) {
				if (((TextFieldDialog) dialog).getAlignmentCombo().getSelectedItem() != null) {
					// Center maps to 1, Right to 2 and anything else to 0, matching the loading
					// side.
					int newAlign = 0;
					if (ColorUtil.isEqual(((TextFieldDialog) dialog).getAlignmentCombo().getSelectedItem(),
							Messages.getString("Center"))) { //$NON-NLS-1$
						newAlign = 1;
					} else if (ColorUtil.isEqual(((TextFieldDialog) dialog).getAlignmentCombo().getSelectedItem(),
							Localizer.AnnotationStrings.getString("Right"))) { //$NON-NLS-1$
						newAlign = 2;
					}
					if (widget.getAlignment() != newAlign) {
						changes.put("AlignHoriz", newAlign);
					}
				}
				if (!baseFieldCounted.contains(widget.getField())) {
					// The default value is skipped while the field shows mixedResultsText, and
					// when old and new are both empty, so null and "" count as equal.
					if (!ColorUtil.isEqual(mixedResultsText, ((TextFieldDialog) dialog).getDefaultValueField().getText())
							&& !ColorUtil.isEqual(((FormField2) widget.getField()).getDefaultValue(),
									((TextFieldDialog) dialog).getDefaultValueField().getText())
							&& (!ColorUtil.isEmpty(((FormField2) widget.getField()).getDefaultValue())
									|| !ColorUtil.isEmpty(((TextFieldDialog) dialog).getDefaultValueField().getText()))) {
						changes.put("DefaultValue", ((TextFieldDialog) dialog).getDefaultValueField().getText());
					}
					if (!((TextFieldDialog) dialog).getMultilineCheckBox().isMixed()
							&& ((TextFieldDialog) dialog).getMultilineCheckBox().isSelected() != ((TextFieldWidget) widget.getField())
									.isMultiline()) {
						changes.put("Multiline", ((TextFieldDialog) dialog).getMultilineCheckBox().isSelected());
					}
					if (!((TextFieldDialog) dialog).getPasswordCheckBox().isMixed()
							&& ((TextFieldDialog) dialog).getPasswordCheckBox().isSelected() != ((TextFieldWidget) widget.getField())
									.isPassword()) {
						changes.put("Password", ((TextFieldDialog) dialog).getPasswordCheckBox().isSelected());
					}
					if (!((TextFieldDialog) dialog).getRichTextCheckBox().isMixed()
							&& ((TextFieldDialog) dialog).getRichTextCheckBox().isSelected() != ((TextFieldWidget) widget.getField())
									.isRichText()) {
						changes.put("AllowRTF", ((TextFieldDialog) dialog).getRichTextCheckBox().isSelected());
					}
					if (!((TextFieldDialog) dialog).getCombCheckBox().isMixed()
							&& ((TextFieldDialog) dialog).getCombCheckBox().isSelected() != ((TextFieldWidget) widget.getField())
									.isComb()) {
						changes.put("Comb", ((TextFieldDialog) dialog).getCombCheckBox().isSelected());
					}
					// Spell check and scroll compare the checkbox with the do-not flag, so
					// equality means a change. The value stored is the negated checkbox.
					if (!((TextFieldDialog) dialog).getSpellCheckCheckBox().isMixed() && ((TextFieldDialog) dialog).getSpellCheckCheckBox()
							.isSelected() == ((TextFieldWidget) widget.getField()).isDoNotSpellCheck()) {
						changes.put("SpellCheck", !((TextFieldDialog) dialog).getSpellCheckCheckBox().isSelected());
					}
					if (!((TextFieldDialog) dialog).getScrollCheckBox().isMixed() && ((TextFieldDialog) dialog).getScrollCheckBox()
							.isSelected() == ((TextFieldWidget) widget.getField()).isDoNotScroll()) {
						changes.put("ScrollLong", !((TextFieldDialog) dialog).getScrollCheckBox().isSelected());
					}
					// The max length comes from the comb spinner if it is enabled, else from the
					// max chars spinner, else it is 0, and Math.max keeps it at 0 or more. With
					// both spinners disabled, a field with max length 10 gets MaxLength 0.
					int newMax = 0;
					if (((TextFieldDialog) dialog).getCombCharsSpinner().isEnabled()) {
						newMax = Math.max(
								ColorUtil.toInt(((TextFieldDialog) dialog).getCombCharsSpinner().getValue()),
								newMax);
					} else if (((TextFieldDialog) dialog).getMaxCharsSpinner().isEnabled()) {
						newMax = Math.max(
								ColorUtil.toInt(((TextFieldDialog) dialog).getMaxCharsSpinner().getValue()),
								newMax);
					}
					if (newMax != ((TextFieldWidget) widget.getField()).getMaxLength()) {
						changes.put("MaxLength", newMax);
					}
				}
			}
			if (widgetKind == KIND_ALL_RADIO || widgetKind == KIND_RADIO_AND_CHECK) {
				if (((RadioCheckDialog) dialog).getCaptionCombo().getSelectedItem() != null
						&& !ColorUtil.isEqual(widget.getCaption(),
								((RadioCheckDialog) dialog).getCaptionCombo().getSelectedItem())) {
					changes.put("Caption", ((RadioCheckDialog) dialog).getCaptionCombo().getSelectedItem());
				}
				if (widgetKind == KIND_ALL_RADIO) {
					// -1 means neither shape radio is selected, and it is skipped.
					int newShape = ((RadioCheckDialog) dialog).getCircleShapeRadio().isSelected() ? 0
							: ((RadioCheckDialog) dialog).getSquareShapeRadio().isSelected() ? 1 : -1;
					if (newShape != -1 && ((RadioButtonWidget) widget).getBorderShape() != newShape) {
						changes.put("BorderShape", newShape);
					}
				}
			}
			if (!baseFieldCounted.contains(widget.getField()) && (widgetKind == KIND_LIST_AND_COMBO
					|| widgetKind == KIND_ALL_LIST || widgetKind == KIND_ALL_COMBO)) {
				// Choice flags are written once per field, following the same mixed rules as
				// loading.
				if (!((ListComboDialog) dialog).getSortCheckBox().isMixed() && ((ListComboDialog) dialog)
						.getSortCheckBox().isSelected() != ((ChoiceField) widget.getField()).isSorted()) {
					changes.put("Sort", ((ListComboDialog) dialog).getSortCheckBox().isSelected());
				}
				if (!((ListComboDialog) dialog).getCommitImmediatelyCheckBox().isMixed() && ((ListComboDialog) dialog)
						.getCommitImmediatelyCheckBox().isSelected() != ((ChoiceField) widget.getField()).isCommitOnSelChange()) {
					changes.put("CommitChange", ((ListComboDialog) dialog).getCommitImmediatelyCheckBox().isSelected());
				}
				if (widgetKind == KIND_ALL_LIST
						&& !((ListComboDialog) dialog).getMultiSelectCheckBox().isMixed()
						&& ((ListComboDialog) dialog).getMultiSelectCheckBox().isSelected() != ((ChoiceField) widget.getField())
								.isMultiSelect()) {
					changes.put("MultiSelect", ((ListComboDialog) dialog).getMultiSelectCheckBox().isSelected());
				}
				if (widgetKind == KIND_ALL_COMBO
						&& !((ListComboDialog) dialog).getEditableCheckBox().isMixed()
						&& ((ListComboDialog) dialog).getEditableCheckBox().isSelected() != ((ChoiceField) widget.getField())
								.isEditable()) {
					changes.put("Editable", ((ListComboDialog) dialog).getEditableCheckBox().isSelected());
				}
				if (widgetKind == KIND_ALL_COMBO
						&& !((ListComboDialog) dialog).getSpellCheckCheckBox().isMixed()
						&& ((ListComboDialog) dialog).getSpellCheckCheckBox().isSelected() == ((ChoiceField) widget.getField())
								.isDoNotSpellCheck()) {
					changes.put("SpellCheck", !((ListComboDialog) dialog).getSpellCheckCheckBox().isSelected());
				}
				// The keystroke list is rebuilt only when a script radio is selected. The none
				// radio gives an empty list. Custom text equal to mixedResultsText reuses this
				// field's existing first keystroke action, and any other non-empty text becomes a
				// new action.
				if (widgetKind == KIND_ALL_LIST
						&& (((ListComboDialog) dialog).getNoKeystrokeScriptRadio().isSelected()
								|| ((ListComboDialog) dialog).getCustomKeystrokeScriptRadio().isSelected())) {
					@SuppressWarnings("unchecked")
					Vector<JavaScriptAction> newKeystrokes = new Vector<JavaScriptAction>();
					if (((ListComboDialog) dialog).getCustomKeystrokeScriptRadio().isSelected()
							&& !ColorUtil.isEmpty(((ListComboDialog) dialog).getKeystrokeScriptField().getText())) {
						if (ColorUtil.isEqual(mixedResultsText,
								((ListComboDialog) dialog).getKeystrokeScriptField().getText())) {
							try {
								newKeystrokes.add((JavaScriptAction) widget.getField().getActions().getKeystrokeActions().get(0));
							} catch (Exception e) {
								AppLog.logError(e, viewer.getDocument().getPDFSource().getName());
							}
						} else {
							newKeystrokes.add(new JavaScriptAction(((ListComboDialog) dialog).getKeystrokeScriptField().getText()));
						}
					}
					// The list is written when it differs from the field's list, unless it is
					// empty and the field has none. A missing AdditionalActions is set on the
					// field right away, before the edit runs.
					if ((widget.getField().getActions() == null
							|| !newKeystrokes.equals(widget.getField().getActions().getKeystrokeActions()))
							&& (newKeystrokes.size() != 0 || widget.getField().getActions() != null
									&& widget.getField().getActions().getKeystrokeActions() != null)) {
						if (widget.getField().getActions() == null) {
							widget.getField().setActions(new AdditionalActions());
						}
						changes.put("KeystrokeActions", newKeystrokes);
					}
				}
			}
			if (widgetKind == KIND_ALL_TEXT || widgetKind == KIND_ALL_COMBO
					|| widgetKind == KIND_TEXT_AND_COMBO) {
				// Format writes need a selected category and run once per field.
				if (!baseFieldCounted.contains(widget.getField())
						&& dialog.getFormatCategoryCombo().getSelectedItem() != null) {
					@SuppressWarnings("unchecked")
					Vector<JavaScriptAction> newFormats = new Vector<JavaScriptAction>(),
							newKeystrokes = new Vector<JavaScriptAction>();

					// FORMAT_NONE leaves both lists empty, which removes existing format and
					// keystroke actions.
					if (!ColorUtil.isEqual(dialog.getFormatCategoryCombo().getSelectedItem(), FORMAT_NONE)) {
						String numFormat = "", numKeystroke = ""; //$NON-NLS-1$ //$NON-NLS-2$
						if (ColorUtil.isEqual(dialog.getFormatCategoryCombo().getSelectedItem(), FORMAT_NUMBER)
								|| ColorUtil.isEqual(dialog.getFormatCategoryCombo().getSelectedItem(), FORMAT_PERCENT)) {
							// When a control shows mixed (null selection, index -1, a mixed
							// checkbox, or mixed text), the value is taken from the snapshot of
							// this distinct field. That snapshot holds the parameters parsed
							// from this field's own format script, so a mixed value is kept per
							// field instead of overwritten.
							String symbol = getDialog().getSymbolCombo().getSelectedItem() == null
									? formatSnapshots.get(baseFieldCounted.size()).getSymbol()
									: getDialog().getSymbolCombo().getSelectedItem().toString();
							// A decimals index of -1 means mixed, so the snapshot value is used.
							int decimals = getDialog().getDecimalsCombo()
									.getSelectedIndex() == -1
											? formatSnapshots.get(baseFieldCounted.size()).getDecimals()
											: getDialog().getDecimalsCombo().getSelectedIndex();
							// Collects the shared "(symbol, decimals" part used by both number and
							// percent scripts.
							numFormat = "(" + symbol + ", " + decimals; //$NON-NLS-1$ //$NON-NLS-2$
							if (ColorUtil.isEqual(dialog.getFormatCategoryCombo().getSelectedItem(), FORMAT_NUMBER)) {
								boolean useThousands = getDialog().getThousandsCheckBox().isMixed()
										? formatSnapshots.get(baseFieldCounted.size()).usesThousands()
										: getDialog().getThousandsCheckBox().isSelected();
								boolean parentheses = getDialog().getParenthesesCheckBox().isMixed()
										? formatSnapshots.get(baseFieldCounted.size()).usesParenthesesNegative()
										: getDialog().getParenthesesCheckBox().isSelected();
								// Rebuilds the bit set parsed in loadFormatState: 1 for thousands
								// plus 2 for parentheses.
								int sepOptions = (useThousands ? 1 : 0)
										+ (parentheses ? 0x2 : 0x0);
								// The fourth argument is always written as 0.
								numFormat = "AFNumber_Format" + numFormat + ", " + //$NON-NLS-1$ //$NON-NLS-2$
										sepOptions + ", 0, \""; //$NON-NLS-1$
								String curSymbol = getDialog().getCurrencySymbolCombo().getSelectedItem() == null
										? formatSnapshots.get(baseFieldCounted.size()).getCurrencySymbol()
										: getDialog().getCurrencySymbolCombo().getSelectedItem().toString();
								int format = getDialog().getNegativeStyleCombo()
										.getSelectedIndex() == -1
												? formatSnapshots.get(baseFieldCounted.size()).getNegativeStyle()
												: getDialog().getNegativeStyleCombo().getSelectedIndex();
								if (!ColorUtil.isEqual(curSymbol,
										Localizer.AnnotationStrings.getString("None"))) { //$NON-NLS-1$
									if (format == 2) {
										numFormat += " "; //$NON-NLS-1$
									}
									for (int j = 0; j < curSymbol.length(); j++) {
										numFormat += String.format("\\u%04x", //$NON-NLS-1$
												Integer.valueOf(curSymbol.charAt(j)));
									}
									if (format == 0) {
										numFormat += " "; //$NON-NLS-1$
									}
								}
								numFormat += "\", " + (format < 2 ? "true" : "false") + ");"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
								numKeystroke = "AFNumber_Keystroke" + numFormat.substring(15); //$NON-NLS-1$
							} else {
								// Percent scripts close right after the decimals, and the
								// keystroke reuses everything after the 16-character prefix.
								numFormat = "AFPercent_Format" + numFormat + ");"; //$NON-NLS-1$ //$NON-NLS-2$
								numKeystroke = "AFPercent_Keystroke" + numFormat.substring(16); //$NON-NLS-1$
							}
						} else if (ColorUtil.isEqual(dialog.getFormatCategoryCombo().getSelectedItem(), FORMAT_DATE)) {
							// An unselected date list means mixed, so this field's existing format
							// and keystroke scripts are reused.
							if (getDialog().getDateFormatList().getSelectedIndex() == -1) {
								try {
									numFormat = ((JavaScriptAction) widget.getField().getActions().getFormatActions().get(0))
											.getScript();
									numKeystroke = ((JavaScriptAction) widget.getField().getActions().getKeystrokeActions().get(0))
											.getScript();
								} catch (Exception e) {
									AppLog.logError(e, viewer.getDocument().getPDFSource().getName());
								}
							} else if (ColorUtil.isEqual(CUSTOM_DATE_ITEM,
									getDialog().getDateFormatList().getSelectedValue())) {
								// A custom pattern comes from the text field, or from this field's
								// snapshot when the text is mixed, and is written with the Ex
								// variants.
								String curSelection = ColorUtil.isEqual(getDialog().getCustomDateFormatField().getText(),
										mixedResultsText) ? formatSnapshots.get(baseFieldCounted.size()).getDateFormat()
												: getDialog().getCustomDateFormatField().getText();
								numFormat = "AFDate_FormatEx(\"" + curSelection + "\");"; //$NON-NLS-1$ //$NON-NLS-2$
								numKeystroke = "AFDate_KeystrokeEx(\"" + curSelection + "\");"; //$NON-NLS-1$ //$NON-NLS-2$
							} else {
								// A listed pattern is written as it stands.
								numFormat = "AFDate_FormatEx(\"" + getDialog().getDateFormatList().getSelectedValue() //$NON-NLS-1$
										+ "\");"; //$NON-NLS-1$
								numKeystroke = "AFDate_KeystrokeEx(\"" + getDialog().getDateFormatList().getSelectedValue() //$NON-NLS-1$
										+ "\");"; //$NON-NLS-1$
							}
						} else if (ColorUtil.isEqual(dialog.getFormatCategoryCombo().getSelectedItem(), FORMAT_TIME)) {
							// An unselected time list also reuses the field's existing scripts.
							if (getDialog().getTimeFormatList().getSelectedIndex() == -1) {
								try {
									numFormat = ((JavaScriptAction) widget.getField().getActions().getFormatActions().get(0))
											.getScript();
									numKeystroke = ((JavaScriptAction) widget.getField().getActions().getKeystrokeActions().get(0))
											.getScript();
								} catch (Exception e) {
									AppLog.logError(e, viewer.getDocument().getPDFSource().getName());
								}
							} else if (ColorUtil.isEqual(CUSTOM_DATE_ITEM,
									getDialog().getTimeFormatList().getSelectedValue())) {
								String curSelection = ColorUtil.isEqual(getDialog().getCustomTimeFormatField().getText(),
										mixedResultsText) ? formatSnapshots.get(baseFieldCounted.size()).getTimeFormat()
												: getDialog().getCustomTimeFormatField().getText();
								numFormat = "AFTime_FormatEx(\"" + curSelection + "\");"; //$NON-NLS-1$ //$NON-NLS-2$
								numKeystroke = "AFTime_KeystrokeEx(\"" + curSelection + "\");"; //$NON-NLS-1$ //$NON-NLS-2$
							} else {
								// A listed time format writes its index to AFTime_Format and its
								// item text to AFTime_Keystroke.
								numFormat = "AFTime_Format(" + getDialog().getTimeFormatList().getSelectedIndex() + //$NON-NLS-1$
										");"; //$NON-NLS-1$
								numKeystroke = "AFTime_Keystroke(\"" + getDialog().getTimeFormatList().getSelectedValue() //$NON-NLS-1$
										+ "\");"; //$NON-NLS-1$
							}
						} else if (ColorUtil.isEqual(dialog.getFormatCategoryCombo().getSelectedItem(), FORMAT_SPECIAL)) {
							// An unselected special list reuses the field's existing scripts.
							if (getDialog().getSpecialFormatList().getSelectedIndex() == -1) {
								try {
									numFormat = ((JavaScriptAction) widget.getField().getActions().getFormatActions().get(0))
											.getScript();
									numKeystroke = ((JavaScriptAction) widget.getField().getActions().getKeystrokeActions()
											.get(0)).getScript();
								} catch (Exception e) {
									AppLog.logError(e, viewer.getDocument().getPDFSource().getName());
								}
							} else if (ColorUtil.isEqual(CUSTOM_SPECIAL_ITEM,
									getDialog().getSpecialFormatList().getSelectedValue())) {
								// A custom special mask produces only a keystroke script, so the
								// format list stays empty.
								String curSelection = ColorUtil.isEqual(getDialog().getCustomSpecialFormatField().getText(),
										mixedResultsText)
												? formatSnapshots.get(baseFieldCounted.size()).getKeystrokeFormat()
												: getDialog().getCustomSpecialFormatField().getText();
								numKeystroke = "AFSpecial_KeystrokeEx(\"" + curSelection + "\");"; //$NON-NLS-1$ //$NON-NLS-2$
							} else {
								// A listed special format writes its index to both scripts.
								numFormat = "AFSpecial_Format(" + getDialog().getSpecialFormatList().getSelectedIndex() + //$NON-NLS-1$
										");"; //$NON-NLS-1$
								numKeystroke = "AFSpecial_Keystroke(" + getDialog().getSpecialFormatList().getSelectedIndex() + //$NON-NLS-1$
										");"; //$NON-NLS-1$
							}
						} else if (ColorUtil.isEqual(dialog.getFormatCategoryCombo().getSelectedItem(), FORMAT_OTHER)) {
							// For other formats, mixed text takes the snapshot value, and empty
							// text writes no script.
							if (ColorUtil.isEqual(getDialog().getCustomFormatScriptField().getText(), mixedResultsText)) {
								numFormat = formatSnapshots.get(baseFieldCounted.size()).getCustomFormat();
							} else if (!ColorUtil.isEmpty(getDialog().getCustomFormatScriptField().getText())) {
								numFormat = getDialog().getCustomFormatScriptField().getText();
							}
							if (ColorUtil.isEqual(getDialog().getCustomKeystrokeScriptField().getText(), mixedResultsText)) {
								numKeystroke = formatSnapshots.get(baseFieldCounted.size()).getKeystrokeFormat();
							} else if (!ColorUtil.isEmpty(getDialog().getCustomKeystrokeScriptField().getText())) {
								numKeystroke = getDialog().getCustomKeystrokeScriptField().getText();
							}
						}
						// Only non-empty scripts become actions.
						if (!ColorUtil.isEmpty(numFormat)) {
							newFormats.add(new JavaScriptAction(numFormat));
						}
						if (!ColorUtil.isEmpty(numKeystroke)) {
							newKeystrokes.add(new JavaScriptAction(numKeystroke));
						}
					}
					// An action list is written when it differs from the current one. Nothing is
					// written when the new list is empty and the field has no such list, which
					// avoids recording a no-op. AdditionalActions is created first when the field has
					// none.
					if ((widget.getField().getActions() == null
							|| !newFormats.equals(widget.getField().getActions().getFormatActions()))
							&& (newFormats.size() != 0 || widget.getField().getActions() != null
									&& widget.getField().getActions().getFormatActions() != null)) {
						if (widget.getField().getActions() == null) {
							widget.getField().setActions(new AdditionalActions());
						}
						changes.put("FormatActions", newFormats);
					}
					if ((widget.getField().getActions() == null
							|| !newKeystrokes.equals(widget.getField().getActions().getKeystrokeActions()))
							&& (newKeystrokes.size() != 0 || widget.getField().getActions() != null
									&& widget.getField().getActions().getKeystrokeActions() != null)) {
						if (widget.getField().getActions() == null) {
							widget.getField().setActions(new AdditionalActions());
						}
						changes.put("KeystrokeActions", newKeystrokes);
					}
				}
				// Validation is written once per field, and only when one of the three radios is
				// selected.
				if (!baseFieldCounted.contains(widget.getField()) && (getDialog().getNoValidationRadio().isSelected()
						|| getDialog().getCustomValidationRadio().isSelected() || getDialog().getRangeValidationRadio().isSelected())) {
					@SuppressWarnings("unchecked")
					Vector<JavaScriptAction> newValidations = new Vector<JavaScriptAction>();
					if (!getDialog().getNoValidationRadio().isSelected()) {
						String validation = null;
						if (getDialog().getCustomValidationRadio().isSelected()) {
							// Mixed custom text reuses this field's first validation script.
							if (ColorUtil.isEqual(getDialog().getValidationScriptField().getText(), mixedResultsText)) {
								try {
									validation = ((JavaScriptAction) widget.getField().getActions().getValidateActions().get(0))
											.getScript();
								} catch (Exception e) {
									AppLog.logError(e, viewer.getDocument().getPDFSource().getName());
								}
							} else {
								validation = getDialog().getValidationScriptField().getText();
							}
						} else {
							try {
								double min = ColorUtil.toDouble(getDialog().getRangeMinField().getValue());
								double max = ColorUtil.toDouble(getDialog().getRangeMaxField().getValue());
								// An empty bound, left by a mixed load, is read back from this
								// field's own range script.
								if (ColorUtil.isEmpty(getDialog().getRangeMinField().getValue())
										|| ColorUtil.isEmpty(getDialog().getRangeMaxField().getValue())) {
									String curScript = ((JavaScriptAction) widget.getField().getActions().getValidateActions()
											.get(0)).getScript();
									if (ColorUtil.isEmpty(getDialog().getRangeMinField().getValue())) {
										min = ColorUtil.toDouble(curScript.substring(
												curScript.indexOf(",") + 1, //$NON-NLS-1$
												curScript.indexOf(",", curScript.indexOf(",") + 1))); //$NON-NLS-1$ //$NON-NLS-2$
									}
									if (ColorUtil.isEmpty(getDialog().getRangeMaxField().getValue())) {
										max = ColorUtil.toDouble(curScript.substring(
												curScript.lastIndexOf(",") + 1, //$NON-NLS-1$
												curScript.lastIndexOf(")"))); //$NON-NLS-1$
									}
								}
								// Reversed bounds are swapped. Example: min 10 and max 5 give
								// AFRange_Validate(true, 5.0, true, 10.0);.
								if (min > max) {
									double temp = min;
									min = max;
									max = temp;
								}
								validation = "AFRange_Validate(true, " + min + ", true, " + //$NON-NLS-1$ //$NON-NLS-2$
										max + ");"; //$NON-NLS-1$
							} catch (Exception e) {
								AppLog.logError(e, viewer.getDocument().getPDFSource().getName());
							}
						}
						if (!ColorUtil.isEmpty(validation)) {
							newValidations.add(new JavaScriptAction(validation));
						}
					}
					if ((widget.getField().getActions() == null
							|| !newValidations.equals(widget.getField().getActions().getValidateActions()))
							&& (newValidations.size() != 0 || widget.getField().getActions() != null
									&& widget.getField().getActions().getValidateActions() != null)) {
						if (widget.getField().getActions() == null) {
							widget.getField().setActions(new AdditionalActions());
						}
						changes.put("ValidateActions", newValidations);
					}
				}
				if (!baseFieldCounted.contains(widget.getField())
						&& (getDialog().getNoCalculationRadio().isSelected() || getDialog().getCustomCalculationRadio().isSelected()
								|| getDialog().getSimpleCalculationRadio().isSelected())) {
					@SuppressWarnings("unchecked")
					Vector<JavaScriptAction> newScripts = new Vector<JavaScriptAction>();
					// Calculation is written once per field and only when a radio is selected. The
					// none radio leaves the list empty.
					if (!getDialog().getNoCalculationRadio().isSelected()) {
						String script;
						if (getDialog().getCustomCalculationRadio().isSelected()) {
							String curScript = ""; //$NON-NLS-1$
							// For edited custom text, simplified notation follows the checkbox, or
							// this field's current script when the checkbox is mixed.
							if (!ColorUtil.isEqual(getDialog().getCalculationScriptField().getText(), mixedResultsText)) {
								curScript = getDialog().getCalculationScriptField().getText();
								boolean needWeirdCode = true;
								if (getDialog().getSimplifiedNotationCheckBox().isMixed()) {
									try {
										needWeirdCode = ((JavaScriptAction) widget.getField().getActions().getCalculateActions().get(0))
												.getScript().contains("/** BVCALC"); //$NON-NLS-1$
									} catch (Exception e) {
										AppLog.logError(e, viewer.getDocument().getPDFSource().getName());
									}
								} else {
									needWeirdCode = getDialog().getSimplifiedNotationCheckBox().isSelected();
								}
								if (needWeirdCode) {
									curScript = "/** BVCALC " + curScript + " EVCALC **/"; //$NON-NLS-1$ //$NON-NLS-2$
									StringTokenizer st = new StringTokenizer(
											getDialog().getCalculationScriptField().getText(), " "); //$NON-NLS-1$
									if (st.countTokens() > 0) {
										curScript += "event.value="; //$NON-NLS-1$
									}
									while (st.hasMoreElements()) {
										String token = st.nextToken();
										if (!"%^*+-/!==()[]':0<>?,.".contains(token) //$NON-NLS-1$
												&& ColorUtil.toDouble(token) == 0) {
											curScript += "AFMakeNumber(getField(\"" + token + "\").value) "; //$NON-NLS-1$ //$NON-NLS-2$
										} else {
											curScript += token + " "; //$NON-NLS-1$
										}
									}
								}
							} else {
								// Mixed text reuses this field's script, wrapped or unwrapped when
								// the non-mixed checkbox disagrees with its marker.
								try {
									curScript = ((JavaScriptAction) widget.getField().getActions().getCalculateActions().get(0))
											.getScript();
								} catch (Exception e) {
									AppLog.logError(e, viewer.getDocument().getPDFSource().getName());
								}
								if (!getDialog().getSimplifiedNotationCheckBox().isMixed()
										&& getDialog().getSimplifiedNotationCheckBox().getState() == 1 != curScript
												.contains("/** BVCALC")) { //$NON-NLS-1$
									if (getDialog().getSimplifiedNotationCheckBox().getState() == 1) {
										// tokenize the stored script before it gets wrapped
										StringTokenizer st = new StringTokenizer(curScript, " "); //$NON-NLS-1$
										curScript = "/** BVCALC " + curScript + " EVCALC **/"; //$NON-NLS-1$ //$NON-NLS-2$
										if (st.countTokens() > 0) {
											curScript += "event.value="; //$NON-NLS-1$
										}
										while (st.hasMoreElements()) {
											String token = st.nextToken();
											if (!"%^*+-/!==()[]':0<>?,.".contains(token) //$NON-NLS-1$
													&& ColorUtil.toDouble(token) == 0) {
												curScript += "AFMakeNumber(getField(\"" + //$NON-NLS-1$
														token + "\").value) "; //$NON-NLS-1$
											} else {
												curScript += token + " "; //$NON-NLS-1$
											}
										}
									} else {
										// Unwrapping keeps only the text between the two marker
										// ends.
										curScript = curScript.substring(
												curScript.indexOf("/** BVCALC ") + 11, //$NON-NLS-1$
												curScript.indexOf(" EVCALC **/")); //$NON-NLS-1$
									}
								}
							}
							script = curScript;
						} else {
							// Simple calculations take the operation from the combo, or from the
							// existing script's first quoted text when the combo shows mixed.
							String curScript = ""; //$NON-NLS-1$
							try {
								curScript = ((JavaScriptAction) widget.getField().getActions().getCalculateActions().get(0))
										.getScript();
							} catch (Exception e) {
								AppLog.logError(e, viewer.getDocument().getPDFSource().getName());
							}
							String curSelection = getDialog().getCalculationOperationCombo()
									.getSelectedItem() == null
											? curScript.substring(
													curScript.indexOf("\"") + 1, //$NON-NLS-1$
													curScript.indexOf("\"", curScript.indexOf("\"") + 1)) //$NON-NLS-1$ //$NON-NLS-2$
											: getDialog().getCalculationOperationCombo()
													.getSelectedItem().toString();
							String setScript = "AFSimple_Calculate(\"" + curSelection + "\", new Array ("; //$NON-NLS-1$ //$NON-NLS-2$
							// The selected names form the array. With no selection and an existing
							// "new Array (", the rest of the existing script after those 11
							// characters is copied, closing "));" included. Example: existing
							// AFSimple_Calculate("SUM", new Array ("a", "b")); with no selection
							// and operation PRD gives AFSimple_Calculate("PRD", new Array ("a",
							// "b"));.
							Object[] selectedFields = getDialog().getCalculationFieldList().getSelectedValues();
							if (selectedFields.length != 0 || curScript.indexOf("new Array (") == -1) { //$NON-NLS-1$
								for (int j = 0; j < selectedFields.length; j++) {
									if (j != 0) {
										setScript += ", "; //$NON-NLS-1$
									}
									setScript += "\"" + selectedFields[j] + "\""; //$NON-NLS-1$ //$NON-NLS-2$
								}
							} else {
								setScript += curScript.substring(curScript.indexOf("new Array (") + 11); //$NON-NLS-1$
							}
							// The closing "));" is added only when the array was built from the
							// selection.
							if (selectedFields.length != 0 || curScript.indexOf("new Array (") == -1) { //$NON-NLS-1$
								setScript += "));"; //$NON-NLS-1$
							}
							script = setScript;
						}
						if (!ColorUtil.isEmpty(script)) {
							newScripts.add(new JavaScriptAction(script));
						}
					}
					if ((widget.getField().getActions() == null
							|| !newScripts.equals(widget.getField().getActions().getCalculateActions()))
							&& (newScripts.size() != 0 || widget.getField().getActions() != null
									&& widget.getField().getActions().getCalculateActions() != null)) {
						if (widget.getField().getActions() == null) {
							widget.getField().setActions(new AdditionalActions());
						}
						changes.put("CalculateActions", newScripts);
						// a calculated field joins the form's calculation order, one no longer calculated leaves it
						FormField2 calculated = (FormField2) widget.getField();
						Vector<?> order = calculated.getForm().getCalculationOrder();
						// The last argument is the field's current position in the calculation
						// order, or -1 when the form has no order.
						calculated.getForm().moveInCalculationOrder(calculated, newScripts.isEmpty(), order == null ? -1 : order.indexOf(calculated));
					}
				}
			}
			// Signatures are handled once per field when one of the three radios is selected. The
			// nothing and lock radios give an empty format list.
			if (!baseFieldCounted.contains(widget.getField()) && widgetKind == KIND_ALL_SIGNATURE
					&& (((SignatureDialog) dialog).getNothingRadio().isSelected()
							|| ((SignatureDialog) dialog).getLockFieldsRadio().isSelected()
							|| ((SignatureDialog) dialog).getRunScriptRadio().isSelected())) {
				@SuppressWarnings("unchecked")
				Vector<JavaScriptAction> newFormats = new Vector<JavaScriptAction>();
				if (((SignatureDialog) dialog).getRunScriptRadio().isSelected()
						&& !ColorUtil.isEmpty(((SignatureDialog) dialog).getScriptField().getText())) {
					if (ColorUtil.isEqual(mixedResultsText,
							((SignatureDialog) dialog).getScriptField().getText())) {
						try {
							newFormats.add((JavaScriptAction) widget.getField().getActions()
									.getFormatActions().get(0));
						} catch (Exception e) {
							AppLog.logError(e, viewer.getDocument().getPDFSource().getName());
						}
					} else {
						newFormats.add(new JavaScriptAction(((SignatureDialog) dialog)
								.getScriptField().getText()));
					}
				}
				if ((widget.getField().getActions() == null
						|| !newFormats.equals(widget.getField().getActions().getFormatActions()))
						&& (newFormats.size() != 0 || widget.getField().getActions() != null
								&& widget.getField().getActions().getFormatActions() != null)) {
					if (widget.getField().getActions() == null) {
						widget.getField().setActions(new AdditionalActions());
					}
					changes.put("FormatActions", newFormats);
				}
				// A lock action is written only when the combo has an item. A disabled combo
				// writes null.
				if (((SignatureDialog) dialog).getLockActionCombo().getSelectedItem() != null) {
					String newAction = ((SignatureDialog) dialog).getLockActionCombo().isEnabled()
							? ((SignatureDialog) dialog).getLockActionCombo().getSelectedItem().toString()
							: null;
					if (!ColorUtil.isEqual(newAction,
							((SignatureField) widget.getField()).getLockAction()))
						changes.put("LockAction", newAction);
				}
				// Locked names are written only after the user touched the list. An "All" action
				// stores an empty list, and when the combo has no item the field's own action
				// decides.
				if (lockedFieldsChanged) {
					Vector<Object> lockedFields = new Vector<Object>();
					if (((((SignatureDialog) dialog).getLockActionCombo()
							.getSelectedItem() == null)
									? ((SignatureField) widget.getField()).getLockAction()
									: ((SignatureDialog) dialog).getLockActionCombo().getSelectedItem()
											.toString()) != "All") { //$NON-NLS-1$
						for (int j = 0; j < ((SignatureDialog) dialog).getLockFieldList()
								.getSelectedValues().length; j++) {
							lockedFields.add(((SignatureDialog) dialog)
									.getLockFieldList().getSelectedValues()[j]);
						}
					}
					changes.put("LockFields", lockedFields);
				}
			}
			// The widget's changes are recorded with its own page index, and a fresh map lets the
			// next widget start empty.
			if (changes.size() != 0) {
				changeRecords.add(new FieldChangeRecord(widget, viewer,
						ColorUtil.toInt(widgetPageIndices.get(i)), true, changes));
				changes = new HashMap<String, Object>();
			}
			if (!baseFieldCounted.contains(widget.getField())) {
				baseFieldCounted.add(widget.getField());
			}
		}
		// All records form one undoable edit, named from the "ChangeAnnotation" and "Fields"
		// messages only when more than one widget changed. It is performed, then registered with
		// the undo manager when the viewer is a NotesViewer.
		if (changeRecords.size() > 0) {
			CompoundUndoableEdit actionUndo = new CompoundUndoableEdit(changeRecords);
			if (changeRecords.size() > 1) {
				actionUndo.setPresentationName(MessageFormat.format(Messages.getString("ChangeAnnotation"), //$NON-NLS-1$
						Messages.getString("Fields"))); //$NON-NLS-1$
			}
			try {
				actionUndo.perform();
			} catch (PDFException e) {
				// ignore
			}
			if (viewer instanceof NotesViewer) {
				((UndoManager) ((NotesViewer) viewer).getUndoManager()).registerEdit(actionUndo);
			}
		}
		return changeRecords.size() > 0;
	}

	/**
	 * Works out one kind for the whole selection. Text field widgets count as text. Only these
	 * mixes are allowed: text with combo, list with combo, and radio with check box. Push buttons
	 * and signatures are allowed only on their own, and anything else makes the kind null and
	 * stops the scan. For example, [combo, text] goes AllCombo then TextAndCombo, while [text,
	 * list] gives null. widgetKind must be null on entry, which holds for the first call on an
	 * instance.
	 */
	private void computeWidgetKind() {
		// The first widget sets the kind, and each later widget may only keep it or widen it to an
		// allowed mix.
		for (int i = 0; i < widgets.size(); i++) {
			Object widget = widgets.get(i);
			// The fully qualified name selects the annotation class, since the imported
			// TextFieldWidget is the form-field type cast elsewhere.
			if (widget instanceof com.solvalio.pdf.annotation.TextFieldWidget) {
				if (widgetKind == null) {
					widgetKind = KIND_ALL_TEXT;
				} else {
					if (ColorUtil.isEqual(widgetKind, KIND_ALL_TEXT)
							|| ColorUtil.isEqual(widgetKind, KIND_TEXT_AND_COMBO)) {
						continue;
					}
					if (ColorUtil.isEqual(widgetKind, KIND_ALL_COMBO)) {
						widgetKind = KIND_TEXT_AND_COMBO;
						continue;
					}
					widgetKind = null;
					break;
				}
			} else if (widget instanceof ComboBoxWidget) {
				if (widgetKind == null) {
					widgetKind = KIND_ALL_COMBO;
				} else {
					if (ColorUtil.isEqual(widgetKind, KIND_ALL_COMBO)
							|| ColorUtil.isEqual(widgetKind, KIND_TEXT_AND_COMBO)
							|| ColorUtil.isEqual(widgetKind, KIND_LIST_AND_COMBO)) {
						continue;
					}
					if (ColorUtil.isEqual(widgetKind, KIND_ALL_TEXT)) {
						widgetKind = KIND_TEXT_AND_COMBO;
						continue;
					}
					if (ColorUtil.isEqual(widgetKind, KIND_ALL_LIST)) {
						widgetKind = KIND_LIST_AND_COMBO;
						continue;
					}
					widgetKind = null;
					break;
				}
			} else if (widget instanceof ListBoxWidget) {
				if (widgetKind == null) {
					widgetKind = KIND_ALL_LIST;
				} else {
					if (ColorUtil.isEqual(widgetKind, KIND_ALL_LIST)
							|| ColorUtil.isEqual(widgetKind, KIND_LIST_AND_COMBO)) {
						continue;
					}
					if (ColorUtil.isEqual(widgetKind, KIND_ALL_COMBO)) {
						widgetKind = KIND_LIST_AND_COMBO;
						continue;
					}
					widgetKind = null;
					break;
				}
			} else if (widget instanceof RadioButtonWidget) {
				if (widgetKind == null) {
					widgetKind = KIND_ALL_RADIO;
				} else {
					if (ColorUtil.isEqual(widgetKind, KIND_ALL_RADIO)
							|| ColorUtil.isEqual(widgetKind, KIND_RADIO_AND_CHECK)) {
						continue;
					}
					widgetKind = null;
					break;
				}
			} else if (widget instanceof CheckBoxWidget) {
				// A checkbox never gets a kind of its own: alone or with radio buttons it gives
				// RadioAndCheck.
				if (widgetKind == null || ColorUtil.isEqual(widgetKind, KIND_RADIO_AND_CHECK)
						|| ColorUtil.isEqual(widgetKind, KIND_ALL_RADIO)) {
					widgetKind = KIND_RADIO_AND_CHECK;
					continue;
				}
				widgetKind = null;
				break;
			} else if (widget instanceof PushButtonWidget) {
				if (widgetKind == null || ColorUtil.isEqual(widgetKind, KIND_ALL_PUSH)) {
					widgetKind = KIND_ALL_PUSH;
					continue;
				}
				widgetKind = null;
				break;
			} else if (widget instanceof SignatureWidget) {
				if (widgetKind == null || ColorUtil.isEqual(widgetKind, KIND_ALL_SIGNATURE)) {
					widgetKind = KIND_ALL_SIGNATURE;
					continue;
				}
				widgetKind = null;
				break;
			} else {
				// Any other annotation type makes the kind null and ends the scan.
				widgetKind = null;
				break;
			}
		}
	}

	@Override
	protected WidgetDialogView getDialog() {
		return dialog;
	}

	/**
	 * Only valid in widget mode, since it reads the first entry of widgets.
	 */
	@Override
	protected FormField getFirstField() {
		return (FormField) ((WidgetAnnotation) widgets.get(0)).getField();
	}

	@Override
	protected WidgetAnnotation getFirstWidget() {
		// Returns null in tool mode.
		return (widgets == null) ? null : (WidgetAnnotation) widgets.get(0);
	}

	/**
	 * Localized marker shown in text fields for differing values. collectChanges treats any text
	 * equal to it as mixed, so a real value equal to this text is never written.
	 */
	private final String mixedResultsText = Messages.getString("MultipleResults"); //$NON-NLS-1$
}
