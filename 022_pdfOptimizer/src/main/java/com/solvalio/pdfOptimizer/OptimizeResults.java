package com.solvalio.pdfOptimizer;

import java.util.List;

/**
 * What one optimization did, with the sizes of the file before and after.
 */
public class OptimizeResults {
	private List<OptimizeResult> results;

	private long originalSize;

	private long newSize;

	public OptimizeResults(List<OptimizeResult> results, long originalSize, long newSize) {
		this.results = results;
		this.originalSize = originalSize;
		this.newSize = newSize;
	}

	public List<OptimizeResult> getResults() {
		return results;
	}

	public long getOriginalSize() {
		return originalSize;
	}

	public long getNewSize() {
		return newSize;
	}
}
