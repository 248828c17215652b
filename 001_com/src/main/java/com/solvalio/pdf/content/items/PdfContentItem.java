package com.solvalio.pdf.content.items;

/**
 * An operator of a content stream that uses a named resource: a graphics state, color space,
 * font, pattern, shading, XObject or property list.
 */
public abstract class PdfContentItem {

	private final String operator;

	protected PdfContentItem(String operator) {
		this.operator = operator;
	}

	/**
	 * @return the operator, such as Tf or Do.
	 */
	public String getOperator() {
		return operator;
	}
}
