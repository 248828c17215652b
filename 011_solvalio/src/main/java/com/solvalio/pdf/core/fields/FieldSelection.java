package com.solvalio.pdf.core.fields;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.form.FormField;
import com.solvalio.pdf.forms.CheckBoxField;
import com.solvalio.pdf.forms.ChoiceField;
import com.solvalio.pdf.forms.RadioButtonGroup;
import com.solvalio.pdf.forms.TextFieldWidget;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The fields a submit-form action sends: its field names (the action's Fields entry) pick the
 * fields to send, or with the Exclude flag the fields to leave out; without names every field is
 * sent. Also the URL-encoded form of a field's value.
 */
public class FieldSelection {

	/**
	 * The field names as a PDF array, or null when there are none.
	 */
	public static PdfArray toFieldArray(Vector<String> names) {
		if (names == null || names.isEmpty()) {
			return null;
		}
		PdfArray array = new PdfArray();
		for (String name : names) {
			array.add(new PdfString(name));
		}
		return array;
	}

	/**
	 * The fields named in the array (a name also picks the fields under it), or, with exclude,
	 * all the others; with no names, all the fields.
	 */
	public static List<FormField> selectFields(boolean exclude, PdfArray names, Vector<FormField> fields) throws PDFException {
		List<FormField> selected = new ArrayList<FormField>();
		if (fields == null) {
			return selected;
		}
		List<String> picked = new ArrayList<String>();
		if (names != null) {
			for (int i = 0; i < names.size(); i++) {
				PdfObject name = names.get(i);
				if (name instanceof PdfString) {
					picked.add(((PdfString) name).getText());
				}
			}
		}
		for (FormField field : fields) {
			if (picked.isEmpty() || isNamed(field.getFullName(), picked) != exclude) {
				selected.add(field);
			}
		}
		return selected;
	}

	private static boolean isNamed(String fullName, List<String> names) {
		for (String name : names) {
			if (fullName.equals(name) || fullName.startsWith(name + ".")) { //$NON-NLS-1$
				return true;
			}
		}
		return false;
	}

	/**
	 * The value a field sends, or null for a field without one (a push button, a signature).
	 */
	private static String valueOf(FormField field) {
		if (field instanceof TextFieldWidget) {
			return ((TextFieldWidget) field).getValue();
		} else if (field instanceof CheckBoxField) {
			return ((CheckBoxField) field).getValue();
		} else if (field instanceof RadioButtonGroup) {
			return ((RadioButtonGroup) field).getSelectedValue();
		} else if (field instanceof ChoiceField) {
			return ((ChoiceField) field).getSelectedValue();
		}
		return null;
	}

	/**
	 * True when the field is sent: it has a value, or an empty one is sent too.
	 */
	public static boolean shouldSubmit(FormField field, boolean includeEmpty) {
		if (!(field instanceof TextFieldWidget || field instanceof CheckBoxField || field instanceof RadioButtonGroup || field instanceof ChoiceField)) {
			return false;
		}
		String value = valueOf(field);
		return includeEmpty || (value != null && value.length() > 0 && !"Off".equals(value)); //$NON-NLS-1$
	}

	/**
	 * Appends the field as name=value, both UTF-8 URL-encoded.
	 */
	public static void writeFormData(FormField field, StringBuffer buf) throws UnsupportedEncodingException {
		String value = valueOf(field);
		buf.append(URLEncoder.encode(field.getFullName(), "UTF-8") + "=" + URLEncoder.encode(value == null ? "" : value, "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
}
