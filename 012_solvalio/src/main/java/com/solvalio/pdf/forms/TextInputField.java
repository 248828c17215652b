package com.solvalio.pdf.forms;

import com.solvalio.pdf.PDFException;

/**
 * A text field: a plain value, an optional rich text value, and its line and length limits.
 */
public interface TextInputField {
	public String getValue();

	public String getRichValue();

	public boolean isMultiline();

	public boolean isRichText();

	public void setValue(String value) throws PDFException;

	public void setRichValue(String richValue) throws PDFException;

	public int getMaxLength();

	public void setMaxLength(int ml);

	public String getTypeName();

	public boolean isFilled();
}
