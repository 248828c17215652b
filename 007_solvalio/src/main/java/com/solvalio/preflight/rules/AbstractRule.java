package com.solvalio.preflight.rules;

import com.solvalio.preflight.visitor.RuleVisitor;

/**
 * A preflight rule. A rule hands itself to a {@link RuleVisitor}, which calls it with the contexts
 * of the kind of check it implements.
 */
public abstract class AbstractRule {

	/**
	 * @return the name the rule's results are reported under.
	 */
	public abstract String getName();

	/**
	 * @return the clause of the standard the rule checks.
	 */
	public abstract String getRuleId();

	public abstract void accept(RuleVisitor visitor);
}
