package com.solvalio.optimizer;

import com.solvalio.pdfOptimizer.ImageHandler;
import com.solvalio.pdfOptimizer.OptSettings;

/**
 * The optimizer's settings with the filter its images are written again with.
 */
public class OptimizeOptions extends OptSettings {

	public void setFilter(ImageHandler filter) {
		setImageHandler(filter);
	}
}
