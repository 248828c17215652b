package com.solvalio.pdf.forms;

import com.solvalio.pdf.PDFException;

import java.util.Vector;

/**
 * A group of radio buttons sharing one value, the export value of the selected button.
 */
public interface RadioButtonGroupField {
	public String getSelectedValue();

	public void setValue(String val) throws PDFException;

	public void setValueText(String val) throws PDFException;

	public Vector<String> getOptions();

	public Vector<String> buildOptionLabels();

	public String getExportValue();

	public void resetValue() throws PDFException;

	public String getTypeName();

	public boolean isValueEmpty();
}
