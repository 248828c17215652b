package com.solvalio.preflight.results;

import com.solvalio.pdfPreflight.results.ResultRecord;

/**
 * One finding of a preflight run, as the results tree shows it: the rule that found it, the page
 * it is on and what was found. The preflight engine reports what fails its rules, so every
 * finding is a failure, not a warning.
 */
public class RuleResult {

	private final ResultRecord record;

	public RuleResult(ResultRecord record) {
		this.record = record;
	}

	public String getRuleName() {
		return record.getHeader();
	}

	/**
	 * @return the 0-based page the finding is on, or -1 for the whole document.
	 */
	public int getPageIndex() {
		return record.getPageNumber() > 0 ? record.getPageNumber() - 1 : -1;
	}

	public boolean isWarning() {
		return false;
	}

	public boolean isPassed() {
		return false;
	}

	@Override
	public String toString() {
		if (record.getPageNumber() > 0) {
			return "Page " + record.getPageNumber() + ": " + record.getDetail(); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return record.getDetail();
	}
}
