package com.solvalio.drawing;

/**
 * Element that is drawn at its own offsets
 *
 */
public interface PositionedElement extends Element2 {

	@Override
	float getOffsetX();

	@Override
	float getOffsetY();
}
