package com.solvalio.pdf.actions;

/**
 * A Named action: N names a viewer operation such as NextPage, PrevPage, FirstPage, LastPage or Print.
 */
public class NamedAction extends Action {
	private String name;

	public NamedAction(String name) {
		this.name = name;
	}

	@Override
	public String getSubtype() {
		return "Named"; //$NON-NLS-1$
	}

	public String getName() {
		return name;
	}
}
