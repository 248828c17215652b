package com.solvalio.pdf.printing;

import com.solvalio.pdf.PrintSettings;

/**
 * Print settings with a custom scale, image printing and an output mode.
 */
public class ExtendedPrintSettings extends PrintSettings {
	/**
	 * Scale to print at, 1 for 100%. Used only when neither shrink nor expand to margins is on.
	 */
	public double scale = 1.0d;

	private boolean printAsImage = false;

	private String outputMode = "Default"; //$NON-NLS-1$

	public ExtendedPrintSettings(boolean autoRotate, boolean shrinkToMargins, boolean expandToMargins, boolean centerInPage) {
		super(autoRotate, shrinkToMargins, expandToMargins, centerInPage);
	}

	public boolean isPrintAsImage() {
		return printAsImage;
	}

	public void setPrintAsImage(boolean printAsImage) {
		this.printAsImage = printAsImage;
	}

	public String getOutputMode() {
		return outputMode;
	}

	public void setOutputMode(String outputMode) {
		this.outputMode = outputMode;
	}
}
