package com.solvalio.pdf.layout;

import javax.swing.text.AttributeSet;

/**
 * A run of text of a page layout, with the character attributes (font, color, style) it is
 * written with.
 */
public interface TextItem extends LeafElement {

	String getText();

	AttributeSet getAttributes();
}
