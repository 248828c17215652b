/*
 * Holds an sh operator that ContentItems read from a content stream, with the name of the shading
 * it paints.
 */
package com.solvalio.pdf.content.items;

/**
 * sh: paints a shading.
 */
public class ShadingItem extends PdfContentItem {

	/**
	 * The last operand of sh; ContentItems makes this item only when that operand is a name.
	 */
	private final String shadingName;

	public ShadingItem(String shadingName) {
		super("sh"); //$NON-NLS-1$
		this.shadingName = shadingName;
	}

	public String getShadingName() {
		return shadingName;
	}
}
