/*
 * Style values a drawn item can be queried for: text scale, spacing, font flags, size, visibility,
 * editing, wrapping, alignment, justification, line height, character spacing, padding and margin.
 */
package com.solvalio.drawing;

import com.solvalio.layout.LayoutBlock;

public interface StyleProperties {
	float getTextScale();

	float getSpacingAfter();

	boolean isBold();

	boolean isItalic();

	boolean isUnderlined();

	boolean isStrikethrough();
	
	boolean isHidden();

	boolean isFlipped();

	double getWidth();

	double getHeight();

	boolean isVisible();

	boolean isEditable();

	boolean isWrapped();

	LayoutBlock.FloatSide getAlignment();

	boolean isJustified();

	float getLineHeight();

	float getCharSpacing();

	float getPadding();

	float getMargin();

}
