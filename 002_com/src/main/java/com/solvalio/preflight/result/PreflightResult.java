package com.solvalio.preflight.result;

import com.solvalio.pdfPreflight.results.ResultRecord;

import java.util.List;

/**
 * The outcome of verifying a document against a preflight profile.
 */
public interface PreflightResult {

	/**
	 * @return the problems found, in the order the rules reported them.
	 */
	List<ResultRecord> getResults();

	/**
	 * @return true when no problem was found.
	 */
	boolean isSuccess();
}
