/*
 * An empty subclass of LayoutBase with only a no-argument constructor.
 */
package com.solvalio.layout.text3;

public class Leader extends LayoutBase {

	public Leader() {
	}
}
