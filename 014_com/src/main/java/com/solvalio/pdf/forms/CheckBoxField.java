package com.solvalio.pdf.forms;

import com.solvalio.document.BaseDocument;
import com.solvalio.document.Destinations;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.WidgetAnnotation;
import com.solvalio.pdf.fonts.ParseContext;
import com.solvalio.pdf.forms.FormElement;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.util.ModificationCheck;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.util.PdfWriter;
import com.solvalio.xml.XmlElement;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * This class represents a checkbox form field.
 *
 */
public class CheckBoxField extends ButtonField implements FormElement {

	/**
	 * The current value of the checkbox.
	 */
	private String value;
	
	/**
	 * The field type name.
	 */
	public static final String CHECKBOX_TYPE = "CheckBox";
	
	/**
	 * Constructor for CheckBoxField.
	 * @param context Form context for this field.
	 * @param parent Parent field object.
	 * @param annot The field dictionary.
	 * @param flags Flags that specify field behavior.
	 * @throws PDFException if errors encountered while loading field info.
	 */
	protected CheckBoxField(AcroForm context, FormField2 parent, PdfDictionary annot, ParseContext flags, int x, int y, Destinations pdfContext) throws PDFException {
		// Every argument goes straight to the ButtonField constructor; the field value is set
		// later by loadState.
		super(context, parent, annot, flags, x, y, pdfContext);
	}

	/**
	 * Get the value of the field as a string.
	 * @return the field value string.
	 */
	@Override
	public String getValue() {
		return value;
	}

	/**
	 * Append a string that represents this field's data in a usable form.
	 * @param buffer the string buffer to append to.
	 * @param include If true, include the field regardless of it not having a
	 * 		value.
	 * @throws UnsupportedEncodingException if a problem occurs escaping the
	 * 		field name/contents.
	 */
	@Override
	protected void appendXfdf(StringBuffer buffer, boolean include) throws UnsupportedEncodingException {
		// Only include non-empty field values unless we're forced to
		// include an empty name / value entry.
		if (include || !isInteractive()) {

			// When include forces an entry for an empty value, "name=" is written. For example,
			// full name "a b" with value "Yes" gives "a+b=Yes", because URLEncoder encodes a space
			// as "+".
			String sValue = isInteractive() ? "" : getValue();
			// Format is as follows - "fullName=value"

			buffer.append(URLEncoder.encode(getFullName(), "UTF-8")).append("=").append(URLEncoder.encode(sValue, "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	/**
	 * Determine if the field value is empty.
	 * @return true if the field does not contain a value.
	 */
	@Override
	public boolean isInteractive() {
		return ColorUtil.isEmpty((Object) value);
	}

	/**
	 * Get the display string for export.
	 * @return Returns the exportValue.
	 */
	@Override
	protected String getValueText() {
		return getValue();
	}

	@Override
	protected void appendXml(XmlElement node) {
		XmlElement p = new XmlElement("value");
		p.setText(getValue());
		node.addChild(p);
	}

	@Override
	protected void readXmlState(XmlElement node, boolean justPresent) {
		XmlElement p = new XmlElement(getSafeName());
		p.setText(getValue());
		node.addChild(p);
		
	}

	@Override
	protected void readXml(XmlElement node) throws PDFException {
		XmlElement p = node.getChild("value"); //$NON-NLS-1$
		if (p != null) {
			setValue(ColorUtil.asString((Object) p.getText()));
		}
	}

	@Override
	protected void writeObject(PdfWriter writer) throws IOException {
		// A null value writes no /V entry at all. Any other value is written as a PDF name, not a
		// string.
		if (getValue() != null) {
			writer.writeString("/V "); //$NON-NLS-1$
			PdfName.writeEscaped(writer, getValue());
			writer.writeString("\n"); //$NON-NLS-1$
		}

	}

	/**
	 * Load the field's value and default value from the given dictionary.
	 * @param settings Settings struct to load appearance state in to.
	 * @param annot Dictionary to read the V and DV entries from.
	 * @throws PDFException if errors occur during parsing.
	 */
	@Override
	protected void bindKid(FormField2 settings, PdfDictionary annot) throws PDFException {
		// Get the current value of the field, if there is one
		PdfObject p = annot.get("V");//$NON-NLS-1$
		if (p != null) {
			// A missing /V is read as "Off", not null. This matches the /AS /Off that create()
			// gives to new fields.
			value = p.asString();
		} else {
			// No value means the box is off.
			value = "Off"; //$NON-NLS-1$
		}

		// Get the default value as well.
		PdfObject pDv = annot.get("DV"); //$NON-NLS-1$
		if (pDv != null) {
			defaultValue = pDv.asString();
		}

	}

	@Override
	public void resetValue() throws PDFException {
		// Call the base method
		super.resetValue();

		// Use the default value, if there is one
		if (getDefaultValue() != null) {
			// interactive is false, so resetting to the default does not call fireFieldChanged.
			// fireValueChanged still runs if the value differs.
			applyValue(defaultValue, false);
		} else {
		// Use the default appearance state - off.
			applyValue("Off", false); //$NON-NLS-1$
		}
	}

	/**
	 * Set the value of the checkbox field.
	 * @param sValue the value to set.
	 * @throws PDFException
	 */
	@Override
	public void setValue(String sValue) throws PDFException {
		applyValue(sValue, true);
	}

	public void applyValue(String sValue, boolean interactive) throws PDFException {
		// Setting the current value again returns here, before the edit-permission check. No
		// events fire and the appearance is not refreshed.
		if (ColorUtil.isEqual(sValue, this.value)) {
			return;
		}
		
		// The permission check runs before anything is stored, so if it throws, the value and the
		// dictionary are unchanged.
		ModificationCheck.check(getForm().getDocument());
		
		// Order matters: store the value, then reload state from the widget dictionary, then
		// refresh the appearance for the new value.
		storeValue(sValue, interactive);

		// Load the appearance's needed.
		bindKid(getParent(), dictionary);

		// Update the state, i.e. get the state for the current value
		repaintWidgets();
	}

	/**
	 * Store the given value in the field dictionary and the field.
	 * @param sValue
	 * @param interactive true if the value is being set through a user action
	 * @throws PDFException
	 */
	private void storeValue(String sValue, boolean interactive) throws PDFException {
		// Kept so that listeners receive both the previous and the new value.
		String oldValue = value;
		
		this.value = sValue;

		// Update the value in the PdfDictionary
		if (dictionary != null) {
			// A null value removes /V instead of writing an empty name.
			if (this.value != null) {
				dictionary.put("V", new PdfName(sValue)); //$NON-NLS-1$
			} else {
				dictionary.remove("V"); //$NON-NLS-1$
			}
		}

		// If we are interactive, notify the document of the change
		if (interactive) {
			((BaseDocument) getForm().getDocument()).fieldValueChanged(this);
		}

		// Report the change from the old value to the new one.
		fireValueChange(this.value, oldValue);
	}


	@Override
	protected void applyBinding(XmlElement states, String stateName) {
		if (xmlNode == null || states == null) {
			return;
		}
		
		// Clear any previous text before an attribute or text is set below.
		states.setText((String) null);

		// Read the on, off and neutral item values from the template
		String sItemOn = null;
		String sItemNeutral = null;
		String sItemOff = null;
		XmlElement States = xmlNode.getChild("items"); //$NON-NLS-1$
		if (States != null) {
			// The "items" children are read in the order on, off, neutral. There must be at least
			// one child. Missing off or neutral items stay null.
			sItemOn = ((XmlElement) States.getChildNodes().get(0)).getText();
			if (States.getChildCount() > 1) {
				sItemOff = ((XmlElement) States.getChildNodes().get(1)).getText();
			}
			if (States.getChildCount() > 2) {
				sItemNeutral = ((XmlElement) States.getChildNodes().get(2)).getText();
			}
		}
		
		// null selects the neutral item. "Off" in any case selects the off item. Every other value
		// counts as on.
		if (value == null) {
			// No value: use the neutral item.
			if (stateName != null) {
				states.setAttribute(stateName, sItemNeutral);
			} else {
				states.setText(sItemNeutral);
			}
		} else if ("Off".equalsIgnoreCase(value)) { //$NON-NLS-1$
			// The value is Off: use the off item.
			if (stateName != null) {
				states.setAttribute(stateName, sItemOff);
			} else {
				states.setText(sItemOff);
			}
		} else {
			// Any other value: use the on item.
			if (stateName != null) {
				states.setAttribute(stateName, sItemOn);
			} else {
				states.setText(sItemOn);
			}
		}
		
		try {
			repaintWidgets();
		} catch (PDFException e) {
			// the widgets keep their old look
		}
	}

	@Override
	public void applyBindingNodes(XmlElement node, XmlElement root) throws PDFException {
		if (node != null) {
			selectItem(node.getText());
		}
	}

	@Override
	public void applyBindingRef(XmlElement node, XmlElement root, String key) throws PDFException {
		if (node != null && key != null) {
			// The attribute named by key must be present on the node.
			selectItem(node.getAttribute(key).toString());
		}
	}

	/**
     * Select the given item value.
     * @throws PDFException 
     */
    private void selectItem(String val) throws PDFException {
        selectState(val, true);
    }

    /**
     * Set the value to the given state if it matches the first template item, otherwise to Off.
     * @param stateName
     * @throws PDFException 
     */
    private void selectState(String stateName, boolean interactive) throws PDFException {
    	if (xmlNode == null) {
    		return;
    	}
        // Only the first template item's text turns the box on (case-insensitive), and it is
        // stored as given. Anything else, including null, stores "Off". Unlike applyValue, this
        // has no equality shortcut or permission check and does not call loadState.
        String onValue = "Off"; //$NON-NLS-1$
        if (stateName != null) {
            // Check the first template item for the selection.
        	XmlElement p = xmlNode.getChild("items"); //$NON-NLS-1$
            if (p != null && stateName.equalsIgnoreCase(((XmlElement) p.getChildNodes().get(0)).getText())) {
                onValue = stateName;
            }
        }

        storeValue(onValue, interactive);

        repaintWidgets();
    }

    @Override
    protected void refreshAppearance() throws PDFException {
    	// The template default applies only while the field has no value, so an existing value is
    	// never overwritten.
    	if (xmlNode != null && ColorUtil.isEmpty((Object) getValue())) {
			XmlElement p = xmlNode.getChild("value"); //$NON-NLS-1$
			if (p != null && p.getChildCount() > 0) {
				selectItem(((XmlElement) p.getChildNodes().get(0)).getText());	
			}
		}
    }

	/**
	 * Get the type of the field. 
	 * @return A string representing the field type.
	 */
	@Override
	public String getTypeName() {
		return CHECKBOX_TYPE;
	}

	/**
	 * Determine if the field allows mulit line text.
	 * @return false - check boxes nerver allow multiple lines.
	 */
	@Override
	public boolean isMultiline() {
		return false;
	}

	@Override
	protected void setValue(Object value) throws PDFException {
		applyValue(ColorUtil.asString(value), false);
	}

	@Override
	public void importField(WidgetAnnotation annot) throws PDFException {
		super.importField(annot);
		
		// An existing value wins; the annotation is only marked processed.
		if (getValue() != null) {
			annot.markProcessed();
			return;
		}
		
		// Any appearance state other than "Off" becomes the value. It is written to /V directly,
		// without permission checks or change events.
		if (!ColorUtil.isEqual((Object) "Off", (Object) annot.getAppearanceState())) { //$NON-NLS-1$
			value = annot.getAppearanceState();
			if (dictionary != null) {
				if (value != null) {
					dictionary.put("V", new PdfName(value));
				} else {
					dictionary.remove("V");
				}
			}
			bindKid(getParent(), dictionary);
		}

	}

	/**
	 * Creates a new checkbox field with the given name at the given location.
	 * 
	 * @param docForms The form context of the current document.
	 * @param parent The parent field.
	 * @param field The field dictionary, or null to create a new one.
	 * @param name The fully qualified name of the field to create.
	 * @param rectangle The bounds of the new field.
	 * @param dSize The size passed on to the field dictionary.
	 * @param nFlags The flags that determine the field's behavior
	 * @throws PDFException If there is a problem creating the new field.
	 */
	public static CheckBoxField create(AcroForm docForms, FormField2 parent, PdfDictionary field, String name, Rectangle2D rectangle, double dSize, int nFlags) throws PDFException {
		
		if (field == null) {
			field = new PdfDictionary();

			PdfDictionary mk = new PdfDictionary();
			PdfArray k = new PdfArray();
			// A single-number MK colour is DeviceGray: border 0 (black), background 1 (white).
			k.add(new PdfNumber(0.0));
			mk.put("BC", k); //$NON-NLS-1$
	
			PdfArray ch = new PdfArray();
			ch.add(new PdfNumber(1.0));
			mk.put("BG", ch); //$NON-NLS-1$

			// A font size of 0 in the default appearance requests automatic sizing.
			String sDefaultAP = "/ZapfDingbats 0 Tf 0 g"; //$NON-NLS-1$

			FormField2.fillWidgetDict(field, name, "Btn", rectangle, dSize, mk, nFlags, sDefaultAP); //$NON-NLS-1$
			// New boxes start unchecked.
			field.put("AS", new PdfName("Off")); //$NON-NLS-1$ //$NON-NLS-2$
		}

		CheckBoxField checkBox = new CheckBoxField(docForms, parent, field, docForms.getDefaultResources(), 0, 0, docForms.getFontResources());

		return checkBox;
	}

	@Override
	public XmlElement toXml() throws PDFException {
		XmlElement name = super.toXml();

		XmlElement p = new XmlElement("value"); //$NON-NLS-1$
		p.setText(getValue());
		name.addChild(p);
		
		return name;
	}

}
