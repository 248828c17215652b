package com.solvalio.pdfPreflight.profiles;

import com.solvalio.preflight.profile.PreflightProfile;
import com.solvalio.preflight.rules.AbstractRule;

import java.util.List;
import java.util.Vector;

/**
 * A named set of preflight rules, with the options a conversion against it runs with.
 */
public abstract class Profile implements PreflightProfile {
	private String name;
	private List<AbstractRule> rules;
	private ConversionOptions conversionOptions;

	/**
	 * @param conversionOptions null for a profile that only verifies.
	 */
	protected Profile(String name, AbstractRule[] rules, ConversionOptions conversionOptions) {
		this.name = name;
		this.rules = new Vector<AbstractRule>();
		for (int i = 0; i < rules.length; i++) {
			this.rules.add(rules[i]);
		}
		this.conversionOptions = conversionOptions;
	}

	public String getName() {
		return name;
	}

	public List<AbstractRule> getRules() {
		return rules;
	}

	public ConversionOptions getConversionOptions() {
		return conversionOptions;
	}
}
