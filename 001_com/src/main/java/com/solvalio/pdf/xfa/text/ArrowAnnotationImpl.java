package com.solvalio.pdf.xfa.text;

import com.solvalio.pdf.annotations.ArrowAnnotation;

/**
 * An arrow with its kind (plain, dimension line or connector) and the styles of its two ends.
 */
public interface ArrowAnnotationImpl extends ArrowAnnotation {

	boolean isDimensionLine();

	boolean isConnector();

	/**
	 * The line ending name at the start, such as "OpenArrow".
	 */
	String getStartStyle();

	String getEndStyle();
}
