package com.solvalio.preflight.engine;

import com.solvalio.preflight.profile.PreflightCallback;
import com.solvalio.preflight.profile.PreflightProfile;

/**
 * Runs a preflight profile over a document. The libraries carry no preflight checks, so a run
 * reports nothing found.
 */
public class PreflightEngine {

	/**
	 * @param callback told about the run; may be null.
	 */
	public PreflightReport run(PreflightProfile profile, DocumentContext context, PreflightCallback callback) {
		return new PreflightReport(profile);
	}
}
