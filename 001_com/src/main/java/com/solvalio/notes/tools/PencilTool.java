package com.solvalio.notes.tools;

import com.solvalio.notes.defaults.PencilDefaults;

/**
 * The pencil tool's option kept with the PencilDefaults.
 */
public class PencilTool {

	private PencilTool() {
	}

	/**
	 * Whether the tool stays active after placing one.
	 */
	public static void setSticky(boolean sticky) {
		PencilDefaults.setSticky(sticky);
	}
}
