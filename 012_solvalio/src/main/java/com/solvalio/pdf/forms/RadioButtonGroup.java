/*
 * Represents a radio button group whose value is the selected state. When the field dictionary has
 * an /Opt array, selectedValue holds an option index as a decimal string, and getExportValue maps
 * it back to the option text; otherwise it is the export value itself. applyValue is the one path
 * that changes the selection through the public setters: it updates /V, writes the export value
 * into the bound data node, repaints the widgets and fires events. setValueText and the binding
 * hooks pass names through the option lookup first. XFDF, XML and PDF output all emit
 * getExportValue.
 */
package com.solvalio.pdf.forms;

import com.solvalio.document.BaseDocument;
import com.solvalio.document.Destinations;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.RadioButtonWidget;
import com.solvalio.pdf.annotation.WidgetAnnotation;
import com.solvalio.pdf.forms.RadioButtonGroupField;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.fonts.ParseContext;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.util.ModificationCheck;
import com.solvalio.pdf.util.PdfWriter;
import com.solvalio.xml.XmlElement;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Vector;

/*
 * Radio button.
 */
public class RadioButtonGroup extends FormField2 implements RadioButtonGroupField {
	/**
	 * An option index string when options exist, otherwise a state name. bindKid sets "Off" when
	 * the dictionary has no /V.
	 */
	private String selectedValue;
	/**
	 * Option texts from /Opt in order, or null without /Opt, in which case getOptions builds
	 * labels from the widgets instead.
	 */
	private Vector<String> options;

	/**
	 * Type name of radio button group fields.
	 */
	public static final String RADIO_BUTTON_GROUP_TYPE = "RadioButtonGroup"; //$NON-NLS-1$

	/**
	 * Create radio button field from document.
	 */
	public RadioButtonGroup(AcroForm aform, FormField2 pt, PdfDictionary d, ParseContext defaultRes, int pageIndex,
			int loadDepth, Destinations namedDestinations) throws PDFException {
		super(aform, pt, d, defaultRes, pageIndex, loadDepth, namedDestinations);
	}

	@Override
	public String getSelectedValue() {
		return selectedValue;
	}

	@Override
	protected void appendXfdf(StringBuffer data, boolean bAllFields) throws UnsupportedEncodingException {
		// Unless every field is requested, a group with no selection is left out.
		if (!bAllFields && isInteractive()) {
			return;
		}

		// A group without a selection writes "name="; otherwise both parts are URL-encoded, so
		// "Group 1" with "Yes" gives "Group+1=Yes".
		String val = isInteractive() ? "" : getExportValue(); //$NON-NLS-1$

		data.append(URLEncoder.encode(getFullName(), "UTF-8") + "=" + URLEncoder.encode(val, "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	protected boolean isInteractive() {
		return ColorUtil.isEmpty(selectedValue);
	}


	@Override
	protected String getValueText() {
		return getExportValue();
	}

	
	@Override
	public void setValue(String val) throws PDFException {
		applyValue(val, true);
	}

	public void applyValue(String val, boolean bEvent) throws PDFException {
		// An unchanged value returns at once, with no modification check, repaint or events.
		if (ColorUtil.isEqual(val, selectedValue))
			return;

		// The check runs before any state changes, so if it throws the field is left as it was.
		ModificationCheck.check(getForm().getDocument());

		String oldValue = selectedValue;
		selectedValue = val;

		// /V gets the raw value, which with options is the index string such as "1", not the
		// option text.
		if (dictionary != null) {
			if (selectedValue != null) {
				dictionary.put("V", new PdfName(val));
			} else {
				dictionary.remove("V");
			}
		}

		// The new value is written to the bound data node.
		applyBinding(boundNode, boundRef);

		repaintWidgets();

		// bEvent controls only the document notification; fireValueChange runs either way,
		// including for resetValue and setValue(Object), which pass false.
		if (bEvent) {
			((BaseDocument)getForm().getDocument()).fieldValueChanged(this);
		}
		
		// Fire radio button change event
		fireValueChange(oldValue, selectedValue);
	}


	@Override
	protected void applyBindingNodes(XmlElement bind, XmlElement bindRef) throws PDFException {
		// Bound text goes through setValueText so that option names become indices.
		if (bind != null)
			setValueText(bind.getText());
	}


	@Override
	protected void applyBindingRef(XmlElement bind, XmlElement bindRef, String key) throws PDFException {
		if (bind != null && key != null) {
			setValueText(bind.getAttribute(key).toString());
		}
	}
	
	
	@Override
	public void setValueText(String val) throws PDFException {
		setMappedValue(val, true);
	}

	
	/**
	 * With options ["Red","Green"], "Green" becomes "1". A value matching no option is applied
	 * unchanged, so an index "1" also passes through.
	 */
	private void setMappedValue(String val, boolean bEvent) throws PDFException {
		if (options == null) {
			applyValue(val, bEvent);
		} else {
			String optionVal = findOptionIndex(val);
			applyValue(optionVal != null ? optionVal : val, bEvent);
		}
	}
	

	/**
	 * Returns the index of the first equal option as a string, or null when nothing matches or
	 * there are no options.
	 */
	private String findOptionIndex(String optName) {
		if (options != null) {
			for (int iCtr = 0; iCtr < options.size(); iCtr++) {
				if (ColorUtil.isEqual(optName, options.get(iCtr))) {
					return Integer.toString(iCtr);
				}
			}

			return null;
		}
		
		return null;
	}

	@Override
	protected void refreshAppearance() throws PDFException {
		// Only when nothing is selected does the first child of the template's value element
		// supply the initial value. It goes through setValue(String), so it is not mapped to an
		// option index and it fires the document event.
		if (xmlNode != null && ColorUtil.isEmpty(getSelectedValue())) {
			// look for value node
			XmlElement valElem = xmlNode.getChild("value"); //$NON-NLS-1$
			if (valElem != null && valElem.getChildCount() > 0) {
				setValue(((XmlElement) valElem.getChildren().get(0)).getText());
			}
		}
	}

	@Override
	protected void applyBinding(XmlElement bind, String format) {
		if (bind != null) {
			if (format != null) {
				// A non-null format names the attribute to write, and the export value (the option
				// text, not the index) is what gets stored.
				bind.setAttribute(format, getExportValue());
			} else {
				bind.setText(getExportValue());
			}

			// A global binding makes the whole form reapply its actions after the data changes.
			if (isGlobalBinding()) {
				acroForm.reapplyAllActions();
			}
		}
	}

	@Override
	public Vector<String> getOptions() {
		if (options != null)
			return options;

		return buildOptionLabels();
	}

	@Override
	public Vector<String> buildOptionLabels() {
		Vector<String> vec = new Vector<String>();

		// Labels are the widgets' on values in widget order, and every widget must be a
		// RadioButtonWidget or the cast fails.
		for (int iCtr = 0; iCtr < widgets.size(); iCtr++) {
			vec.add(((RadioButtonWidget) widgets.get(iCtr)).getOnValue());
		}

		return vec;
	}


	@Override
	protected void readXmlState(XmlElement exportData, boolean bSADocument) {
		// Adds an element named by the field's safe name, holding the export value, to the given
		// parent.
		XmlElement actElem = new XmlElement(getSafeName());
		actElem.setText(getExportValue());
		exportData.addChild(actElem);
	}


	@Override
	protected void appendXml(XmlElement exportData) {
		XmlElement actElem = new XmlElement("value");//$NON-NLS-1$
		actElem.setText(getExportValue());
		exportData.addChild(actElem);
	}

	@Override
	protected void writeObject(PdfWriter pdfFile) throws IOException {
		// /V is written only when there is a selection, as an escaped name holding the export
		// value.
		if (getSelectedValue() != null) {
			pdfFile.writeString("/V "); //$NON-NLS-1$
			PdfName.writeEscaped(pdfFile, getExportValue());

			pdfFile.writeString("\n"); //$NON-NLS-1$
		}
	}


	@Override
	public String getExportValue() {
		// With options ["Red","Green"] and selection "1" the result is "Green". A non-numeric or
		// out-of-range selection such as "Off" throws inside the try and falls back to the raw
		// value.
		if (options != null && selectedValue != null) {
			try {
				return options.get(Integer.parseInt(selectedValue));
			} catch (Throwable e) {
			}
		}

		return selectedValue;
	}
	
	
	@Override
	protected void readXml(XmlElement exportData) throws PDFException {
		XmlElement valElement = exportData.getChild("value"); //$NON-NLS-1$

		if (valElement != null) {
			setValueText(ColorUtil.asString(valElement.getText()));
		}
	}


	@Override
	protected void bindKid(FormField2 pt, PdfDictionary fieldDict) throws PDFException {
		// Every /Opt entry must be a PdfString; without /Opt the options are left as they were.
		PdfArray optionlist = (PdfArray) fieldDict.get("Opt");
		if (optionlist != null) {
			options = new Vector<String>();
			for (int i = 0; i < optionlist.size(); i++) {
				PdfString ps = (PdfString) optionlist.get(i);
				options.add(ps.getText());
			}
		}

		// Without /V the selection becomes "Off", so selectedValue is non-null after this method.
		PdfObject vobj = fieldDict.get("V");
		if (vobj != null) {
			selectedValue = vobj.asString();
		} else {
			selectedValue = "Off";
		}

		vobj = fieldDict.get("DV");
		if (vobj != null) {
			// The default value is kept for resetValue.
			defaultValue = vobj.asString();
		}
	}


	/**
	 * Reread the dictionary to initialize the field.
	 */
	@Override
	protected void loadDictionary(PdfDictionary aDictionary) throws PDFException {
		super.loadDictionary(aDictionary);

		PdfObject obj = aDictionary.get("V");
		if (obj != null && options != null) {
			// A /V that matches no option, such as the index string applyValue writes, is kept as is.
			String optionVal = findOptionIndex(obj.asString());
			// With options ["Red","Green"], a /V of "Green" becomes "1".
			selectedValue = optionVal != null ? optionVal : obj.asString();
		}

		repaintWidgets();
	}

	
	@Override
	public void resetValue() throws PDFException {
		super.resetValue();

		// The default, or "Off" without one, is applied raw without option mapping, and bEvent
		// false skips only the document notification.
		if (getDefaultValue() != null) {
			applyValue(defaultValue, false);
		} else {
			applyValue("Off", false);
		}
	}

	
	@Override
	public String getFieldType() {
		return "Btn"; //$NON-NLS-1$
	}

	/**
	 * Get the widget type name
	 */
	@Override
	public String getTypeName() {
		return RADIO_BUTTON_GROUP_TYPE;
	}

	
	/**
	 * Whether the field has no value.
	 */
	@Override
	public boolean isValueEmpty() {
		return isInteractive();
	}
	
	
	@Override
	protected void setValue(Object value) throws PDFException {
		// Need to get the String representation of this object
		applyValue(ColorUtil.asString(value), false);
	}

	
    /**
     * Initialize widget appearances
     */
	@Override
	public void applyWidgetState(WidgetAnnotation widget) throws PDFException {
		// Let the parent apply it's structure
		super.applyWidgetState(widget);

		// With a selection already present, the widget only builds its appearance. Otherwise the
		// first widget whose state is not "Off" supplies the selection, and later widgets then
		// take the first branch.
		if(getSelectedValue() != null) {
			widget.createAppearance();
		} else {
			if(ColorUtil.isEqual("Off", widget.getAppearanceState()))
				return;

			// It has a selection for this field, select it.
			selectedValue = widget.getAppearanceState();
			
			// Mirrors applyValue's /V update, but without the modification check, repaint or
			// events.
			if (dictionary != null) {
				if (selectedValue != null) {
					dictionary.put("V", new PdfName(selectedValue));
				} else {
					dictionary.remove("V");
				}
			}

			// Update the stored value
			applyBinding(boundNode, boundRef);
		}
	}
	
	
	/**
	 * Create a radio button with a single widget.
	 */
	public static RadioButtonGroup create(AcroForm form, FormField2 pt, PdfDictionary theDict, String name,
			Rectangle2D r, double initialRotation, int pageIndex) throws PDFException {
		// A new dictionary gets a black border, a white background, auto-sized ZapfDingbats and
		// state "Off". Its flags 1<<14 | 1<<15 = 49152 set the PDF button flags NoToggleToOff and
		// Radio, and its inset border is 1 wide.
		if (theDict == null) {
			theDict = new PdfDictionary();
			PdfDictionary widgetDict = new PdfDictionary();
			PdfArray bc = new PdfArray();
			bc.add(new PdfNumber(0.0));
			widgetDict.put("BC", bc);

			PdfArray bg = new PdfArray();
			bg.add(new PdfNumber(1.0));
			widgetDict.put("BG", bg);

			FormField2.fillWidgetDict(theDict, name, "Btn", r, initialRotation, widgetDict, pageIndex,
					"/ZapfDingbats 0 Tf 0 g"); //$NON-NLS-1$

			// Radio button field flags.
			theDict.put("Ff", new PdfInteger(1 << 14 | 1 << 15));
			// Set the default appearance state
			theDict.put("AS", new PdfName("Off"));

			// Set up default border style
			PdfDictionary borderStyle = new PdfDictionary();
			borderStyle.put("S", new PdfName("I"));
			borderStyle.put("W", new PdfInteger(1));
			theDict.put("BS", borderStyle);
		}

		// The constructor gets 0 for page index and load depth; pageIndex reaches only the widget
		// dictionary.
		return new RadioButtonGroup(form, pt, theDict, form.getDefaultResources(), 0, 0, form.getFontResources());
	}
	
	
	@Override
	public XmlElement toXml() throws PDFException {
		XmlElement dictElem = super.toXml();

		// Store the value of the selected type
		XmlElement valElem = new XmlElement("value"); //$NON-NLS-1$
		// The value element holds the export value, so with options it is the option text rather
		// than the stored index.
		valElem.setText(getExportValue());
		dictElem.addChild(valElem);

		return dictElem;
	}
}
