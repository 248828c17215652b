package com.solvalio.notes.tools;

import com.solvalio.notes.defaults.ArrowDefaults;

/**
 * The arrow tool's option kept with the ArrowDefaults.
 */
public class ArrowTool {

	private ArrowTool() {
	}

	/**
	 * Whether the tool stays active after placing one.
	 */
	public static void setSticky(boolean sticky) {
		ArrowDefaults.setSticky(sticky);
	}
}
