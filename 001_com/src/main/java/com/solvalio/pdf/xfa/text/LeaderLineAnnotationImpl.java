package com.solvalio.pdf.xfa.text;

import com.solvalio.pdf.annotations.LeaderLineAnnotation;

/**
 * A leader line with its outline, ends, leader lengths and caption.
 */
public interface LeaderLineAnnotationImpl extends LeaderLineAnnotation {

	double getOutlineWidth();

	/**
	 * The intensity of the border effect, 0 for none.
	 */
	double getBorderEffect();

	String getStartStyle();

	String getEndStyle();

	double getLeaderLength();

	double getLeaderExtension();

	String getCaption();

	boolean isCaptionVisible();
}
