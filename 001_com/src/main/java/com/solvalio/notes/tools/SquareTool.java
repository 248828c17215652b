package com.solvalio.notes.tools;

import com.solvalio.notes.defaults.SquareDefaults;

/**
 * The square tool's option kept with the SquareDefaults.
 */
public class SquareTool {

	private SquareTool() {
	}

	/**
	 * Whether the tool stays active after placing one.
	 */
	public static void setSticky(boolean sticky) {
		SquareDefaults.setSticky(sticky);
	}
}
