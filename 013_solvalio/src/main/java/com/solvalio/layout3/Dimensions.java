/*
 * Reports a width and height as floats; PageLayout lists them through getCellSizes.
 */
package com.solvalio.layout3;

public interface Dimensions {
	public float getWidth();
	public float getHeight();
}
