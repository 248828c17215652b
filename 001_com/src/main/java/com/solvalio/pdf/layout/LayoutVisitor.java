/*
 * Double-dispatch target: each element's accept calls the visit overload for its own type, so one
 * visitor can handle each element type separately.
 */
package com.solvalio.pdf.layout;

public interface LayoutVisitor {

	void visit(TransformableElement e);

	void visit(TextItem e);

	void visit(BlockElement e);

	void visit(Separator e);

	void visit(ElementCluster e);

	void visit(Connector e);

	void visit(TableSource attachedElement);

	void visit(ItemPair e);

	void visit(ElementGroup e);

	void visit(Grid e);

	void visit(Section e);

}
