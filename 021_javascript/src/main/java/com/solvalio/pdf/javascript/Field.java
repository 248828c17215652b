/*
 * Exposes one PDF form field to Rhino scripts as a "Field" object, so scripts can read and change
 * its value, options, flags, appearance and actions. Rhino maps the jsGet_, jsSet_ and jsFunction_
 * methods to properties and functions once the class is registered with
 * ScriptableObject.defineClass. Most members check the runtime type of the wrapped FormField
 * (text, check box, radio group, choice, push button, signature) and either act on it or return a
 * neutral value. Widget-level getters read one widget through getWidget, while setters loop over
 * getWidgets, so one wrapper can act on one widget or on all of them. jsConstructor must run
 * first, because every other member dereferences m_Field.
 */
package com.solvalio.pdf.javascript;

import com.solvalio.pdf.action.AdditionalActions;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.actions.Action;
import com.solvalio.pdf.actions.JavaScriptAction;
import com.solvalio.pdf.annotation.WidgetAnnotation;
import com.solvalio.pdf.forms.ComboBoxField;
import com.solvalio.pdf.forms.CheckBoxField;
import com.solvalio.pdf.forms.RadioButtonGroup;
import com.solvalio.pdf.forms.FormField2;
import com.solvalio.pdf.forms.PushButton;
import com.solvalio.pdf.forms.ChoiceField;
import com.solvalio.pdf.forms.TextFieldWidget;
import com.solvalio.pdf.forms.ListBoxField;
import com.solvalio.pdf.forms.SignatureField;
import com.solvalio.pdf.annotation.RadioButtonWidget;
import com.solvalio.pdf.annotation.CheckBoxWidget;
import com.solvalio.pdf.form.FormField;

import java.util.Arrays;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptableObject;

public class Field extends ScriptableObject {
	/**
	 * Wrapped field that every property and function reads or writes through; it stays null until
	 * jsConstructor receives a FormField or a widget.
	 */
	private FormField   		m_Field;
	/**
	 * Non-null only when the wrapper was built from a widget; widget getters and setters then act
	 * on this widget alone, and jsGet_name adds its index.
	 */
	private WidgetAnnotation	m_Widget;

	/**
	 * Integer codes 0 to 3 for the display property; jsGet_display returns these same Integer
	 * objects and jsSet_display compares its argument against them with equals.
	 */
	public static class Display extends ScriptableObject {
		public final static Integer visible = new Integer(0);
		public final static Integer hidden  = new Integer(1);
		public final static Integer noView  = new Integer(2);
		public final static Integer noPrint = new Integer(3);
		/* (non-Javadoc)
		 * @see org.mozilla.javascript.ScriptableObject#getClassName()
		 */
		@Override
		public String getClassName() {
			return "Field.Display";
		}
		/**
		 * These getters have no jsSet_ counterparts, so scripts can read the codes but not assign
		 * them.
		 */
		public Integer jsGet_visible() {
			return visible;
		}
		public Integer jsGet_hidden() {
			return hidden;
		}
		public Integer jsGet_noView() {
			return noView;
		}
		public Integer jsGet_noPrint() {
			return noPrint;
		}
	}

	/**
	 * Names accepted by the borderStyle property; each maps to the one-letter style code stored on
	 * a widget.
	 */
	public static class Border extends ScriptableObject {
		final static public String s = "solid";
		final static public String d = "dashed";
		final static public String b = "beveled";
		final static public String i = "inset";
		final static public String u = "underline";

		/* (non-Javadoc)
		 * @see org.mozilla.javascript.ScriptableObject#getClassName()
		 */
		@Override
		public String getClassName() {
			return "Field.Border";
		}

		public String jsGet_s() { return s; }

		public String jsGet_d() { return d; }

		public String jsGet_b() { return b; }

		public String jsGet_i() { return i; }

		public String jsGet_u() { return u; }

		/**
		 * Any string that is not "dashed", "beveled", "inset" or "underline" maps to 'S', so
		 * "solid" and unknown names both give 'S'; for example "inset" gives 'I'. strStyle must be
		 * non-null; jsSet_borderStyle calls validate first, which rejects null.
		 */
		public static char getBorderStyleChar(String strStyle) {
			char cStyle = 'S';
			if (strStyle.equals(d)) {
				cStyle = 'D';
			} else if (strStyle.equals(b)) {
				cStyle = 'B';
			} else if (strStyle.equals(i)) {
				cStyle = 'I';
			} else if (strStyle.equals(u)) {
				cStyle = 'U';
			}
			return cStyle;
		}

		/**
		 * Validate that the given style is a valid border style.
		 */
		public static boolean validate(String strStyle) {
			// Matching is exact and case-sensitive, so "Solid" or "SOLID" is rejected; null is
			// rejected before any equals call.
			boolean bValid = false;
			if (strStyle == null) {
				bValid = false;
			} else if (strStyle.equals(b) || strStyle.equals(d) || strStyle.equals(i) || strStyle.equals(s) ||
					strStyle.equals(u)) {
				bValid = true;
			}
			return bValid;
		}
	}

	/**
	 * Called when a script or createField evaluates new Field(arg). A FormField sets only m_Field;
	 * a widget sets m_Widget and takes m_Field from that widget. Any other argument leaves both
	 * fields null.
	 */
	public void jsConstructor(Object obj) {
		if (obj instanceof FormField) {
			m_Field = (FormField) obj;
		} else if (obj instanceof WidgetAnnotation) {
			m_Widget = (WidgetAnnotation) obj;
			m_Field = m_Widget.getField();
		}
	}

	@Override
	public String getClassName() {
		return "Field";
	}

	/**
	 * The trigger name is matched case-insensitively. Keystroke, Validate, Calculate and Format go
	 * into the field's additional actions; the mouse and focus triggers go into the widget's.
	 * Unrecognised names return before anything is created or stored.
	 */
	public void jsFunction_setAction(String strTrigger, String strAction) {
		AdditionalActions aActions = null;

		Object oActionFieldKey, oActionWidgetKey;
		oActionFieldKey = oActionWidgetKey = null;

		String strActionFieldTrigger, strActionWidgetTrigger;
		strActionFieldTrigger = strActionWidgetTrigger = null;

		if (strTrigger.equalsIgnoreCase("Keystroke")) {
			strActionFieldTrigger = AdditionalActions.KEYSTROKE;
			aActions = getFieldTriggerActions();

		} else if (strTrigger.equalsIgnoreCase("Validate")) {
			strActionFieldTrigger = AdditionalActions.VALIDATE;
			aActions = getFieldTriggerActions();

		} else if (strTrigger.equalsIgnoreCase("Calculate")) {
			strActionFieldTrigger = AdditionalActions.CALCULATE;
			aActions = getFieldTriggerActions();

		} else if (strTrigger.equalsIgnoreCase("Format")) {
			strActionFieldTrigger = AdditionalActions.FORMAT;
			aActions = getFieldTriggerActions();

		} else if (strTrigger.equalsIgnoreCase("MouseUp")) {
			strActionWidgetTrigger = AdditionalActions.MOUSE_UP;
			aActions = getWidgetTriggerActions();
		} else if (strTrigger.equalsIgnoreCase("MouseDown")) {
			strActionWidgetTrigger = AdditionalActions.MOUSE_DOWN;
			aActions = getWidgetTriggerActions();

		} else if (strTrigger.equalsIgnoreCase("MouseEnter")) {
			strActionWidgetTrigger = AdditionalActions.ENTER;
			aActions = getWidgetTriggerActions();

		} else if (strTrigger.equalsIgnoreCase("MouseExit")) {
			strActionWidgetTrigger = AdditionalActions.EXIT;
			aActions = getWidgetTriggerActions();

		} else if (strTrigger.equalsIgnoreCase("OnFocus")) {
			strActionWidgetTrigger = AdditionalActions.FOCUS;
			aActions = getWidgetTriggerActions();

		} else if (strTrigger.equalsIgnoreCase("OnBlur")) {
			strActionWidgetTrigger = AdditionalActions.BLUR;
			aActions = getWidgetTriggerActions();

		} else {
			return; // other triggers are not supported
		}

		// The script is wrapped in a new one-element Vector holding a single JavaScriptAction, and
		// that Vector is what gets stored under the trigger key.
		Vector<Action> vActions = new Vector<Action>();

		JavaScriptAction aJS = new JavaScriptAction(strAction);
		vActions.add(aJS);

		// Each branch above sets exactly one of the two trigger strings, so the non-null one is
		// the key for the chosen dictionary.
		aActions.put(((strActionFieldTrigger != null) ? strActionFieldTrigger : strActionWidgetTrigger), vActions);
	}

	/**
	 * Creates and attaches an empty AdditionalActions when the field has none, so the put in
	 * jsFunction_setAction always lands on an object stored in the field.
	 */
	private AdditionalActions getFieldTriggerActions () {
		AdditionalActions aActions;
		aActions = m_Field.getActions();
		if (aActions == null) {
			aActions = new AdditionalActions();
			m_Field.setActions(aActions);
		}
		return aActions;
	}

	/**
	 * Uses getWidget, so actions go to the bound widget or else the field's first widget; the
	 * field must have at least one widget.
	 */
	private AdditionalActions getWidgetTriggerActions() {
		AdditionalActions aActions;
		WidgetAnnotation aWidget = getWidget();
		aActions = aWidget.getAdditionalActions();
		if (aActions == null) {
			aActions = new AdditionalActions();
			aWidget.setAdditionalActions(aActions);
		}
		return aActions;
	}

	/**
	 * Each child FormField is wrapped in a fresh Field through createField. A field whose child
	 * list is null or empty returns a one-element array holding this wrapper itself.
	 */
	public Field[] jsFunction_getArray() {
		Vector aKids = m_Field.getChildren();
		if (aKids == null || aKids.size() <= 0) {
			return new Field[] {this};
		}

		Field[] aFields = new Field[aKids.size()];
		for (int i = 0; i < aKids.size(); ++i) {
			aFields[i] = createField((FormField) aKids.get(i));
		}

		return aFields;
	}

	/**
	 * A null index is treated as 0 and a null bPreferExport as false. The export list is read only
	 * when export values are preferred and present; otherwise the display list is read. An index
	 * of -1 means the last item. Example: display values [A, B, C] give "C" for -1 and "" for 3.
	 * Non-choice fields also give "".
	 */
	public String jsFunction_getItemAt(Integer iIndex, Boolean bPreferExport) {
		int iOptionIndex = 0;
		if (iIndex != null) {
			iOptionIndex = iIndex.intValue();
		}
		boolean bPreExp = false;
		if (bPreferExport != null) {
			bPreExp = bPreferExport.booleanValue();
		}

		if (m_Field instanceof ChoiceField) {
			ChoiceField aField = (ChoiceField) m_Field;

		    // This is a combobox or a listbox
			if (bPreExp && aField.getExportValues() != null && aField.getExportValues().size() > 0) {
				if (iOptionIndex == -1) {
					return (String) aField.getExportValues().get(aField.getExportValues().size()-1);
				} else if (iOptionIndex >= 0 && iOptionIndex < aField.getExportValues().size()) {
					return (String) aField.getExportValues().get(iOptionIndex);
				}
			} else if (aField.getDisplayValues() != null && aField.getDisplayValues().size() > 0) {
				if (iOptionIndex == -1) {
					return (String) aField.getDisplayValues().get(aField.getDisplayValues().size()-1);
				} else if (iOptionIndex >= 0 && iOptionIndex < aField.getDisplayValues().size()) {
					return (String) aField.getDisplayValues().get(iOptionIndex);
				}

			}
		}

		return "";
	}

	/**
	 * Inserts one option into both parallel lists and writes them back with setOptions. A missing
	 * export list is seeded with a copy of the display values so both lists stay the same length.
	 */
	public void jsFunction_insertItemAt(String strDisplay, String strValue, Integer iIndex) throws PDFException {
		if (m_Field instanceof ChoiceField) {
			ChoiceField aField = (ChoiceField) m_Field;
			Vector vDisplay = aField.getDisplayValues();
			if (vDisplay == null) {
				vDisplay = new Vector();
			}
			Vector vExport = aField.getExportValues();
			if (vExport == null) {
				vExport = new Vector();
				vExport.addAll(vDisplay);
			}

			String strExport = strValue;

			// Rhino passes an omitted argument as undefined, and converted to a String it can
			// arrive as "undefined"; in that case, as with null, the export value is the display
			// text.
			if (strExport == null || strExport.equals("undefined")) {
				strExport = strDisplay;
			}

			// A null index inserts at the front and -1 appends. An index from 0 to size,
			// inclusive, inserts at that position; any other index inserts nothing, though
			// setOptions still runs. Example: display [A, B] with insertItemAt("C", null, 1)
			// becomes [A, C, B], and the export list gets "C" at the same place.
			int iNewIndex = 0;
			if (iIndex != null)
				iNewIndex = iIndex.intValue();

			if (iNewIndex == -1) {
				vDisplay.insertElementAt(strDisplay, vDisplay.size());
				vExport.insertElementAt(strExport, vExport.size());
			} else if (iNewIndex >= 0 && iNewIndex <= vDisplay.size()) {
				vDisplay.insertElementAt(strDisplay, iNewIndex);
				vExport.insertElementAt(strExport, iNewIndex);
			}

			aField.setOptions(vExport, vDisplay);
		}
	}

	/**
	 * For a check box the index is ignored, and the box counts as checked unless its value equals
	 * "Off", ignoring case. For a radio group the index picks a widget, and the result is true
	 * only when the group's selected value equals that widget's on value. A radio group needs a
	 * non-null, in-range index.
	 */
	public Boolean jsFunction_isBoxChecked(Integer iIndex) {
		if (m_Field instanceof CheckBoxField) {
			return (jsGet_value().toString().equalsIgnoreCase("Off")) ? Boolean.FALSE : Boolean.TRUE;
		} else if (m_Field instanceof RadioButtonGroup) {
			RadioButtonGroup aRadioBtnGrp = (RadioButtonGroup) m_Field;
			RadioButtonWidget aRadioBtnOption = (RadioButtonWidget) aRadioBtnGrp.getWidgets().get(iIndex);
			return (aRadioBtnGrp.getSelectedValue() != null && aRadioBtnGrp.getSelectedValue().equals(aRadioBtnOption.getOnValue())) ? Boolean.TRUE : Boolean.FALSE;
		}
		return Boolean.FALSE;
	}

	/**
	 * Only face 0 of a push button is changed; any other face leaves the caption as it is.
	 */
	public void jsFunction_buttonSetCaption(String strCaption, Integer iFace) {
		// Captions are set on every widget getWidgets returns, so a widget-bound wrapper changes
		// only its own caption. iFace must be non-null once there is at least one widget.
		Vector vWidgets = getWidgets();
		for (int iw = 0; iw < vWidgets.size(); ++iw) {
			if (m_Field instanceof PushButton && iFace.intValue() == 0) {
				WidgetAnnotation aWidget = (WidgetAnnotation) vWidgets.get(iw);
				aWidget.setCaption(strCaption);
			}
		}
	}

	/**
	 * Reads the caption of the bound widget or the field's first widget only.
	 */
	public String jsFunction_buttonGetCaption() {
		return getWidget().getCaption();
	}

	/**
	 * Passes null for both option lists; any exception from setOptions is printed and swallowed,
	 * so the script never sees an error.
	 */
	public void jsFunction_clearItems() {
		try {
			if (m_Field instanceof ChoiceField) {
				((ChoiceField) m_Field).setOptions(null, null);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Removes the entry at the index from each list separately, and only where the index is in
	 * range for that list; -1 or an out-of-range index leaves both lists as they are. Both lists
	 * must already exist, and the index must be non-null.
	 */
	public void jsFunction_deleteItemAt(Integer index) throws PDFException {
		if (m_Field instanceof ChoiceField) {
			ChoiceField choice = (ChoiceField) m_Field;
			int iOptionIndex = index.intValue();
			Vector vDisplay = choice.getDisplayValues();
			if (iOptionIndex > -1 && iOptionIndex < vDisplay.size()) {
				vDisplay.remove(iOptionIndex);
			}
			Vector vExport = choice.getExportValues();
			if (iOptionIndex > -1 && iOptionIndex < vExport.size()) {
				vExport.remove(iOptionIndex);
			}

			choice.setOptions(vExport, vDisplay);
		}
	}

	/**
	 * Replaces all options from a JS array or a Java Object[]. Each element is either a nested
	 * array whose first two entries are display and export text, or a scalar used as both.
	 * Example: [["One","1"],"Two"] gives display [One, Two] and export [1, Two]. Non-choice fields
	 * are ignored. Any other argument type leaves arr null, so callers must pass an array.
	 */
	public void jsFunction_setItems(Object oArrays) throws PDFException {
		if (!(m_Field instanceof ChoiceField)) {
			return;
		}

		ChoiceField aField = (ChoiceField) m_Field;
		Vector<String> vDisplay = new Vector<String>();
		Vector<String> vExport = new Vector<String>();

		Object[] arr = null;
		if (oArrays instanceof NativeArray) {
			arr = ((NativeArray) oArrays).toArray();
		} else if (oArrays instanceof Object[]) {
			arr = (Object[]) oArrays;
		}
		Object [] option = null;
		for (int i = 0; i < arr.length; ++i) {
			if (arr[i] instanceof NativeArray) {
				option = ((NativeArray) arr[i]).toArray();
				vDisplay.add(option[0].toString());
				vExport.add(option[1].toString());
			} else if (arr[i] instanceof Object[]) {
				option = (Object[]) arr[i];
				vDisplay.add(option[0].toString());
				vExport.add(option[1].toString());
			} else {
				vDisplay.add(arr[i].toString());
				vExport.add(arr[i].toString());
			}
		}

		aField.setOptions(vExport, vDisplay);
	}

	/**
	 * Converts the stored letter of the bound or first widget back to a name; any letter outside
	 * the five known codes reads as "solid". A field with no widget gives null.
	 */
	public String jsGet_borderStyle() {
		WidgetAnnotation aWidget = getWidget();
		if (aWidget == null) {
			return null;
		}

		// Supported styles are solid, dashed, beveled, inset and underline
		// solid is the default
		switch (aWidget.getBorderStyle()) {
			case 'S':	return "solid";
			case 'D':	return "dashed";
			case 'B':	return "beveled";
			case 'I':	return "inset";
			case 'U':	return "underline";
			default:	return "solid";
		}
	}

	/**
	 * Invalid or null names are ignored without error; a valid name is turned into its letter and
	 * applied to each widget from getWidgets.
	 */
	public void jsSet_borderStyle(String strStyle) {
		Vector vWidgets = getWidgets();
		if (!Border.validate(strStyle)) {
			return;
		}

		for (int iWd = 0; iWd < vWidgets.size(); ++iWd) {
			WidgetAnnotation aWidget = (WidgetAnnotation) vWidgets.get(iWd);
			aWidget.setBorderStyle(Border.getBorderStyleChar(strStyle));
		}
	}

	/**
	 * borderWidth and lineWidth are the same property; both getters and both setters go through
	 * the lineWidth methods.
	 */
	public Integer jsGet_borderWidth() {
		return jsGet_lineWidth();
	}

	public void jsSet_borderWidth(Integer iWidth) {
		jsSet_lineWidth(iWidth);
	}

	/**
	 * Gives this field's position in the form's calculation order, matched by full name; the first
	 * match wins. It returns null when the form has no order list or the field is not in it.
	 * m_Field must be a FormField2.
	 */
	public Integer jsGet_calcOrderIndex() {
		FormField2 aField = (FormField2) m_Field;
		Vector v = aField.getForm().getCalculationOrder();
		if (v != null) {
			for (int i = 0; i < v.size(); ++i) {
				if (((FormField2) v.get(i)).getFullName().equals(m_Field.getFullName()))
				{
					return new Integer(i);
				}
			}
		} else {
			return null;
		}

		return null;
	}

	/**
	 * Only the forms-level TextFieldWidget has a character limit; any other field type gives null.
	 */
	public Integer jsGet_charLimit() {
		if (!(m_Field instanceof TextFieldWidget)) {
			return null;
		}
		return new Integer(((TextFieldWidget) m_Field).getMaxLength());
	}

	public void jsSet_charLimit(Integer iNumber) {
		if (!(m_Field instanceof TextFieldWidget)) {
			return;
		}

		TextFieldWidget aTextField = (TextFieldWidget) m_Field;
		// iNumber must be non-null, because it is unboxed here and again for each widget.
		aTextField.setMaxLength(iNumber.intValue());

		// The new limit is also pushed to each child that is a text widget; other children are left as they
		// are.
		Vector vKids = aTextField.getWidgets();
		for (int i = 0; i < vKids.size(); ++i) {
			if (vKids.get(i) instanceof com.solvalio.pdf.annotation.TextFieldWidget) {
				com.solvalio.pdf.annotation.TextFieldWidget aTextWidget = (com.solvalio.pdf.annotation.TextFieldWidget)vKids.get(i);
				aTextWidget.setMaxLength(iNumber.intValue());
			}
		}
	}

	/**
	 * Non-text fields report false instead of null, so scripts always get a boolean.
	 */
	public Boolean jsGet_comb() {
		if (!(m_Field instanceof TextFieldWidget)) {
			return Boolean.FALSE;
		}

		Boolean bComb = Boolean.FALSE;
		TextFieldWidget aPdfField = (TextFieldWidget)m_Field;
		if (aPdfField.isComb())
			bComb = Boolean.TRUE;

		return bComb;
	}

	public void jsSet_comb(Boolean bComb) {
		if (!(m_Field instanceof TextFieldWidget) || bComb == null) {
			return;
		}
		((TextFieldWidget) m_Field).setComb(bComb.booleanValue());
	}

	public Boolean jsGet_commitOnSelChange() {
		if (m_Field instanceof ChoiceField) {
			ChoiceField aChoiceField = (ChoiceField) m_Field;
			return aChoiceField.isCommitOnSelChange();
		}
		return Boolean.FALSE;
	}

	/**
	 * bCommit is unboxed with no null check, so a null argument on a choice field throws.
	 */
	public void jsSet_commitOnSelChange(Boolean bCommit) {
		if (m_Field instanceof ChoiceField) {
			ChoiceField aChoiceField = (ChoiceField) m_Field;
			aChoiceField.setCommitOnSelChange(bCommit.booleanValue());
		}
	}

	/**
	 * Selected values are turned into positions by getIndices. One index comes back as a single
	 * Integer and several as an Integer[]. For example, {2} gives 2 and {0, 2} gives [0, 2]; an
	 * empty result gives an empty Integer[]. A null selection or a non-choice field gives -1.
	 */
	public Object jsGet_currentValueIndices() {
		if (m_Field instanceof ChoiceField) {
			ChoiceField aChoiceField = (ChoiceField) m_Field;
			Vector vValue = aChoiceField.getSelectedValues();
			if (vValue != null) {
				int[] arr = aChoiceField.getIndices(vValue);
				if (arr.length == 1) {
					return new Integer(arr[0]);
				}
				Integer[] arrInt = new Integer[arr.length];
				for (int i = 0; i < arr.length; ++i) {
					arrInt[i] = new Integer(arr[i]);
				}
				return arrInt;
			}
			return new Integer(-1);
		}
		return new Integer(-1);
	}

	/**
	 * Accepts a single Number, a Java Number[] or a JS array, turns the indices into option values
	 * with getValuesAt, and stores them as the selection. Any other argument type is ignored.
	 * Every element of a JS array must be a Number, or the cast fails.
	 */
	public void jsSet_currentValueIndices(Object oVals) throws PDFException {
		if (!(m_Field instanceof ChoiceField)) {
			return;
		}
		ChoiceField aChoiceField = (ChoiceField) m_Field;
		int[] arrVals;
		if (oVals instanceof Number) {
			arrVals = new int[1];
			arrVals[0] = ((Number) oVals).intValue();
		} else if (oVals instanceof Number[]) {
			Number[] arr = (Number[]) oVals;
			arrVals = new int[arr.length];
			for (int i = 0; i < arr.length; ++i) {
				arrVals[i] = arr[i].intValue();
			}
		} else if (oVals instanceof NativeArray) {
			Object[] obs = ((NativeArray)oVals).toArray();
			arrVals = new int [obs.length];
			for (int i = 0; i < obs.length; ++i) {
				arrVals[i] = ((java.lang.Number)obs[i]).intValue();
			}
		} else  {
			return;
		}

		Vector vValue = aChoiceField.getValuesAt(arrVals);
		aChoiceField.setSelectedValues(vValue);
	}

	/**
	 * Dispatches on the four field types that carry a default value; push buttons, signatures and
	 * other types give null.
	 */
	public String jsGet_defaultValue() {
		if (m_Field instanceof CheckBoxField) {
			CheckBoxField aField = (CheckBoxField) m_Field;
			return aField.getDefaultValue();
		} else if (m_Field instanceof RadioButtonGroup) {
			RadioButtonGroup aField = (RadioButtonGroup) m_Field;
			return aField.getDefaultValue();
		} else if (m_Field instanceof ChoiceField) {
			ChoiceField aField = (ChoiceField) m_Field;
			return aField.getDefaultValue();
		} else if (m_Field instanceof TextFieldWidget) {
			TextFieldWidget aField = (TextFieldWidget) m_Field;
			return aField.getDefaultValue();
		}
		return null;
	}

	/**
	 * Field types without a default value ignore the assignment.
	 */
	public void jsSet_defaultValue(String strValue) {
		if (m_Field instanceof CheckBoxField) {
			CheckBoxField aField = (CheckBoxField) m_Field;
			aField.setDefaultValue(strValue);
		} else if (m_Field instanceof RadioButtonGroup) {
			RadioButtonGroup aField = (RadioButtonGroup) m_Field;
			aField.setDefaultValue(strValue);
		} else if (m_Field instanceof ChoiceField) {
			ChoiceField aField = (ChoiceField) m_Field;
			aField.setDefaultValue(strValue);
		} else if (m_Field instanceof TextFieldWidget) {
			TextFieldWidget aField = (TextFieldWidget) m_Field;
			aField.setDefaultValue(strValue);
		}
	}

	/**
	 * Like the other text-only flags, this reports false for any field that is not a text field.
	 */
	public Boolean jsGet_doNotScroll() {
		if (!(m_Field instanceof TextFieldWidget)) {
			return Boolean.FALSE;
		}
		TextFieldWidget field = (TextFieldWidget) m_Field;

		return (field.isDoNotScroll()) ? Boolean.TRUE : Boolean.FALSE;
	}

	public void jsSet_doNotScroll(Boolean bNoScroll) {
		if (!(m_Field instanceof TextFieldWidget) || bNoScroll == null) {
			return;
		}

		TextFieldWidget field = (TextFieldWidget) m_Field;
		field.setDoNotScroll(bNoScroll.booleanValue());
	}

	/**
	 * For a combo box the result is its own DoNotSpellCheck flag.
	 */
	public Boolean jsGet_doNotSpellCheck() {
		if (!(m_Field instanceof TextFieldWidget)) {
			if (m_Field instanceof ComboBoxField) {
				ComboBoxField aField = (ComboBoxField) m_Field;
				return aField.isDoNotSpellCheck();
			}
			return Boolean.FALSE;
		}
		TextFieldWidget field = (TextFieldWidget) m_Field;

		return field.isDoNotSpellCheck();
	}

	/**
	 * Only text fields and combo boxes take the flag; a null flag or any other field type leaves
	 * everything unchanged.
	 */
	public void jsSet_doNotSpellCheck(Boolean bNoSpellCheck) {
		if (m_Field instanceof TextFieldWidget && bNoSpellCheck != null) {
			TextFieldWidget field = (TextFieldWidget) m_Field;
			field.setDoNotSpellCheck(bNoSpellCheck.booleanValue());
		} else if (m_Field instanceof ComboBoxField && bNoSpellCheck != null) {
			ComboBoxField aField = (ComboBoxField) m_Field;
			aField.setDoNotSpellCheck(bNoSpellCheck.booleanValue());
		}
	}

	/**
	 * Always reports false, and the matching setter ignores its argument, so a delay assigned by a
	 * script never changes a later read.
	 */
	public Boolean jsGet_delay() {
		return Boolean.FALSE;
	}

	public void jsSet_delay( Boolean bDelay ) {
		// We don't support delayed updates
	}

	/**
	 * Checked in order: hidden wins, then a printable widget reads as noView or visible by its
	 * NoView flag, and anything else reads as noPrint. Example: a widget that is neither hidden
	 * nor printable reads as noPrint even if NoView is set. A widget is required.
	 */
	public Integer jsGet_display() {
		WidgetAnnotation aWidget = getWidget();
		if (aWidget.isHidden()) {
			return Display.hidden;
		}
		if (aWidget.isPrintable()) {
			return (aWidget.isNoView()) ? Display.noView : Display.visible;
		}
		return Display.noPrint;
	}

	/**
	 * Each code becomes three flags: visible gives (hidden false, noView false, print true),
	 * hidden gives (true, true, false), noView gives (false, true, true), and noPrint gives
	 * (false, false, false). Any other value, null included, gets the same flags as noPrint.
	 * Reading back through jsGet_display returns the code that was written.
	 */
	public void jsSet_display(Integer iFlags) {
		Vector vWidgets = getWidgets();
		for (int iw = 0; iw < vWidgets.size(); ++ iw) {
			WidgetAnnotation aWidget = (WidgetAnnotation) vWidgets.get(iw);
			// Set hidden
			aWidget.setHidden(Display.hidden.equals(iFlags));

			// Set noView
			boolean bNoView = (Display.noView.equals(iFlags) || Display.hidden.equals(iFlags));
			aWidget.setNoView(bNoView);

			// Set print
			boolean bPrint = (Display.visible.equals(iFlags) || Display.noView.equals(iFlags));
			aWidget.setPrintable(bPrint);
		}
	}

	/**
	 * Always null: no document object is exposed through this wrapper.
	 */
	public Object jsGet_doc() {
		return null;
	}

	/**
	 * Only combo boxes can be editable; every other type reads false and ignores the setter.
	 */
	public Boolean jsGet_editable() {
		if (m_Field instanceof ComboBoxField) {
			ComboBoxField aField = (ComboBoxField) m_Field;
			return (aField.isEditable()) ? Boolean.TRUE : Boolean.FALSE;
		}
		return Boolean.FALSE;
	}

	public void jsSet_editable(Boolean bEditable) {
		if (m_Field instanceof ComboBoxField && bEditable != null) {
			ComboBoxField aField = (ComboBoxField) m_Field;
			aField.setEditable(bEditable.booleanValue());
		}
	}

	/**
	 * For a check box, each entry is a widget's on value, in widget order. For a radio group, each
	 * entry is the string form of an option. Every other type returns an empty array, never null.
	 */
	public String[] jsGet_exportValues() {
		String[] arr = null;
		if (m_Field instanceof CheckBoxField) {
			Vector vValues = ((CheckBoxField) m_Field).getWidgets();
			arr = new String[vValues.size()];
			for (int i = 0; i < vValues.size(); ++i) {
				arr[i] = ((CheckBoxWidget) vValues.get(i)).getOnValue();
			}
		} else if (m_Field instanceof RadioButtonGroup) {
			Vector vValues = ((RadioButtonGroup) m_Field).getOptions();
			arr = new String[vValues.size()];
			for (int i = 0; i < vValues.size(); ++i) {
				arr[i] = vValues.get(i).toString();
			}
		} else {
			arr = new String[0];
		}

		return arr;
	}

	/**
	 * The argument must be a JS array or a Java Object[]; anything else fails the cast. For a
	 * radio group, the Vector returned by getOptions is cleared and refilled with the new values
	 * in order.
	 */
	public void jsSet_exportValues(Object oValues) {
		Object[] arr = null;
		if (oValues instanceof NativeArray) {
			arr = ((NativeArray)oValues).toArray();
		} else {
			arr = (Object[]) oValues;
		}

		if (m_Field instanceof CheckBoxField) {
			Vector vKids = ((CheckBoxField) m_Field).getWidgets();
			int iCount = Math.max(arr.length, vKids.size());
			for (int i = 0; i < iCount; ++i) {
				// TODO: if the field provides more export values than there are widgets, provide default export values for the widgets
			}
		} else if (m_Field instanceof RadioButtonGroup) {
			Vector vValues = ((RadioButtonGroup) m_Field).getOptions();
			vValues.removeAllElements();
			for (int i = 0; i < arr.length; ++i) {
				vValues.add(arr[i]);
			}
		}
	}

	public Boolean jsGet_fileSelect() {
		if (!(m_Field instanceof TextFieldWidget)) {
			return Boolean.FALSE;
		}
		TextFieldWidget field = (TextFieldWidget) m_Field;
		return (field.isFileSelect()) ? Boolean.TRUE : Boolean.FALSE;
	}

	public void jsSet_fileSelect(Boolean bFileSelect) {
		if (!(m_Field instanceof TextFieldWidget) || bFileSelect == null) {
			return;
		}
		TextFieldWidget field = (TextFieldWidget) m_Field;
		field.setFileSelect(bFileSelect.booleanValue());
	}

	/**
	 * Color here is this package's Color class rather than java.awt.Color; it turns the background
	 * color of the bound or first widget into a script color array.
	 */
	public Object[] jsGet_fillColor() {
		WidgetAnnotation aWidget = getWidget();
		return Color.getColorArray(aWidget.getBackgroundColor());
	}

	/**
	 * The script value is converted on each pass, and every widget from getWidgets gets the
	 * resulting background color.
	 */
	public void jsSet_fillColor(Object oColor) {
		Vector vWidgets = getWidgets();
		for (int iw = 0; iw < vWidgets.size(); ++iw) {
			WidgetAnnotation aWidget = (WidgetAnnotation) vWidgets.get(iw);
			aWidget.setBackgroundColor(Color.getJavaColor(QJSUtil.getArray(oColor)));
		}
	}

	/**
	 * A widget-bound wrapper reports its own flag. Otherwise the field counts as hidden if any
	 * widget is hidden: with two widgets where only the second is hidden, the result is true. A
	 * field with no widgets reads false.
	 */
	public Boolean jsGet_hidden() {
		if (m_Widget != null) {
			return m_Widget.isHidden();
		} else {
			boolean bHidden = false;
			for (int iw = 0; iw < m_Field.getWidgets().size(); ++iw) {
				WidgetAnnotation aWidget = (WidgetAnnotation) m_Field.getWidgets().get(iw);
				 if (aWidget.isHidden()) {
					 bHidden = true;
				 }
			}
			return bHidden;
		}
	}

	/**
	 * bHidden is unboxed without a null check, so a null argument throws when there is at least
	 * one widget.
	 */
	public void jsSet_hidden(Boolean bHidden) {
		Vector vWidgets = getWidgets();
		for (int iw = 0; iw < vWidgets.size(); ++iw) {
			WidgetAnnotation aWidget = (WidgetAnnotation) vWidgets.get(iw);
			aWidget.setHidden(bHidden.booleanValue());
		}
	}

	/**
	 * The border width is truncated to an int, so 1.5 reads as 1 and 0.9 reads as 0.
	 */
	public Integer jsGet_lineWidth() {
		Integer iWidth = null;
		WidgetAnnotation aWidget = getWidget();
		iWidth =  new Integer((int)aWidget.getBorderWidth());
		return iWidth;
	}

	/**
	 * Widths are stored as double, but scripts set them as whole numbers because the argument is
	 * an Integer.
	 */
	public void jsSet_lineWidth(Integer iWidth) {
		Vector vWidgets = getWidgets();
		for (int iw = 0; iw < vWidgets.size(); ++iw) {
			WidgetAnnotation aWidget = (WidgetAnnotation) vWidgets.get(iw);
			aWidget.setBorderWidth(iWidth.doubleValue());
		}
	}

	/**
	 * Read-only to scripts: there is no jsSet_multiline, so assignments do not reach the field.
	 */
	public Boolean jsGet_multiline() {
		if (!(m_Field instanceof TextFieldWidget)) {
			return Boolean.FALSE;
		}
		TextFieldWidget field = (TextFieldWidget) m_Field;

		return (field.isMultiline()) ? Boolean.TRUE : Boolean.FALSE;
	}

	/**
	 * Only list boxes support multiple selection; other types read false and ignore the setter.
	 */
	public Boolean jsGet_multipleSelection() {
		if (m_Field instanceof ListBoxField) {
			ListBoxField aListbox = (ListBoxField) m_Field;
			return (aListbox.isMultiSelect()) ? Boolean.TRUE : Boolean.FALSE;
		}
		return Boolean.FALSE;
	}

	public void jsSet_multipleSelection(Boolean bMultipleSelection) {
		if (!(m_Field instanceof ListBoxField) || bMultipleSelection == null) {
			return;
		}

		ListBoxField aListbox = (ListBoxField) m_Field;
		aListbox.setMultiSelect(bMultipleSelection);
	}

	/**
	 * A widget-bound wrapper gets the field's full name plus "." and the widget's position in the
	 * widget list; the second widget of "addr" is "addr.1". If the widget is not in that list, the
	 * plain full name is returned.
	 */
	public String jsGet_name() {
		if (m_Widget != null) {
			Vector vWidgets = m_Field.getWidgets();
			for (int i = 0; i < vWidgets.size(); ++i) {
				if (vWidgets.get(i).equals(m_Widget)) {
					return m_Field.getFullName() + "." + i;
				}
			}
		}

		return m_Field.getFullName();
	}



	/**
	 * Counts display values only; a non-choice field or a missing list gives 0.
	 */
	public Integer jsGet_numItems() {
		if (m_Field instanceof ChoiceField) {
			ChoiceField aChoiceField = (ChoiceField) m_Field;
			Vector vChoiceText = aChoiceField.getDisplayValues();
			if (vChoiceText != null)
				return new Integer(vChoiceText.size());
		}
		return new Integer(0);
	}

	/**
	 * Uses m_Field.getWidgets directly, so even a widget-bound wrapper reports the pages of all
	 * the field's widgets. One widget gives an Integer, several give an Integer[] in widget order,
	 * and none gives -1.
	 */
	public Object jsGet_page() throws PDFException {
		Vector vWidgets = m_Field.getWidgets();
		if (vWidgets != null && vWidgets.size() == 1) {
			WidgetAnnotation aWidget = (WidgetAnnotation) vWidgets.get(0);
			int iPageIndex = aWidget.getPageRef().getPageIndex();
			return new Integer(iPageIndex);
		} else if (vWidgets != null && vWidgets.size() > 1) {
			Integer[] arr = new Integer[vWidgets.size()];
			for (int i = 0; i < vWidgets.size(); ++i) {
				WidgetAnnotation aWidget = (WidgetAnnotation) vWidgets.get(i);
				int iPageIndex = aWidget.getPageRef().getPageIndex();
				arr[i] = new Integer(iPageIndex);
			}
			return arr;
		}
		return new Integer(-1);
	}

	public Boolean jsGet_password() {
		if (!(m_Field instanceof TextFieldWidget)) {
			return Boolean.FALSE;
		}
		TextFieldWidget field = (TextFieldWidget) m_Field;

		return (field.isPassword()) ? Boolean.TRUE : Boolean.FALSE;
	}

	public void jsSet_password(Boolean bPassword) {
		if (!(m_Field instanceof TextFieldWidget) || bPassword == null) {
			return;
		}
		TextFieldWidget field = (TextFieldWidget) m_Field;
		field.setPassword(bPassword.booleanValue());
	}

	/**
	 * Read-only applies to the whole field, not to single widgets.
	 */
	public Boolean jsGet_readonly() {
		return (m_Field.isReadOnly()) ? Boolean.TRUE : Boolean.FALSE;
	}

	public void jsSet_readonly(Boolean bReadonly) {
		if (bReadonly == null) {
			return;
		}
		m_Field.setReadOnly(bReadonly.booleanValue());
	}

	public Boolean jsGet_required() {
		return (m_Field.isRequired()) ? Boolean.TRUE : Boolean.FALSE;
	}

	/**
	 * Reading uses FormField.isRequired, but writing needs a FormField2, so m_Field must be one. A
	 * null argument is ignored.
	 */
	public void jsSet_required(Boolean bRequired) {
		if (bRequired == null) {
			return;
		}
		FormField2 aField = (FormField2) m_Field;
		aField.setRequired(bRequired.booleanValue());
	}

	/**
	 * Reports the border color of the bound or first widget, converted the same way as fillColor.
	 */
	public Object[] jsGet_strokeColor() {
		WidgetAnnotation aWidget = getWidget();
		return Color.getColorArray(aWidget.getBorderColor());
	}

	/**
	 * Every widget from getWidgets gets the converted border color.
	 */
	public void jsSet_strokeColor(Object oColor) {
		Vector vWidgets = getWidgets();
		for (int iw = 0; iw < vWidgets.size(); ++iw) {
			WidgetAnnotation aWidget = (WidgetAnnotation) vWidgets.get(iw);
			aWidget.setBorderColor(Color.getJavaColor(QJSUtil.getArray(oColor)));
		}
	}

	/**
	 * Always an empty string; the setter below ignores its argument.
	 */
	public String jsGet_submitName() {
		return "";
	}

	public void jsSet_submitName(String strSubmitName) {
		// We don't support naming buttons that trigger form submit
	}

	/**
	 * Text color is read from the field's appearance fill color, which must be a java.awt.Color.
	 * Only push buttons accept a new text color; the setter ignores every other type.
	 */
	public Object[] jsGet_textColor() {
		return Color.getColorArray((java.awt.Color) ((FormField2) m_Field).getAppearance().getFillColor());
	}

	public void jsSet_textColor(Object oColor) {
		if (!(m_Field instanceof PushButton)) {
			return;
		}

		((PushButton) m_Field).setTextColor(Color.getJavaColor(QJSUtil.getArray(oColor)));
	}

	/**
	 * Checked in a fixed order, and any type not matched reads as "unknown".
	 */
	public String jsGet_type() {
		if (m_Field instanceof TextFieldWidget) {
			return "text";
		} else if (m_Field instanceof CheckBoxField) {
			return "checkbox";
		} else if (m_Field instanceof RadioButtonGroup) {
			return "radiobutton";
		} else if (m_Field instanceof SignatureField) {
			return "signature";
		} else if (m_Field instanceof ComboBoxField) {
			return "combobox";
		} else if (m_Field instanceof ListBoxField) {
			return "listbox";
		} else if (m_Field instanceof PushButton) {
			return "button";
		}
		return "unknown";
	}

	/**
	 * The script-visible userName is stored as the field's tooltip, in both directions.
	 */
	public String jsGet_userName() {
		return m_Field.getToolTip();
	}

	public void jsSet_userName(String strUserName) {
		m_Field.setToolTip(strUserName);
	}

	/**
	 * Text values go through QJSUtil.parse, so numeric text can come back as a number. Check boxes
	 * and radio groups return their raw strings. A signature gives "signature" only when signed,
	 * else null. A choice field gives null with no selection, an Object[] for several selections,
	 * or one parsed value.
	 */
	public Object jsGet_value() {
		if (m_Field instanceof TextFieldWidget) {
			return QJSUtil.parse(((TextFieldWidget) m_Field).getValue());
		} else if (m_Field instanceof CheckBoxField) {
			return ((CheckBoxField) m_Field).getValue();
		} else if (m_Field instanceof RadioButtonGroup) {
			return ((RadioButtonGroup) m_Field).getSelectedValue();
		} else if (m_Field instanceof SignatureField) {
			return (((SignatureField) m_Field).isSigned() ? "signature" : null);
		} else if (m_Field instanceof ChoiceField) {
			ChoiceField aChoice = (ChoiceField) m_Field;
			Vector vSelectedOptions = aChoice.getSelectedValues();
			if (vSelectedOptions == null || vSelectedOptions.isEmpty()) {
				return null;
			} else if (vSelectedOptions.size() > 1) {
				return vSelectedOptions.toArray();
			} else
				return QJSUtil.parse(vSelectedOptions.get(0).toString());
		}
		return null;
	}

	/**
	 * str is the plain toString of the argument and is used by check boxes, radio groups and
	 * single-choice selection. Text fields use QJSUtil.toString instead. A Java array or JS array
	 * selects several choice values at once.
	 */
	public void jsSet_value(Object oValue) throws PDFException {
		String str = (oValue == null) ? null : oValue.toString();
		if (m_Field instanceof TextFieldWidget) {
			((TextFieldWidget) m_Field).setValue((oValue == null) ? null : QJSUtil.toString(oValue));
		} else if (m_Field instanceof CheckBoxField) {
			CheckBoxField field = (CheckBoxField) m_Field;
			field.setValue(str);
		} else if (m_Field instanceof RadioButtonGroup) {
			RadioButtonGroup field = (RadioButtonGroup) m_Field;
			field.setValue(str);
		} else if (m_Field instanceof ChoiceField) {
			if (oValue instanceof Object[]) {
				Object[] array = (Object[]) oValue;
				Vector vValues = new Vector(Arrays.asList(array));
				ChoiceField chcField = (ChoiceField) m_Field;
				chcField.setSelectedValues(vValues);
			} else if (oValue instanceof NativeArray) {
				NativeArray nativeArray = (NativeArray) oValue;
				Vector vValues = new Vector(Arrays.asList(nativeArray.toArray()));
				ChoiceField chcField = (ChoiceField) m_Field;
				chcField.setSelectedValues(vValues);
			} else {
				ChoiceField chcField = (ChoiceField) m_Field;
				chcField.setSelectedValue(str);
			}
		}
	}

	/**
	 * Like jsGet_value, but without parsing, so text comes back as stored. A signature field
	 * always gives "signature", whether signed or not. A choice field needs a non-null selection
	 * list, which is joined with QJSUtil.arrayToString.
	 */
	public String jsGet_valueAsString() {
		if (m_Field instanceof TextFieldWidget) {
			return ((TextFieldWidget) m_Field).getValue();
		} else if (m_Field instanceof CheckBoxField) {
			return ((CheckBoxField) m_Field).getValue();
		} else if (m_Field instanceof RadioButtonGroup) {
			return ((RadioButtonGroup) m_Field).getSelectedValue();
		} else if (m_Field instanceof SignatureField) {
			return ("signature");
		} else if (m_Field instanceof ChoiceField) {
			return QJSUtil.arrayToString(((ChoiceField) m_Field).getSelectedValues().toArray());
		}
		return null;
	}

	/**
	 * The focus request runs later on the Swing event dispatch thread through invokeLater, so
	 * focus has not moved when this method returns. A field with no widget does nothing.
	 */
	public void jsFunction_setFocus() {
		final WidgetAnnotation widget = getWidget();
		if (widget != null) {
			 SwingUtilities.invokeLater(new Runnable() {
		            public void run() {
		                widget.getComponent().requestFocusInWindow();
		            }
		        });
		}
	}

	/**
	 * The bound widget comes first, then the field's first widget, and null only when the field
	 * has no widgets.
	 */
	private WidgetAnnotation getWidget() {
		if (m_Widget != null) {
			return m_Widget;
		}

		Vector vWidgets = m_Field.getWidgets();
		if (vWidgets != null && vWidgets.size() > 0) {
			return (WidgetAnnotation) vWidgets.get(0);
		}

		return null;
	}

	/**
	 * Context.enter binds a Rhino context to the current thread, and newObject runs the registered
	 * "Field" constructor, and so jsConstructor, with the child field in this object's parent
	 * scope. Context.exit in finally balances the enter even when construction throws.
	 */
	private Field createField(FormField pdfField) {
		Context ctx = Context.enter();
		try {
			Object[] args = new Object[] {pdfField};
			return (Field) ctx.newObject(getParentScope(), "Field", args);
		} finally {
			Context.exit();
		}
	}

	/**
	 * Returns a new Vector: only the bound widget, or every widget of the field. Setters that loop
	 * over it therefore touch one widget or all of them, and never iterate m_Field.getWidgets() directly.
	 */
	private Vector getWidgets() {
		Vector vWidgets = new Vector();
		if (m_Widget != null) {
			vWidgets.add(m_Widget);
		} else {
			// The field's widget list must be non-null here; its elements are copied into the new
			// Vector, so the setters loop over that copy.
			vWidgets.addAll(m_Field.getWidgets());
		}

		return vWidgets;
	}
}
