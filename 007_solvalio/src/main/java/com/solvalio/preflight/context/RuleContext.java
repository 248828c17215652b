package com.solvalio.preflight.context;

import com.solvalio.pdfPreflight.results.records.BasicResultRecord;
import com.solvalio.preflight.core.ResultList;
import com.solvalio.preflight.rules.AbstractRule;

/**
 * What a rule is checking in: the results it reports to, whether it should also fix what it
 * finds, and the page the checked object is on.
 */
public class RuleContext {
	private ResultList results;
	private boolean fixing;
	private int pageNumber;

	/**
	 * @param pageNumber the 1-based page, or -1 for the whole document.
	 */
	public RuleContext(ResultList results, boolean fixing, int pageNumber) {
		this.results = results;
		this.fixing = fixing;
		this.pageNumber = pageNumber;
	}

	public ResultList getResults() {
		return results;
	}

	/**
	 * @return true when the run converts the document, so rules remove what they report where
	 *         they can; false when it only verifies.
	 */
	public boolean isFixing() {
		return fixing;
	}

	/**
	 * Records a problem under the rule's name, on this context's page.
	 * 
	 * @param fixable whether a conversion can fix the problem.
	 */
	public void report(AbstractRule rule, String detail, boolean fixable) {
		results.add(new BasicResultRecord(rule.getName(), detail, pageNumber, fixable));
	}
}
