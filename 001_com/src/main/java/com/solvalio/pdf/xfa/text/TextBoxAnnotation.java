package com.solvalio.pdf.xfa.text;

import com.solvalio.pdf.dialogs.FontStyle;

import java.awt.Color;

/**
 * A box of text on the page with a callout line or, as a typewriter, without a box: its text
 * color, font and alignment.
 */
public interface TextBoxAnnotation {

	boolean isTypewriter();

	Color getTextColor();

	FontStyle getFontStyle();

	int getAlignment();

	boolean isBold();

	boolean isItalic();

	boolean isUnderline();

	boolean isStrikethrough();
}
