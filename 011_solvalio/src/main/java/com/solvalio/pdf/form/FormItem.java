package com.solvalio.pdf.form;

import com.solvalio.pdf.PDFException;

/**
 * A form field that holds a selection from a list of items.
 */
public interface FormItem {
	public boolean hasSelection();

	public String getTypeName();

	public boolean hasValue();

	public void setValue(Object value) throws PDFException;
}
