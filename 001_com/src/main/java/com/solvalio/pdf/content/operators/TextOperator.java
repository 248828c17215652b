package com.solvalio.pdf.content.operators;

/**
 * A text-showing operator of a page's content (Tj, TJ, ' or "), with the text object (BT ... ET)
 * it is in.
 */
public class TextOperator extends GraphicsOperator {

	private final int textObject;

	TextOperator(int index, int textObject) {
		super("text", index); //$NON-NLS-1$
		this.textObject = textObject;
	}

	/**
	 * The place of the operator's text object among those of the page, -1 outside any.
	 */
	public int getTextObject() {
		return textObject;
	}
}
