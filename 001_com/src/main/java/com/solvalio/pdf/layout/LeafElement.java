/*
 * Marker type for single layout elements that ElementGroup chains together.
 */
package com.solvalio.pdf.layout;

public interface LeafElement extends LayoutElement {
	
	

	
}
