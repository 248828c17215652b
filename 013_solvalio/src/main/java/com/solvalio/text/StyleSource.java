/*
 * Exposes one row's TextStyle, whether the row is enabled, and a count.
 */
package com.solvalio.text;

public interface StyleSource {
	
	public TextStyle getStyle();
	public boolean isEnabled();
	public int getCount();
	
}
