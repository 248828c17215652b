/*
 * Applies form-field property edits in both directions from one map. Each key that is present
 * holds the value to set, and Map.put swaps it with the field's current value, so the map ends up
 * holding the reverse. Because of that swap the same applyProperties call serves both undo and
 * redo. Redo first moves widgets to a stored field and then applies the properties, and undo runs
 * the same steps in the reverse order. After the changes it refreshes sibling widgets, fires a
 * document event, and can swap a text widget's editor component. The superclass applies whatever
 * it handles itself.
 */
package com.solvalio.pdfStudio.tasks;

import com.solvalio.editor.pages.PagePanel;
import com.solvalio.editor.tasks.AnnotationPropertiesTask;
import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.acroform.fields.ButtonFormField;
import com.solvalio.pdf.acroform.fields.ChoiceFormField;
import com.solvalio.pdf.acroform.fields.ComboFormField;
import com.solvalio.pdf.acroform.fields.FormField;
import com.solvalio.pdf.acroform.fields.SignatureFormField;
import com.solvalio.pdf.acroform.fields.TextFormField;
import com.solvalio.pdf.actions.FieldAction;
import com.solvalio.pdf.actions.ScriptAction;
import com.solvalio.pdf.actions.TriggerKeys;
import com.solvalio.pdf.annotations.components.AnnotationComponent;
import com.solvalio.pdf.annotations.components.FieldComponent;
import com.solvalio.pdf.annotations.model.TextWidget;
import com.solvalio.pdf.annotations.model.Widget;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdfStudio.editors.fields.MultilineTextFieldEditor;
import com.solvalio.pdfStudio.editors.fields.TextFieldEditor;
import com.solvalio.pdfStudio.util.ErrorReporter;
import com.solvalio.pdfStudio.util.SelectionModel;
import com.solvalio.ui.DocumentViewer;
import com.solvalio.ui.forms.FieldChangeHandler;

import java.util.Map;
import java.util.Vector;

import javax.swing.JComponent;

public class WidgetPropertiesTask extends AnnotationPropertiesTask {
	/**
	 * These are public keys of the properties map. Each key present triggers one block in
	 * applyProperties, and its stored value is replaced by the field's prior setting.
	 */
	public static final String FIELD = "Field";
	public static final String MOVE_WIDGETS = "MoveWidgets";

	public static final String READ_ONLY = "ReadOnly";
	public static final String REQUIRED = "Required";
	public static final String TOOLTIP = "Tooltip";

	public static final String FIELD_NAME = "FieldName";
	public static final String DEFAULT_VALUE = "DefaultValue";

	public static final String PASSWORD = "Password";
	public static final String ALLOW_RTF = "AllowRTF";
	public static final String MULTILINE = "Multiline";
	public static final String COMB = "Comb";
	public static final String SCROLL_LONG = "ScrollLong";
	public static final String SPELL_CHECK = "SpellCheck";
	public static final String MAX_LENGTH = "MaxLength";

	public static final String COMMIT_CHANGE = "CommitChange";
	public static final String MULTI_SELECT = "MultiSelect";
	public static final String EDITABLE = "Editable";
	public static final String SORT = "Sort";
	public static final String ITEMS = "Items";

	public static final String EXPORT = "Export";

	public static final String FORMAT_ACTIONS = "FormatActions";
	public static final String KEYSTROKE_ACTIONS = "KeystrokeActions";
	public static final String VALIDATE_ACTIONS = "ValidateActions";
	public static final String CALCULATE_ACTIONS = "CalculateActions";

	public static final String PARENT_NAME = "ParentName";
	/**
	 * These internal keys are written by applyProperties itself to keep state between passes. They
	 * hold the selection trimmed when multi-select is turned off, and the index returned by
	 * updateCalculationOrder.
	 */
	private static final String CHANGE_SELECTED_VALUES = "ChangeSelectedValues";
	private static final String OLD_CALC_ORDER_INDEX = "OldCalcOrderIndex";

	public static final String LOCK_ACTION = "LockAction";
	public static final String LOCK_FIELDS = "LockFields";

	/**
	 * Once set to true it is never cleared here. Every later apply pass on this task then
	 * refreshes the appearance of sibling widgets.
	 */
	private boolean needsRefresh = false;

	public WidgetPropertiesTask(Widget widget, DocumentViewer viewer, int pageIndex, boolean interactive,
			Map<String, Object> properties) {
		super(widget, viewer, pageIndex, interactive, properties);

	}

	@Override
	public void redo() {

		// The FIELD value is the target field. Put returns that target and stores the first
		// widget's current field in its place, so running this block again moves the widgets back.
		if (properties.containsKey(FIELD) && widget instanceof Widget) {
			try {
				Vector widgets = new Vector();
				if (properties.containsKey(MOVE_WIDGETS))
					widgets = (Vector) properties.get(MOVE_WIDGETS);
				else
					widgets.add(widget);

				// move the widgets to the stored field and keep their current field for the reverse step
				FormField field = (FormField) properties.put(FIELD, ((Widget) widgets.get(0))
						.getField());
				// Every widget in the list is moved to the target field taken from the first
				// widget's swap, even if it sat in a different field before.
				for (int i = 0; i < widgets.size(); i++) {
					((FormField) ((Widget) widgets.get(i))
							.getField()).removeWidget(((Widget) widgets.get(i)));
					((Widget) widgets.get(i)).setField(field);
					((FormField) ((Widget) widgets.get(i)).getField())
							.addWidget(((Widget) widgets.get(i)));
				}
				needsRefresh = true;
				modified = true;
			} catch (Exception e) {
				// A failure while moving is reported, and applyProperties still runs afterwards.
				ErrorReporter.showError(e, viewer.getDocument().getPDFSource()
						.getName());
			}

		}

		// Properties are applied after the move, so they act on the field that the host widget now
		// belongs to.
		applyProperties();

		if (modified) {
			refreshView();
		}
	}

	@Override
	public void undo() {
		// Properties are applied first and the widgets are moved afterwards, which mirrors redo so
		// each step is undone in reverse order.
		applyProperties();

		if (properties.containsKey(FIELD) && widget instanceof Widget) {
			try {
				Vector widgets = new Vector();
				if (properties.containsKey(MOVE_WIDGETS))
					widgets = (Vector) properties.get(MOVE_WIDGETS);
				else
					widgets.add(widget);

				FormField field = (FormField) properties.put(FIELD, ((Widget) widgets.get(0))
						.getField());
				for (int i = 0; i < widgets.size(); i++) {
					((FormField) ((Widget) widgets.get(i))
							.getField()).removeWidget(((Widget) widgets.get(i)));
					((Widget) widgets.get(i)).setField(field);
					((FormField) ((Widget) widgets.get(i)).getField())
							.addWidget(((Widget) widgets.get(i)));
				}
				needsRefresh = true;
				modified = true;
			} catch (Exception e) {
				ErrorReporter.showError(e, viewer.getDocument().getPDFSource()
						.getName());
			}

		}

		if (modified) {
			refreshView();
		}
	}

	@Override
	protected void applyProperties() {
		// The field is read from the host widget, so the rest of this method edits the field that
		// widget currently belongs to.
		FormField field = (FormField) ((Widget) widget).getField();
		boolean refreshComponent = false;

		if (properties.containsKey(PARENT_NAME)) {
			try {
				String parentName = null;
				if (field.getParent() != null)
					parentName = field.getParent().getFullName();

				// Example: if the map holds "A" and the current parent is "B", then "A" is set and
				// the map keeps "B", ready for the opposite pass.
				String newValue = ColorUtil.asString(properties.put(PARENT_NAME, parentName));
				field.setParentName(newValue);
			}
			catch (Exception e) {
				ErrorReporter.showError(e, viewer.getDocument().getPDFSource().getName());
			}
		}

		// Example: the map holds true and the field is not read-only. The field becomes read-only
		// and the map keeps false, so the next pass clears the flag. The value false is passed to
		// toBoolean as its fallback.
		if (properties.containsKey(READ_ONLY))
			field.setReadOnly(ColorUtil.toBoolean(properties.put(READ_ONLY, new Boolean(field
					.isReadOnly())), false));

		if (properties.containsKey(REQUIRED))
			field.setRequired(ColorUtil.toBoolean(properties.put(REQUIRED, new Boolean(
					field.isRequired())), false));

		if (properties.containsKey(FIELD_NAME) && widget instanceof Widget) {
			String name = field.getFieldName();
			name = ColorUtil.asString(properties.put(FIELD_NAME, name));
			field.setFieldName(name);
		}

		if (properties.containsKey(TOOLTIP) && widget instanceof Widget) {
			String tooltip = field.getTooltip();
			tooltip = ColorUtil.asString(properties.put(TOOLTIP, tooltip));

			field.setTooltip(tooltip);
		}

		if (properties.containsKey(DEFAULT_VALUE)) {
			// defaultVal keeps the previous default value
			String defaultVal = field.getDefaultValue();
			// defaultVal keeps the prior default, and the tests below compare the field's value
			// against it.
			field.setDefaultValue(ColorUtil.asString(properties.put(DEFAULT_VALUE, defaultVal)));

			// An empty default is stored as null.
			if (ColorUtil.isEmpty(field.getDefaultValue()))
				field.setDefaultValue(null);

			// reset the value when it is empty or still the previous default
			if ((field instanceof TextFormField
					&& (ColorUtil.isEmpty(((TextFormField) field)
							.getValue()) || ColorUtil.isEqual(
									((TextFormField) field)
											.getValue(), defaultVal)))
					|| (field instanceof ChoiceFormField
							&& (((ChoiceFormField) field).getSelectedValues() == null
									|| ((ChoiceFormField) field).getSelectedValues()
											.size() < 1 || ((ChoiceFormField) field)
											.getSelectedValues().size() == 1
									&& ColorUtil.isEqual(
											((ChoiceFormField) field).getValue(),
											defaultVal)))

					|| field instanceof ButtonFormField
					&& field.getDefaultValue() != null) {

				// Because && binds tighter than ||, a reset happens in three cases. A text field
				// qualifies when its value is empty or equals the old default. A choice field
				// qualifies when it has no selection, or exactly one selected value equal to the
				// old default. A button field qualifies only when the new default is not null.
				try {
					field.resetValue();
					((FieldChangeHandler) field.getForm().getChangeHandler())
							.fieldChanged(field);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}

		// Exports and items are swapped together. Arguments are evaluated left to right, so EXPORT
		// is exchanged before ITEMS. The field's own vectors are stored as shallow clones, so
		// changes made later through setItems leave the saved copies untouched.
		if (properties.containsKey(ITEMS) && field instanceof ChoiceFormField) {
			((ChoiceFormField) field).setItems((Vector) properties.put(EXPORT, ((ChoiceFormField) field)
					.getExportValues().clone()), (Vector) properties.put(ITEMS,
					((ChoiceFormField) field).getItems().clone()));
			modified = true;
			needsRefresh = true;
		}

		if (properties.containsKey(PASSWORD) && field instanceof TextFormField) {
			((TextFormField) field).setPassword(ColorUtil.toBoolean(properties.put(PASSWORD,
					new Boolean(((TextFormField) field)
							.isPassword())), false));
			modified = true;
			needsRefresh = true;
			// When password mode ends up off, the current value is set again through setValue. Any
			// PDFException from that call is ignored.
			if (!((TextFormField) field).isPassword())
				try {
					((TextFormField) field).setValue(((TextFormField) field)
							.getValue());
				} catch (PDFException e) {
				}
		}

		if (properties.containsKey(MULTILINE) && field instanceof TextFormField) {
			((TextFormField) field).setMultiline(ColorUtil.toBoolean(properties.put(MULTILINE,
					new Boolean(((TextFormField) field)
							.isMultiline())), false));
			modified = true;
			needsRefresh = true;
			// Only a multiline change asks for the editor component to be replaced, both for this
			// widget and for the loop over its siblings.
			refreshComponent = true;
		}

		if (properties.containsKey(COMB) && field instanceof TextFormField) {
			((TextFormField) field).setComb(ColorUtil.toBoolean(properties.put(COMB,
					new Boolean(((TextFormField) field)
							.isComb())), false));
			modified = true;
			needsRefresh = true;
		}

		// Unlike the flags above, this one and the next two pass true as the toBoolean fallback.
		if (properties.containsKey(SCROLL_LONG) && field instanceof TextFormField)
			((TextFormField) field).setScrollLong(ColorUtil.toBoolean(properties.put(SCROLL_LONG,
					new Boolean(((TextFormField) field)
							.isScrollLong())), true));

		if (properties.containsKey(ALLOW_RTF) && field instanceof TextFormField) {
			((TextFormField) field).setAllowRTF(ColorUtil.toBoolean(properties.put(ALLOW_RTF,
					new Boolean(((TextFormField) field)
							.isAllowRTF())), true));
			modified = true;
			needsRefresh = true;
		}

		if (properties.containsKey(SPELL_CHECK) && field instanceof TextFormField) {
			((TextFormField) field).setSpellCheck(ColorUtil.toBoolean(properties.put(SPELL_CHECK,
					new Boolean(((TextFormField) field)
							.isSpellCheck())), true));
			((TextFormField) field).updateSpellCheck();
		}

		if (properties.containsKey(MAX_LENGTH) && field instanceof TextFormField) {
			// Example: a value "abcdef" with a new limit of 4 marks the field for refresh. A limit
			// of 0 never does, and neither does a null value.
			int maxLength = ColorUtil.toInt(properties.put(MAX_LENGTH, new Integer(
					((TextFormField) field)
							.getMaxLength())));

			if (((TextFormField) field).getValue() != null && ((TextFormField) field)
					.getValue().length() > maxLength
					&& maxLength != 0) {
				modified = true;
				needsRefresh = true;
			}
			((TextFormField) field).setMaxLength(maxLength);
		}

		if (properties.containsKey(COMMIT_CHANGE) && field instanceof ChoiceFormField) {
			((ChoiceFormField) field).setCommitOnSelChange(ColorUtil.toBoolean(properties.put(COMMIT_CHANGE,
					new Boolean(((ChoiceFormField) field).isCommitOnSelChange())), false));
		}

		if (properties.containsKey(MULTI_SELECT) && field instanceof ChoiceFormField) {
			((ChoiceFormField) field).setMultiSelect(ColorUtil.toBoolean(properties.put(MULTI_SELECT, new Boolean(
					((ChoiceFormField) field).isMultiSelect())), false));
			// When multi-select is turned off while more than one value is selected, the full
			// selection is saved under CHANGE_SELECTED_VALUES and only the first value is kept.
			if (!((ChoiceFormField) field).isMultiSelect() && ((ChoiceFormField) field).getSelectedValues() != null
					&& ((ChoiceFormField) field).getSelectedValues().size() > 1) {
				try {
					properties.put(CHANGE_SELECTED_VALUES, ((ChoiceFormField) field).getSelectedValues());
					((ChoiceFormField) field).setValue(((ChoiceFormField) field).getSelectedValues().get(0)
							.toString());
				} catch (PDFException e) {
				}
				modified = true;
				needsRefresh = true;
			}
			else if (properties.containsKey(CHANGE_SELECTED_VALUES)) {
				// On the opposite pass the saved selection is restored. The key stays in the map
				// and is overwritten if the selection is trimmed again.
				try {
					((ChoiceFormField) field).setSelectedValues((Vector) properties.get(CHANGE_SELECTED_VALUES));
				} catch (PDFException e) {
				}
				modified = true;
				needsRefresh = true;
			}
		}

		// For combo fields the stored value is the inverse of isDoNotSpellCheck.
		if (properties.containsKey(SPELL_CHECK) && field instanceof ComboFormField) {
			((ComboFormField) field).setSpellCheck(ColorUtil.toBoolean(properties.put(SPELL_CHECK,
					new Boolean(!((ComboFormField) field).isDoNotSpellCheck())), true));
		}

		if (properties.containsKey(EDITABLE) && field instanceof ChoiceFormField) {
			((ChoiceFormField) field).setEditable(ColorUtil.toBoolean(properties.put(EDITABLE, new Boolean(
					((ChoiceFormField) field).isEditable())), false));
		}

		// updateFlags is called after either combo flag may have changed.
		if (field instanceof ComboFormField
				&& (properties.containsKey(SPELL_CHECK) || properties
				.containsKey(EDITABLE))) {
			((ComboFormField) field).updateFlags();
		}

		if (properties.containsKey(SORT) && field instanceof ChoiceFormField) {
			((ChoiceFormField) field).setSort(ColorUtil.toBoolean(properties.put(SORT, new Boolean(
					((ChoiceFormField) field).isSort())), false));
		}

		if ((properties.containsKey(LOCK_ACTION) || properties
				.containsKey(LOCK_FIELDS)) && field instanceof SignatureFormField) {
			// Only the key that is present is swapped. The other value is read from the field, so
			// setLock always receives both values.
			String lockAction = properties.containsKey(LOCK_ACTION) ? ColorUtil.asString(properties
					.put(LOCK_ACTION, ((SignatureFormField) field).getLockAction())) : ((SignatureFormField) field)
					.getLockAction();

			Vector lockFields = properties.containsKey(LOCK_FIELDS) ? (Vector) properties
					.put(LOCK_FIELDS, ((SignatureFormField) field).getLockFields()) : ((SignatureFormField) field)
					.getLockFields();

			((SignatureFormField) field).setLock(lockAction, lockFields);
		}

		// A null map value means the actions should be removed. The removed vector is stored in
		// its place, so the next pass puts it back through the else branch. A non-null value
		// replaces the current actions, and those actions are saved.
		if (properties.containsKey(KEYSTROKE_ACTIONS)) {
			if (properties.get(KEYSTROKE_ACTIONS) == null) {
				properties.put(KEYSTROKE_ACTIONS, field.getTriggerActions().remove(
						TriggerKeys.KEYSTROKE));

			} else {
				field
						.getTriggerActions()
						.put(
								TriggerKeys.KEYSTROKE,
								(Vector) properties.put(KEYSTROKE_ACTIONS, field.getTriggerActions().getKeystrokeActions()));
			}
			field.updateTriggerAction(TriggerKeys.KEYSTROKE);
		}

		if (properties.containsKey(FORMAT_ACTIONS)) {
			if (properties.get(FORMAT_ACTIONS) == null) {
				properties.put(FORMAT_ACTIONS, field.getTriggerActions().remove(
						TriggerKeys.FORMAT));
			} else {
				field
						.getTriggerActions()
						.put(
								TriggerKeys.FORMAT,
								(Vector) properties.put(FORMAT_ACTIONS, field.getTriggerActions().getFormatActions()));
			}
			field.updateTriggerAction(TriggerKeys.FORMAT);
			// Appearance is refreshed only when format actions remain after the swap.
			if (field.getTriggerActions().getFormatActions() != null && field.getTriggerActions().getFormatActions().size() > 0) {
				modified = true;
				needsRefresh = true;
			}
		}

		if (properties.containsKey(VALIDATE_ACTIONS)) {
			if (properties.get(VALIDATE_ACTIONS) == null) {
				properties.put(VALIDATE_ACTIONS, field.getTriggerActions().remove(
						TriggerKeys.VALIDATE));
			} else {
				field
						.getTriggerActions()
						.put(
								TriggerKeys.VALIDATE,
								(Vector) properties.put(VALIDATE_ACTIONS, field.getTriggerActions()
										.getValidateActions()));
			}
			field.updateTriggerAction(TriggerKeys.VALIDATE);
		}

		if (properties.containsKey(CALCULATE_ACTIONS)) {
			// Removing the calculate actions also calls updateCalculationOrder with true and -1.
			// The returned index is kept so a later restore can pass it back.
			if (properties.get(CALCULATE_ACTIONS) == null) {
				properties.put(CALCULATE_ACTIONS, field.getTriggerActions().remove(
						TriggerKeys.CALCULATE));

				properties.put(OLD_CALC_ORDER_INDEX, new Integer(field.getForm()
						.updateCalculationOrder(field, true, -1)));
			} else {
				// The default is -1 when no index has been recorded.
				int oldIndex = -1;
				if (properties.containsKey(OLD_CALC_ORDER_INDEX))
					oldIndex = ColorUtil.toInt(properties.get(OLD_CALC_ORDER_INDEX));
				Vector oldActions = field.getTriggerActions().getCalculateActions();
				field
						.getTriggerActions()
						.put(
								TriggerKeys.CALCULATE,
								(Vector) properties.put(CALCULATE_ACTIONS, field.getTriggerActions().getCalculateActions()));
				Vector newActions = field.getTriggerActions().getCalculateActions();

				// Order handling depends on the result. If the new actions are empty, the entry is
				// dropped as in the removal branch. The order is recomputed with the old index
				// only when there were no previous actions, or when calcOrderChanged reports a
				// change of script kind.
				if (newActions.size() == 0)
					properties.put(OLD_CALC_ORDER_INDEX, new Integer(field
							.getForm().updateCalculationOrder(field, true, -1)));
				else if (oldActions == null || oldActions.size() == 0
						|| calcOrderChanged(oldActions, newActions))
					properties.put(OLD_CALC_ORDER_INDEX, new Integer(field
							.getForm().updateCalculationOrder(field, false, oldIndex)));
			}
			field.updateTriggerAction(TriggerKeys.CALCULATE);
			// Recalculation errors are ignored, so the property change still completes.
			try {
				field.calculate(null);
			} catch (Exception e) {
			}
		}

		if (properties.containsKey(KEYSTROKE_ACTIONS)
				|| properties.containsKey(FORMAT_ACTIONS)
				|| properties.containsKey(VALIDATE_ACTIONS)
				|| properties.containsKey(CALCULATE_ACTIONS)) {
			// This runs once, after any of the four trigger keys has been handled.
			field.updateAdditionalActions();
		}

		// The superclass applies its own properties after the field-level ones.
		super.applyProperties();

		// An event is fired only in interactive mode, and only when widgets were moved or the
		// renamed field has more than one widget. The moved list takes priority.
		if ((properties.containsKey(MOVE_WIDGETS) || properties
				.containsKey(FIELD_NAME)) && interactive) {
			Vector widgets = null;
			if (properties.containsKey(MOVE_WIDGETS))
				widgets = (Vector) properties.get(MOVE_WIDGETS);
			else if (field.getWidgets().size() > 1)
				widgets = field.getWidgets();
			if (widgets != null)
				viewer.documentChanged(new DocumentEvent(null, 12, pageIndex, widgets));
		}

		// Sibling widgets of the same field are visited, and the host widget is skipped.
		// Appearance is refreshed when needsRefresh is set, and components are refreshed when
		// interactive.
		if ((needsRefresh || interactive) && field.getWidgets().size() > 1) {
			for (int i = 0; i < field.getWidgets().size(); i++) {
				if (field.getWidgets().get(i) != widget) {
					if (needsRefresh)
						((Widget) field.getWidgets().get(i)).refreshAppearance();
					//need to replace component
					if (refreshComponent)
						replaceWidget(((TextWidget) field.getWidgets().get(i)));
					if (interactive) {
						JComponent component = ((Widget) field.getWidgets().get(i)).getComponent();
						if (component instanceof AnnotationComponent)
							((AnnotationComponent) component).refresh();
					}
				}
			}
		}

		if (refreshComponent) {
			// swap in an editor component that matches the multiline setting
			replaceWidget(((TextWidget) widget));
		}
	}

	/**
	 * The replacement is a multiline or single-line editor chosen from the widget's current
	 * multiline flag. The new editor takes over the old component's display bounds and field state
	 * before it is attached to the widget.
	 */
	private void replaceWidget(TextWidget widget) {
		AnnotationComponent newComponent = null;
		Object filter = null;
		AnnotationComponent oldComponent = (AnnotationComponent) widget.getComponent();
		if (widget.isMultiline())
			newComponent = new MultilineTextFieldEditor(widget, oldComponent.getPageView(), viewer);
		else
			newComponent = new TextFieldEditor(widget, oldComponent.getPageView(), viewer);

		if (newComponent != null) {
			newComponent.setDisplayBounds(oldComponent.getDisplayBounds());
			((FieldComponent) newComponent).setFieldState(((FieldComponent) oldComponent)
					.getFieldState());
			widget.setComponent(newComponent);
			// The page lookup is passed the component's page index plus one.
			JComponent pageComponent = viewer.getPageComponent(oldComponent.getPageIndex() + 1);
			if (pageComponent instanceof PagePanel) {
				// The selection state is read before replace and deselect change it. The old
				// component is then removed and the new one inserted at position 0. It is selected
				// again only if the old one was selected.
				boolean selected = ((SelectionModel) viewer.getSelectionModel())
						.isSelected(oldComponent);
				((SelectionModel) viewer.getSelectionModel()).replace(oldComponent,
						newComponent);
				if (selected) {
					((SelectionModel) viewer.getSelectionModel()).deselect(oldComponent);
				}
				pageComponent.remove(oldComponent);
				((PagePanel) pageComponent).insertComponent(newComponent, 0);
				if (selected) {
					((SelectionModel) viewer.getSelectionModel()).select(newComponent);
				}
			}
		}

	}

	// true when either script is an AFSimple_Calculate or BVCALC calculation, unless both are of the same kind
	private boolean calcOrderChanged(Vector<FieldAction> oldActions,
			Vector<FieldAction> newActions) {
		// Examples: if both scripts start with AFSimple_Calculate( the result is false. If only
		// the old one does and the new one is another script, the result is true. Empty vectors,
		// elements that are not ScriptAction, and null scripts all throw and return false.
		try {
			String oldAction = ((ScriptAction) oldActions.get(0)).getScript();
			String newAction = ((ScriptAction) newActions.get(0)).getScript();

			if (oldAction.startsWith("AFSimple_Calculate(")
					&& newAction.startsWith("AFSimple_Calculate("))
				return false;

			if (oldAction.contains("/** BVCALC") && newAction.contains("/** BVCALC"))
				return false;

			if (oldAction.startsWith("AFSimple_Calculate(") || newAction.startsWith("AFSimple_Calculate(")
					|| oldAction.contains("/** BVCALC") || newAction.contains("/** BVCALC"))
				return true;

			return false;
		} catch (Exception e) {
			return false;
		}
	}
}
