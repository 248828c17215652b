package com.solvalio.preflight.results;

import java.util.List;

/**
 * The findings of a preflight run and how the run went.
 */
public interface PreflightReport {

	List<RuleResult> getResults();

	/**
	 * @return true when nothing failed the profile's rules.
	 */
	boolean isSuccess();

	PreflightRunInfo getRunInfo();
}
