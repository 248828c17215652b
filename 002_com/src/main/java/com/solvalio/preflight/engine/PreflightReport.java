package com.solvalio.preflight.engine;

import com.solvalio.preflight.profile.PreflightProfile;
import com.solvalio.preflight.result.PreflightResult;
import com.solvalio.preflight.result.ResultInfo;

/**
 * The result of one preflight run.
 */
public class PreflightReport implements PreflightResult {
	private PreflightProfile profile;
	private ResultInfo info;

	public PreflightReport(PreflightProfile profile) {
		this.profile = profile;
	}

	public void setInfo(ResultInfo info) {
		this.info = info;
	}
}
