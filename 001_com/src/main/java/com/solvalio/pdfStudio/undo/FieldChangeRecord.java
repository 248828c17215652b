package com.solvalio.pdfStudio.undo;

import com.solvalio.logging.Logger;
import com.solvalio.notes.undo.UndoEdit;
import com.solvalio.pdf.PDFException;
import com.solvalio.fonts.type3.Font2;
import com.solvalio.pdf.actions.Action;
import com.solvalio.pdf.action.AdditionalActions;
import com.solvalio.pdf.annotation.RadioButtonWidget;
import com.solvalio.pdf.annotation.WidgetAnnotation;
import com.solvalio.pdf.forms.FormField2;
import com.solvalio.pdf.forms.SignatureField;
import com.solvalio.pdf.forms.TextFieldWidget;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * A change to the field of a widget, undone and redone. The changes map holds the new values under
 * these keys: "ParentName" (the full name of the new parent field, null for a top-level field),
 * "FieldName" (the field's new partial name) and "Field" (another field the widget joins), and the
 * widget and field properties of the field properties dialog (see applyProperties). Undo puts back
 * the values the field had before.
 */
public class FieldChangeRecord implements UndoEdit {

	protected final WidgetAnnotation widget;
	protected final Viewer viewer;
	protected final int pageIndex;
	private final boolean repaint;
	private final Map<String, Object> changes;
	private Map<String, Object> previous;

	/**
	 * @param repaint whether the viewer's page view is repainted after each change
	 */
	public FieldChangeRecord(WidgetAnnotation widget, Viewer viewer, int pageIndex, boolean repaint, Map<String, Object> changes) {
		this.widget = widget;
		this.viewer = viewer;
		this.pageIndex = pageIndex;
		this.repaint = repaint;
		this.changes = changes;
	}

	/**
	 * The changes this record makes, by key; callers may adjust them before the change is made.
	 */
	public Map<String, Object> getProperties() {
		return changes;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	@Override
	public String getName() {
		return null;
	}

	/**
	 * Makes the change.
	 */
	public void execute() {
		redo();
	}

	@Override
	public void redo() {
		previous = apply(changes);
	}

	@Override
	public void undo() {
		if (previous != null) {
			apply(previous);
			previous = null;
		}
	}

	/**
	 * Applies the values and returns the ones they replaced, under the same keys. The widget joins
	 * the other field first, then the field moves to its new parent and then takes its new name.
	 */
	private Map<String, Object> apply(Map<String, Object> values) {
		Map<String, Object> old = new HashMap<String, Object>();
		try {
			FormField2 field = (FormField2) widget.getField();
			if (values.containsKey("Field")) { //$NON-NLS-1$
				FormField2 target = (FormField2) values.get("Field"); //$NON-NLS-1$
				old.put("Field", field); //$NON-NLS-1$
				if (field != null) {
					field.detachWidget(widget);
				}
				widget.setField(target);
				target.attachWidget(widget);
				field = target;
			}
			if (values.containsKey("ParentName")) { //$NON-NLS-1$
				old.put("ParentName", field.getParent() != null ? field.getParent().getFullName() : null); //$NON-NLS-1$
				Object parentName = values.get("ParentName"); //$NON-NLS-1$
				field.reparent(parentName != null ? parentName.toString() : null);
			}
			if (values.containsKey("FieldName")) { //$NON-NLS-1$
				old.put("FieldName", field.getName()); //$NON-NLS-1$
				field.renameField(String.valueOf(values.get("FieldName"))); //$NON-NLS-1$
			}
			applyProperties(values, old, field);
		} catch (PDFException e) {
			Logger.log(e);
		}
		if (repaint && viewer != null && viewer.getPageView() != null) {
			viewer.getPageView().repaint();
		}
		return old;
	}

	/**
	 * The widget and field properties the field properties dialog changes: "OuterColor",
	 * "InnerColor", "TextColor" (colours), "BorderStyle" (a border style letter), "Width",
	 * "Font" (the text font), "Locked", "Hidden", "NoView", "Printable", "WidgetOrientation" (the
	 * rotation), "Caption", "BorderShape" (radio buttons), "ReadOnly", "Required", "AlignHoriz",
	 * "DefaultValue", the text field flags "Multiline", "Password", "AllowRTF", "Comb",
	 * "SpellCheck" and "ScrollLong" (true turns spell checking and scrolling off), "MaxLength",
	 * the choice flags "Sort", "CommitChange", "MultiSelect", "Editable", the script lists
	 * "FormatActions", "KeystrokeActions", "ValidateActions", "CalculateActions" and the
	 * signature's "LockAction" and "LockFields". The values replaced go into old.
	 */
	@SuppressWarnings("unchecked")
	private void applyProperties(Map<String, Object> values, Map<String, Object> old, FormField2 field) throws PDFException {
		boolean changed = false;
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			String key = entry.getKey();
			Object value = entry.getValue();
			boolean before = changed;
			changed = true;
			switch (key) {
			case "OuterColor": //$NON-NLS-1$
				old.put(key, widget.getBorderColor());
				widget.setBorderColor((Color) value);
				break;
			case "InnerColor": //$NON-NLS-1$
				old.put(key, widget.getBackgroundColor());
				widget.setBackgroundColor((Color) value);
				break;
			case "TextColor": //$NON-NLS-1$
				old.put(key, widget.getTextColor());
				widget.setTextColor((Color) value);
				break;
			case "BorderStyle": //$NON-NLS-1$
				old.put(key, widget.getBorderStyle());
				widget.setBorderStyle(((Character) value).charValue());
				break;
			case "Width": //$NON-NLS-1$
				old.put(key, widget.getBorderWidth());
				widget.setBorderWidth(((Number) value).doubleValue());
				break;
			case "Font": //$NON-NLS-1$
				old.put(key, widget.getTextFormat());
				widget.setTextFormat((Font2) value);
				break;
			case "Locked": //$NON-NLS-1$
				old.put(key, widget.isLocked());
				widget.setLocked(((Boolean) value).booleanValue());
				break;
			case "Hidden": //$NON-NLS-1$
				old.put(key, widget.isHidden());
				widget.setHidden(((Boolean) value).booleanValue());
				break;
			case "NoView": //$NON-NLS-1$
				old.put(key, widget.isNoView());
				widget.setNoView(((Boolean) value).booleanValue());
				break;
			case "Printable": //$NON-NLS-1$
				old.put(key, widget.isPrintable());
				widget.setPrintable(((Boolean) value).booleanValue());
				break;
			case "WidgetOrientation": //$NON-NLS-1$
				old.put(key, widget.getRotation());
				widget.setRotation(((Number) value).intValue());
				break;
			case "Caption": //$NON-NLS-1$
				old.put(key, widget.getCaption());
				widget.setCaption(value == null ? null : value.toString());
				break;
			case "BorderShape": //$NON-NLS-1$
				if (widget instanceof RadioButtonWidget) {
					old.put(key, ((RadioButtonWidget) widget).getBorderShape());
					((RadioButtonWidget) widget).setBorderShape(((Number) value).intValue());
				}
				break;
			case "ReadOnly": //$NON-NLS-1$
				old.put(key, field.isReadOnly());
				field.setReadOnly(((Boolean) value).booleanValue());
				break;
			case "Required": //$NON-NLS-1$
				old.put(key, field.isRequired());
				field.setRequired(((Boolean) value).booleanValue());
				break;
			case "AlignHoriz": //$NON-NLS-1$
				old.put(key, field.getAlignment());
				field.setAlignment(((Number) value).intValue());
				break;
			case "DefaultValue": //$NON-NLS-1$
				old.put(key, field.getDefaultValue());
				field.setDefaultValue(value == null ? null : value.toString());
				break;
			case "MaxLength": //$NON-NLS-1$
				if (field instanceof TextFieldWidget) {
					old.put(key, ((TextFieldWidget) field).getMaxLength());
					((TextFieldWidget) field).setMaxLength(((Number) value).intValue());
				}
				break;
			case "FormatActions": //$NON-NLS-1$
				old.put(key, putActions(field, AdditionalActions.FORMAT, (Vector<Action>) value));
				break;
			case "KeystrokeActions": //$NON-NLS-1$
				old.put(key, putActions(field, AdditionalActions.KEYSTROKE, (Vector<Action>) value));
				break;
			case "ValidateActions": //$NON-NLS-1$
				old.put(key, putActions(field, AdditionalActions.VALIDATE, (Vector<Action>) value));
				break;
			case "CalculateActions": //$NON-NLS-1$
				old.put(key, putActions(field, AdditionalActions.CALCULATE, (Vector<Action>) value));
				break;
			case "LockAction": //$NON-NLS-1$
				if (field instanceof SignatureField) {
					SignatureField sig = (SignatureField) field;
					old.put(key, sig.getLockAction());
					sig.setLock(value == null ? null : value.toString(), sig.getLockFields());
				}
				break;
			case "LockFields": //$NON-NLS-1$
				if (field instanceof SignatureField) {
					SignatureField sig = (SignatureField) field;
					old.put(key, sig.getLockFields() == null ? null : new Vector<String>(sig.getLockFields()));
					sig.setLock(sig.getLockAction(), (Vector<String>) value);
				}
				break;
			default:
				changed = applyFlag(key, value, old, field) || before;
				break;
			}
		}
		if (changed) {
			widget.updateAppearance();
		}
	}

	/**
	 * The field flags of text and choice fields; false if the key is none of them.
	 */
	private boolean applyFlag(String key, Object value, Map<String, Object> old, FormField2 field) {
		int bit;
		switch (key) {
		case "Multiline": //$NON-NLS-1$
			bit = 0x1000;
			break;
		case "Password": //$NON-NLS-1$
			bit = 0x2000;
			break;
		case "ScrollLong": //$NON-NLS-1$
			bit = 0x800000;
			break;
		case "SpellCheck": //$NON-NLS-1$
			bit = 0x400000;
			break;
		case "Comb": //$NON-NLS-1$
			bit = 0x1000000;
			break;
		case "AllowRTF": //$NON-NLS-1$
			bit = 0x2000000;
			break;
		case "Editable": //$NON-NLS-1$
			bit = 0x40000;
			break;
		case "Sort": //$NON-NLS-1$
			bit = 0x80000;
			break;
		case "MultiSelect": //$NON-NLS-1$
			bit = 0x200000;
			break;
		case "CommitChange": //$NON-NLS-1$
			bit = 0x4000000;
			break;
		default:
			return false;
		}
		int flags = field.getFlags();
		old.put(key, (flags & bit) != 0);
		field.setFlags(((Boolean) value).booleanValue() ? flags | bit : flags & ~bit);
		return true;
	}

	/**
	 * Puts a field's actions for one trigger (an empty or null list removes them) and returns the
	 * ones it had.
	 */
	private static Vector<Action> putActions(FormField2 field, String trigger, Vector<Action> actions) {
		AdditionalActions all = field.getActions();
		if (all == null) {
			all = new AdditionalActions();
			field.setActions(all);
		}
		Vector<Action> previous = all.get(trigger);
		if (actions == null || actions.isEmpty()) {
			all.remove(trigger);
		} else {
			all.put(trigger, actions);
		}
		field.updateActions(trigger);
		return previous;
	}
}
