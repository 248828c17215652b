package com.solvalio.pdf.form.submit;

import com.solvalio.document.model.DocumentHandle;
import com.solvalio.document.model.FieldChangeListener;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.common.ChangeTracker;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.common.PDFTextWriter;
import com.solvalio.pdf.core.widgets.RadioWidget;
import com.solvalio.pdf.core.widgets.WidgetState;
import com.solvalio.pdf.form.RadioButtonGroupField;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.xml.XmlElement;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Vector;

/**
 * Radio button group
 *
 */
public class RadioButtonGroup extends FormFieldBase implements RadioButtonGroupField {

	/**
	 * Field type
	 */
	public final static String FIELD_TYPE = "RadioButtonGroup";

	/**
	 * Selected value
	 */
	private String value;

	/**
	 * Options list
	 */
	private Vector<String> options;
	
	/**
	 * RadioButtonGroup constructor
	 * @param field
	 * @param dictionary
	 * @throws PDFException
	 */
	public RadioButtonGroup(FormDataExporter owner, FormField field, PdfDictionary dictionary, ResourceContext resources, int pageIdx, int dictIndex, DocumentHandle document) throws PDFException {
		super(owner, field, dictionary, resources, pageIdx, dictIndex, document);
	}

	/**
	 * Returns the current value of the button
	 * @return
	 */
	@Override
	public String getValue() {
		// Raw stored value; when /Opt exists this may be an index string such as "1", which
		// getValueFromOptions maps to text.
		return value;
	}

	/**
	 * Writes the value to the specified buffer
	 * @param buf
	 * @param includeEmpty
	 * @throws UnsupportedEncodingException 
	 */
	@Override
	protected void writeFormData(StringBuffer buf, boolean includeEmpty) throws UnsupportedEncodingException {
		// An empty value is written as an empty string, and both sides are UTF-8 URL-encoded, e.g.
		// group "My Group" with value "Blue" gives "My+Group=Blue".
		if (includeEmpty || !isValueEmpty()) {
			String value = (isValueEmpty()? "" : getValueFromOptions());
			buf.append(URLEncoder.encode(getFullFieldName(), "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8"));
		}
	}

	/**
	 * Returns true if the field value is empty
	 * @return
	 */
	@Override
	protected boolean isValueEmpty() {
		return ColorUtil.isEmpty((Object)value);
	}

	/**
	 * Returns the export value of an option
	 * @return
	 */
	@Override
	protected String getExportValue() {
		return getValueFromOptions();
	}

	/**
	 * Sets the field value
	 * @param value
	 * @throws PDFException
	 */
	@Override
	public void setValue(String value) throws PDFException
	{
		setValueAndNotify (value, true);
	}


	/**
	 * Sets the field value
	 * @param newValue
	 * @param _notify
	 * @throws PDFException
	 */
	public void setValueAndNotify(String newValue, boolean _notify) throws PDFException {
		// An unchanged value returns before the change tracker, appearance or listeners are
		// touched.
		if (ColorUtil.isEqual(newValue, value))
			return;

		// Called before any state is modified.
		ChangeTracker.beforeChange(getOwner().getDocumentContext());

		String oldValue = value;
		value = newValue;

		// /V mirrors the stored value as a PDF name; a null value removes the entry.
		if (fieldDictionary != null){
			if (value != null){
				fieldDictionary.put("V", new PdfName(newValue));
			} else {
				fieldDictionary.remove("V");
			}
		}
		
		// Appearance and widgets are updated before listeners run, so they observe the new state.
		updateAppearance(appearanceSource, appearanceTarget);
		refreshWidgets();
		// The flag gates only the document-level notification; fireValueChanged runs every time.
		if (_notify)
			((FieldChangeListener)getOwner().getDocumentContext()).fieldChanged(this);
		fireValueChanged(oldValue, value);		
	}

	/**
	 * Sets the value from the text of the specified element
	 */
	@Override
	protected void applyDictValue(XmlElement dict, XmlElement formRes)
			throws PDFException {
		if (dict != null) {
			setValueFromOptions(dict.getText());
		}
	}
	
	/**
	 * Sets the value from the specified attribute of the element
	 */
	@Override
	protected void applyDictOption(XmlElement dict, XmlElement formRes, String key)
			throws PDFException {
		if (dict != null && key != null) {
			setValueFromOptions (dict.getAttribute(key).toString());
		}
	}

	/**
	 * Selects the radio button based on the specified option.  The specified value can be 
	 * an index value (0, 1, 2, 3, ...) or a value (as indicated in the /Opt entry of the radio button group).
	 * A value found in the /Opt list is converted to its index.
	 * @param value
	 * @throws PDFException 
	 */
	@Override
	public void setValueFromOptions(String value) throws PDFException {
		// true reaches setValueAndNotify as its notify flag, so these changes notify the document.
		applyOptionValue(value, true);
	}
	
	/**
	 * Selects the radio button based on the specified option.  The specified value can be 
	 * an index value (0, 1, 2, 3, ...) or a value (as indicated in the /Opt entry of the radio button group).
	 * A value found in the /Opt list is converted to its index.
	 * @param option
	 * @throws PDFException 
	 */
	private void applyOptionValue(String option, boolean filterUndo) throws PDFException {
		// If there is no option list, we can only use the value as is
		if (options == null) {
			setValueAndNotify(option, filterUndo); 
		} else { // if options is non-null, then check to see if the option matches a value, if it does, find its index
			// With /Opt ["Red", "Blue"], "Blue" is stored as "1"; text not in the list, such as
			// "7", is stored unchanged.
			String newOption = findOptionIndex (option);

			setValueAndNotify(newOption != null ? newOption : option, filterUndo);
		}
	}

	/**
	 * Returns the index of the option as a string, or null if not found
	 * @param option
	 * @return
	 */
	private String findOptionIndex(String option) {
		if (options != null) {
			for (int i = 0; i < options.size(); i++) {
				// The first equal entry wins, so duplicate labels map to the lower index.
				if (ColorUtil.isEqual((Object)option, (Object)options.get(i))) {
					return Integer.toString(i);
				}
			}
			return null;
		}

		return null;
	}

	@Override
	protected void loadValueFromDict() throws PDFException {
		// Only fills an empty value, taking the text of the first child of the Value element.
		if (dataNode != null && ColorUtil.isEmpty((Object)getValue())) {
			XmlElement apDict = dataNode.getChild("value");

			if (apDict != null && apDict.getChildCount() > 0) {
				setValue(((XmlElement)apDict.getChildren().get(0)).getText());
			}
		}
	}

	@Override
	protected void writeValueToDict(XmlElement ap, String value) {		
		if (ap != null) {
			if (value != null) {
				// The argument names the attribute to set; when it is null the mapped value
				// becomes the element text instead.
				ap.setAttribute(value, getValueFromOptions());
			} else {
				ap.setText(getValueFromOptions());
			}

			if (hasContainer()) {
				container.refresh();
			}
		}	
	}


	/**
	 * Returns the option list
	 * @return
	 */
	@Override
	public Vector<String> getOptions()
	{
		// Without /Opt, the widgets' on-values stand in for the option list.
		if (options != null)
			return options;
		else
			return getOnValues();

	}
	
	/**
	 * Returns the list of on values for the button group.  This will be the value of each of the radio
	 * buttons in the group.
	 * @return
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Vector<String> getOnValues() {
		Vector<String> onValues = new Vector<String>();

		for (int i = 0; i < widgets.size(); i++) {
			// One entry per widget, in widget order; every widget must be a RadioWidget.
			onValues.add(((RadioWidget)widgets.get(i)).getOnValue());
		}

		return onValues;
	}
	
	/**
	 * Adds a child element named after this field holding the option value
	 */
	@Override
	protected void writeChildValue(XmlElement ap, boolean isPressed) {
		XmlElement apDict = new XmlElement(getElementName());
		apDict.setText(getValueFromOptions());
		ap.addChild(apDict);
	}
	
	/**
	 * Adds a value element holding the option value
	 */
	@Override
	protected void writeValueEntry(XmlElement irt) {		
		XmlElement valEntry = new XmlElement("value");
		valEntry.setText(getValueFromOptions());
		irt.addChild(valEntry);
	}
	
	/**
	 * Writes the /V entry of the field
	 * @param out
	 * @throws IOException 
	 */
	@Override
	protected void writeValueToStream(PDFTextWriter out) throws IOException {
		if (getValue() != null) {
			out.write("/V ");
			// /V is written with the option text, not the index: value "1" with /Opt ["Red",
			// "Blue"] writes /V /Blue.
			PdfName.write(out, getValueFromOptions());
			out.write("\n");
		}
	}
	
	/**
	 * Returns the value from the /Opt list, or the raw value if not available
	 * @return
	 */
	@Override
	public String getValueFromOptions() {
		if (options != null && value != null) {
			// "1" maps to options.get(1); a non-numeric or out-of-range value falls through and
			// the raw value is returned.
			try {
				return options.get(Integer.parseInt(value));
			} catch (Throwable t) {
				// /V is not a valid index into /Opt
			}
		}

		return value;
	}
	
	/**
	 * Sets the value from the value element of the specified element
	 */
	@Override
	protected void readValueFromDict(XmlElement dict) throws PDFException {
		XmlElement valueDict = dict.getChild("value");
		if (valueDict != null) {
			setValueFromOptions (ColorUtil.asString((Object)valueDict.getText()));
		}
	}
	
	/**
	 * Loads specific fields from the field's dictionary
	 * @param field
	 * @param dictionary
	 * @throws PDFException
	 */
	@Override
	protected void loadFieldDict(FormField field, PdfDictionary dictionary) throws PDFException {
		PdfArray optArray = (PdfArray)dictionary.get("Opt");
		if (optArray != null) {
			PdfString opt;
			options = new Vector<String>();
			for (int i = 0; i < optArray.size(); i++) {
				// Every /Opt entry must be a PDF string, or the cast fails.
				opt = (PdfString)optArray.get(i);
				options.add (opt.getText());
			}
		}
		PdfObject val = dictionary.get("V");
		if (val != null) {
			value = val.asString();

		} else {
			// A missing /V becomes "Off", so a freshly loaded field never has a null value.
			value = "Off";
		}

		PdfObject defaultVal = dictionary.get("DV");
		if (defaultVal != null) {
			defaultValue = defaultVal.asString();
		}		
	}
	
	/**
	 * Refeshes the values that can change from the field dictionary
	 * @param fieldDict
	 * @throws PDFException 
	 */
	@Override
	protected void refreshFromDict (PdfDictionary fieldDict) throws PDFException {
		super.refreshFromDict(fieldDict);

		PdfObject sVal = fieldDict.get("V");

		// /V is remapped only when /Opt exists; the value becomes the index string, or /V as is when
		// /V is not among the options.
		if (sVal != null && options != null) {
			String optionIndex = findOptionIndex(sVal.asString());
			value = (optionIndex != null ? optionIndex : sVal.asString());
		}
		
		refreshWidgets();
	}

	/**
	 * Resets the field back to its default state
	 * @throws PDFException
	 */
	@Override
	public void reset() throws PDFException {
		super.reset();
		
		// Falls back to "Off" when there is no /DV; the document is not notified.
		if (getDefaultValue() != null) {
			setValueAndNotify(defaultValue, false);
		} else {
			setValueAndNotify("Off", false);
		}
	}
	
	/**
	 * Returns the type of field
	 */
	@Override
	public String getFieldTypeDesc() {
		return FIELD_TYPE;
	}
	
	/**
	 * Returns whether the field is empty
	 */
	@Override
	public boolean isEmpty() {
		return isValueEmpty();
	}
	
	/**
	 * Sets the field value from the specified object
	 */
	@Override
	protected void setValueFromObject(Object obj) throws PDFException {
		setValueAndNotify(ColorUtil.asString(obj), false);
	}
	
	/**
	 * Applies the specified state to this field
	 * @param state
	 * @throws PDFException
	 */
	@Override
	public void applyFormState(WidgetState state) throws PDFException {
		super.applyFormState(state);

		// Without a current value, the state's value is taken unless it is "Off" and written to /V
		// directly, bypassing the change tracker and listeners.
		if (getValue() != null) {
			state.update();
		} else if (!ColorUtil.isEqual((Object)"Off", (Object)state.getValue())) {
			value = state.getValue();
			if (fieldDictionary != null){
				if (value != null){
					fieldDictionary.put("V", new PdfName(value));
				} else {
					fieldDictionary.remove("V");
				}
			}
			updateAppearance(appearanceSource, appearanceTarget);
		}
	}
	
	public static RadioButtonGroup create(FormDataExporter owner, FormField field, PdfDictionary document,
			String name, Rectangle2D location, double fontSize, int rotation) throws PDFException {
		
		// A supplied dictionary is used unchanged; only a missing one gets default widget entries.
		if (document == null) {
			document = new PdfDictionary();

			PdfDictionary appearance = new PdfDictionary();
			PdfArray borderColor = new PdfArray();
			// One-component gray arrays: black border, white background.
			borderColor.add(new PdfNumber(0.0));
			appearance.put("BC", borderColor);
			PdfArray bgColor = new PdfArray();
			bgColor.add(new PdfNumber(1.0));
			appearance.put("BG", bgColor);
			
			FormField.initWidgetDictionary(document, name, "Btn", location, fontSize, appearance, rotation, "/ZapfDingbats 0 Tf 0 g");

			// 49152 = 32768 + 16384, the Radio and NoToggleToOff button field flags.
			document.put("Ff", new PdfInteger (49152));		
			// No button starts selected.
			document.put("AS", new PdfName("Off"));
			
			PdfDictionary borderStyle = new PdfDictionary();
			// Inset border style, one unit wide.
			borderStyle.put("S", new PdfName("I"));
			borderStyle.put("W", new PdfInteger(1));
			document.put("BS", borderStyle);

		}

		// New groups are placed at page index 0 with dictionary index 0.
		return new RadioButtonGroup(owner, field, document, owner.getResourceContext(), 0, 0, owner.getDocumentHandle());
	}
	
	@Override
	public XmlElement buildDictionary() throws PDFException {
		XmlElement fieldDict = super.buildDictionary();
		
		XmlElement valEntry = new XmlElement("value");
		valEntry.setText(getValueFromOptions());
		fieldDict.addChild(valEntry);
		
		return fieldDict;
	}
}
