package com.solvalio.pdfOptimizer;

import java.util.List;

/**
 * The result of an audit: the categories found and the size of the whole file.
 */
public class AuditResults {
	private List<AuditResult> results;

	private long totalBytes;

	public AuditResults(List<AuditResult> results, long totalBytes) {
		this.results = results;
		this.totalBytes = totalBytes;
	}

	public List<AuditResult> getResults() {
		return results;
	}

	public long getTotalBytes() {
		return totalBytes;
	}
}
