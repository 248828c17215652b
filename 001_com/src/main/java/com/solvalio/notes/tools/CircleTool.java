package com.solvalio.notes.tools;

import com.solvalio.notes.defaults.CircleDefaults;

/**
 * The circle tool's option kept with the CircleDefaults.
 */
public class CircleTool {

	private CircleTool() {
	}

	/**
	 * Whether the tool stays active after placing one.
	 */
	public static void setSticky(boolean sticky) {
		CircleDefaults.setSticky(sticky);
	}
}
