package com.solvalio.pdf.util;

import java.awt.Font;

/**
 * Font style codes from bold and italic flags.
 */
public class FontStyles {

	/**
	 * The java.awt.Font style: PLAIN, BOLD, ITALIC or BOLD | ITALIC.
	 */
	public static int combine(boolean bold, boolean italic) {
		return (bold ? Font.BOLD : Font.PLAIN) | (italic ? Font.ITALIC : Font.PLAIN);
	}
}
