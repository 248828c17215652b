package com.solvalio.pdf.content.items;

/**
 * gs: sets parameters from a graphics state parameter dictionary (ExtGState).
 */
public class GraphicsStateItem extends PdfContentItem {

	private final String stateName;

	public GraphicsStateItem(String stateName) {
		super("gs"); //$NON-NLS-1$
		this.stateName = stateName;
	}

	public String getStateName() {
		return stateName;
	}
}
