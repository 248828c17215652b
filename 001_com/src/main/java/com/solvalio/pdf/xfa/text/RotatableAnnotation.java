package com.solvalio.pdf.xfa.text;

/**
 * An annotation drawn turned by its own rotation, such as a stamp or a text box; a copy kept of it
 * is turned back to the page's upright when the page or the view is turned.
 */
public interface RotatableAnnotation {

	/**
	 * Whether the rotation stays as it is whatever the page's or the view's rotation.
	 */
	boolean hasFixedRotation();
}
