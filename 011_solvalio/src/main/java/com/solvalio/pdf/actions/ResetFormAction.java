package com.solvalio.pdf.actions;

import java.util.List;

/**
 * A ResetForm action. Without a field list every field is reset; with one, flag bit 1 set means
 * the listed fields are excluded and the others reset.
 */
public class ResetFormAction extends Action {
	private List<String> fields;
	private int flags;

	@Override
	public String getSubtype() {
		return "ResetForm"; //$NON-NLS-1$
	}

	public List<String> getFields() {
		return fields;
	}

	public void setFields(List<String> fields) {
		this.fields = fields;
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}
}
