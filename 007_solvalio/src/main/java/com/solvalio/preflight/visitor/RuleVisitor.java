package com.solvalio.preflight.visitor;

import com.solvalio.preflight.visitor.checks.DocumentCheck;
import com.solvalio.preflight.visitor.checks.ExtGStateCheck;

/**
 * Runs each rule handed to it on the parts of the document its check looks at.
 */
public interface RuleVisitor {

	void visit(DocumentCheck check);

	void visit(ExtGStateCheck check);
}
