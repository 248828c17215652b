/*
 * Four float edge values plus the float sides they apply to, both sides by default.
 */
package com.solvalio.layout;

public class Insets2 {
	public float right, left, top, bottom;
	public LayoutBlock.FloatSide sides = LayoutBlock.FloatSide.BOTH_SIDES;

}
