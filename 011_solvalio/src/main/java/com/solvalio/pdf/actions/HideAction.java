package com.solvalio.pdf.actions;

import java.util.List;
import java.util.Vector;

/**
 * A Hide action: hides (or, when hide is false, shows) the fields and annotations named in T.
 */
public class HideAction extends Action {
	private List<String> fieldNames;
	private Vector<Object> fields;
	private boolean hide;

	public HideAction(List<String> fieldNames, boolean hide) {
		this.fieldNames = fieldNames;
		this.hide = hide;
	}

	@Override
	public String getSubtype() {
		return "Hide"; //$NON-NLS-1$
	}

	public List<String> getFieldNames() {
		return fieldNames;
	}

	public void setFieldNames(List<String> fieldNames) {
		this.fieldNames = fieldNames;
	}

	/**
	 * The field objects, when they are known; null means they are looked up by name.
	 */
	public Vector<Object> getFields() {
		return fields;
	}

	public boolean isHide() {
		return hide;
	}
}
