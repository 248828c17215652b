package com.solvalio.pdf.ui;

import java.awt.HeadlessException;
import java.awt.Toolkit;

/**
 * The screen's resolution in dots per inch; 96 where there is no screen.
 */
public class ScreenResolution {

	public static final int dpi = readResolution();

	private ScreenResolution() {
	}

	private static int readResolution() {
		try {
			return Toolkit.getDefaultToolkit().getScreenResolution();
		} catch (HeadlessException e) {
			return 96;
		}
	}
}
