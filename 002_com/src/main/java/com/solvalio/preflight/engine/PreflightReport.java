package com.solvalio.preflight.engine;

import com.solvalio.pdfPreflight.results.ResultRecord;
import com.solvalio.preflight.profile.PreflightProfile;
import com.solvalio.preflight.result.PreflightResult;
import com.solvalio.preflight.result.ResultInfo;

import java.util.List;

/**
 * The result of one preflight run: the problems the profile's rules found.
 */
public class PreflightReport implements PreflightResult {
	private PreflightProfile profile;
	private List<ResultRecord> results;
	private ResultInfo info;

	public PreflightReport(PreflightProfile profile, List<ResultRecord> results) {
		this.profile = profile;
		this.results = results;
	}

	public List<ResultRecord> getResults() {
		return results;
	}

	/**
	 * @return true when the rules found no problem.
	 */
	public boolean isSuccess() {
		return results.isEmpty();
	}

	public void setInfo(ResultInfo info) {
		this.info = info;
	}
}
