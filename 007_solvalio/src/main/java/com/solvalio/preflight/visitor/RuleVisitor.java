package com.solvalio.preflight.visitor;

import com.solvalio.preflight.visitor.checks.DocumentCheck;
import com.solvalio.preflight.visitor.checks.ExtGStateCheck;
import com.solvalio.preflight.visitor.checks.ImageCheck;
import com.solvalio.preflight.visitor.checks.XObjectCheck;

/**
 * Runs each rule handed to it on the parts of the document its check looks at.
 */
public interface RuleVisitor {

	void visit(DocumentCheck check);

	void visit(ExtGStateCheck check);

	void visit(XObjectCheck check);

	void visit(ImageCheck check);
}
