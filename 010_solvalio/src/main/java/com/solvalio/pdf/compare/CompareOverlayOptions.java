package com.solvalio.pdf.compare;

import com.solvalio.pdf.style.MarkupStyle;

/**
 * The options of an overlay comparison: the markup style the overlay draws the two documents in
 * (stroke color for the bean's document, fill color for the other one); a new instance holds the
 * defaults the bean uses when the caller gives none.
 */
public class CompareOverlayOptions extends MarkupStyle {

	public CompareOverlayOptions() {
	}
}
