package com.solvalio.preflight.profile;

import com.solvalio.preflight.rules.AbstractRule;

import java.util.List;

/**
 * A set of preflight checks a document is verified against.
 */
public interface PreflightProfile {

	String getName();

	/**
	 * @return the rules a document is checked with.
	 */
	List<AbstractRule> getRules();
}
