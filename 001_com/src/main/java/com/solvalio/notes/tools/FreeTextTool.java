package com.solvalio.notes.tools;

import com.solvalio.notes.defaults.FreeTextDefaults;

/**
 * The text box tool's option kept with the FreeTextDefaults.
 */
public class FreeTextTool {

	private FreeTextTool() {
	}

	/**
	 * Whether the tool stays active after placing one.
	 */
	public static void setSticky(boolean sticky) {
		FreeTextDefaults.setSticky(sticky);
	}
}
