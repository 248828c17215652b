package com.solvalio.pdfOptimizer;

import com.solvalio.pdf.util.Messages;

import java.util.List;

/**
 * One line of the optimization results: a count of what was done under a name, or a group of such
 * lines. The name is a key of the message bundle, or, for the image summaries, the description
 * itself.
 */
public class OptimizeResult {
	private String name;

	private int value;

	private List<OptimizeResult> results;

	public OptimizeResult(String name, int value) {
		this.name = name;
		this.value = value;
	}

	public OptimizeResult(String name, List<OptimizeResult> results) {
		this.name = name;
		this.results = results;
	}

	public String getDescription() {
		// A bundle key has no spaces; an image summary such as "DeviceRGB 8 bpc - JPEG (0.6)" is
		// shown as it is.
		return name.indexOf(' ') < 0 ? Messages.bundle.getString(name) : name;
	}

	public int getValue() {
		return value;
	}

	/**
	 * The lines of a group, or null for a single count.
	 */
	public List<OptimizeResult> getResults() {
		return results;
	}
}
