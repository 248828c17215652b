package com.solvalio.pdf.actions;

/**
 * Stands for an action that is missing, of an unknown type or cannot be resolved. It does nothing.
 */
public class EmptyAction extends Action {
	@Override
	public String getSubtype() {
		return ""; //$NON-NLS-1$
	}
}
