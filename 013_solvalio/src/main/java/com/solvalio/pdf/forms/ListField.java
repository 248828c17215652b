/*
 * List-box choice field whose selection is held as a vector of strings in ChoiceField. Values
 * arrive from XML through readValue or from script objects through setValueFromObject. createList
 * builds a new field and makes a minimal "Ch" field dictionary when none is given.
 */
package com.solvalio.pdf.forms;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.forms.FormListField;
import com.solvalio.pdf.javascript.ValueConverter;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.fonts.PageResources;
import com.solvalio.pdf.fonts.PageResources2;
import com.solvalio.viewer.forms.ViewerPreferences;
import com.solvalio.xml.XmlElement;

import java.awt.geom.Rectangle2D;
import java.util.Vector;

public class ListField extends ChoiceField implements FormListField {

	public final static String LIST_TYPE = "List"; //$NON-NLS-1$

	public ListField(FormFields mappingFormFields, FormField parent, PdfDictionary fieldDictionary, PageResources2 pageResources2,
			PageResources pageResources, int expectedPageNum, int objNum, ViewerPreferences viewerPreferences)
			throws PDFException {

		super(mappingFormFields, parent, fieldDictionary, pageResources2, pageResources, expectedPageNum, objNum,
				viewerPreferences);
	}

	/**
	 * Collects the text of every "value" child, passed through ColorUtil.asString, and skips null
	 * entries; with no such children setValues still runs, with an empty vector.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	protected void readValue(XmlElement valueContainer) throws PDFException {
		Vector valueList = valueContainer.getChildren("value"); //$NON-NLS-1$
		Vector arrayValues = new Vector<>();
		if (valueList != null) {
			for (int i1 = 0; i1 < valueList.size(); i1++) {
				XmlElement valueNode = (XmlElement) valueList.get(i1);
				if (valueNode != null) {
					arrayValues.add(ColorUtil.asString(valueNode.getText()));
				}
			}
		}

		setValues(arrayValues);
	}

	/**
	 * A null vector and a zero-size vector both count as empty.
	 */
	@Override
	protected boolean isValueEmpty() {
		Vector vals = getValues();
		if (vals != null) {
			if (vals.size() == 0) {
				return true;
			} else {
				return false;
			}
		}
		return true;
	}

	@Override
	public String getTypeName() {
		return LIST_TYPE;
	}

	@Override
	public boolean isEmptyValue() {
		return false;
	}

	@Override
	public void setValueFromObject(Object value) throws PDFException {
		applyValues(ValueConverter.toList(value), false, false);
	}

	public static ListField createList(FormFields mappingFormFields, FormField parent, PdfDictionary fieldDictionary, String fullyQualifiedFieldName,
			Rectangle2D bounds, double rotationDeg, int objNum) throws PDFException {
		// Defaults are built only when the dictionary is missing: an MK entry whose BG array holds
		// the single gray value 1.0 (white), and a default appearance of 12-point Helvetica with
		// black fill.
		if (fieldDictionary == null) {
			fieldDictionary = new PdfDictionary();
			PdfDictionary mkDictionary = new PdfDictionary();
			PdfArray bgColor = new PdfArray();
			bgColor.add(new PdfNumber(1.0));
			mkDictionary.put("BG", bgColor); //$NON-NLS-1$

			FormField.initFieldDictionary(fieldDictionary, fullyQualifiedFieldName, "Ch", bounds, rotationDeg, mkDictionary, objNum, "/Helvetica 12 Tf 0 g");
		}

		// The cast assumes the page's resources are PageResources; otherwise a ClassCastException
		// is thrown before the field is built.
		PageResources pageResources = (PageResources) mappingFormFields.getPage().getResources();

		// The expected page number and the object number are passed as 0, whatever objNum was
		// written into a new dictionary.
		return new ListField(mappingFormFields, parent, fieldDictionary, mappingFormFields.getDocumentResources(), pageResources,
				0, 0, mappingFormFields.getViewerPreferences());

	}

}
