/*
 * Exposes a scale factor and a list of segments.
 */
package com.solvalio.pdf.layout;

import java.util.List;

public interface ScaledLayout {
	
	double getScale() ;

	List<Segment> getItems();

}
