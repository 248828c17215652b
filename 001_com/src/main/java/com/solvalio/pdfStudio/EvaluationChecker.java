package com.solvalio.pdfStudio;

import com.solvalio.pdfStudio.gui.StudioApp;

/**
 * Tells whether this copy is an evaluation build that carries its own key. This tree builds no
 * such copy: no setting, property or file makes a copy one, so LicenseManager always goes on to
 * the user's registration file.
 */
public class EvaluationChecker {

	private EvaluationChecker() {
	}

	public static boolean isEvaluation(StudioApp app) {
		return false;
	}
}
