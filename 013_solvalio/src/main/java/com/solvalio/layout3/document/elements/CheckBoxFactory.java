/*
 * Supplies a CheckBoxState on demand from data the implementation already holds.
 */
package com.solvalio.layout3.document.elements;

public interface CheckBoxFactory {
	public CheckBoxState create();
}
