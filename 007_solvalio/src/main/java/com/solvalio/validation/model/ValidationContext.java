package com.solvalio.validation.model;

import com.solvalio.preflight.core.ResultList;

/**
 * The validation run a target belongs to: the results its rules report to.
 */
public class ValidationContext {
	private ResultList results;

	public ValidationContext(ResultList results) {
		this.results = results;
	}

	public ResultList getResults() {
		return results;
	}
}
