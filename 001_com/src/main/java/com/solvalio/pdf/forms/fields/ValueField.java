package com.solvalio.pdf.forms.fields;

import com.solvalio.pdf.PDFException;

/**
 * A form field whose value can be transient: kept only while the document is edited, and emptied
 * when editing ends.
 */
public interface ValueField {

	public boolean isTransient();

	public void setValue(String value) throws PDFException;
}
