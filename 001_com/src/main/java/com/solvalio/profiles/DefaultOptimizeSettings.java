package com.solvalio.profiles;

import com.solvalio.pdfOptimizer.OptSettings;
import com.solvalio.pdfStudio.optimize.OptimizeSettings;
import com.solvalio.pdfStudio.optimize.OptimizerProfiles;

/**
 * The optimizer profile used when none is stored: named as the default profile, with the
 * optimizer's own default settings.
 */
public class DefaultOptimizeSettings extends OptimizeSettings {

	public DefaultOptimizeSettings() {
		super(OptimizerProfiles.DEFAULT_NAME, true, new OptSettings());
	}
}
