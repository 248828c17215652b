package com.solvalio.pdf.annotations;

import java.awt.BasicStroke;

/**
 * An arrow: a line with arrow heads, drawn with a stroke and an optional border effect.
 */
public interface ArrowAnnotation {

	BasicStroke getStroke();

	/**
	 * The intensity of the border effect, 0 for none.
	 */
	double getBorderEffect();
}
