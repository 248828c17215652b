package com.solvalio.pdf.actions;

/**
 * A URI action: opens the resource the URI entry names.
 */
public class URIAction extends Action {
	private String uri;

	public URIAction(String uri) {
		this.uri = uri;
	}

	@Override
	public String getSubtype() {
		return "URI"; //$NON-NLS-1$
	}

	public String getURI() {
		return uri;
	}
}
