package com.solvalio.pdf.form;

import java.util.Vector;

/**
 * A signature field: whether it is signed, and the fields its /Lock dictionary locks on signing.
 */
public interface SignatureFormField extends FormField {
	public boolean isSigned();

	public String getLockAction();

	public Vector<String> getLockFields();

	public void setLock(String lockAction, Vector<String> lockFields);
}
