/*
 * Markable annotation that exposes a label string and a visibility flag.
 */
package com.solvalio.k.attributes;

public interface Caption extends Markable {
	String getLabel();
	
	boolean isVisible();
}
