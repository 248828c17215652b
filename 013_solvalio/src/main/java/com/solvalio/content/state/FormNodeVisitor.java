package com.solvalio.content.state;

/**
 * Callback that receives content objects one at a time.
 */
public interface FormNodeVisitor {

	void visit(ContentObject content);

}
