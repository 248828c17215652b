package com.solvalio.notes.tools;

import com.solvalio.notes.defaults.CloudDefaults;

/**
 * The cloud tool's option kept with the CloudDefaults.
 */
public class CloudTool {

	private CloudTool() {
	}

	/**
	 * Whether the tool stays active after placing one.
	 */
	public static void setSticky(boolean sticky) {
		CloudDefaults.setSticky(sticky);
	}
}
