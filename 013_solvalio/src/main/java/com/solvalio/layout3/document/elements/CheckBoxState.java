/*
 * Exposes a check box's width and whether it is ticked.
 */
package com.solvalio.layout3.document.elements;

public interface CheckBoxState {

	public float getWidth();

	public boolean isChecked();

}
