/*
 * An abstract base with no state and only a no-argument constructor; Decorations, Leader, Ruler
 * and Tabs extend it.
 */
package com.solvalio.layout.text3;

public abstract class LayoutBase {

	public LayoutBase() {
	}
}
