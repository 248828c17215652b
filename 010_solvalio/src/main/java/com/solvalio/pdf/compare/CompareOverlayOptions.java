package com.solvalio.pdf.compare;

/**
 * The options of an overlay comparison; a new instance holds the defaults the bean uses when
 * the caller gives none.
 */
public class CompareOverlayOptions {

	public CompareOverlayOptions() {
	}
}
