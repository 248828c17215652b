package com.solvalio.v.j.d.c.embeddedfiles;

import com.solvalio.validation.model.ValidationContext;
import com.solvalio.validation.targets.Target;

/**
 * This target refers to a particular embedded file for which compliance is
 * to be determined.
 */
public interface ComplianceTarget extends Target {

	/**
	 * Context that receives the non-compliance result for the file.
	 */
	public ValidationContext getContext();

}
