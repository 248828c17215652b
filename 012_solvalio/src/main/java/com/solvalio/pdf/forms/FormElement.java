package com.solvalio.pdf.forms;

import com.solvalio.pdf.PDFException;

/**
 * A field whose value is one string, such as a check box: its value, type name and line mode.
 */
public interface FormElement {
	public String getValue();

	public void setValue(String value) throws PDFException;

	public String getTypeName();

	public boolean isMultiline();
}
