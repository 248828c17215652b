package com.solvalio.notes.tools;

import com.solvalio.notes.defaults.PolylineDefaults;

/**
 * The polyline tool's option kept with the PolylineDefaults.
 */
public class PolylineTool {

	private PolylineTool() {
	}

	/**
	 * Whether the tool stays active after placing one.
	 */
	public static void setSticky(boolean sticky) {
		PolylineDefaults.setSticky(sticky);
	}
}
