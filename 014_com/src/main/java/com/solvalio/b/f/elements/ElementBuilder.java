/*
 * Walks a content operator list and turns text-showing operators and unskipped shape operators
 * into editable elements, each paired with a result holding its paint operator, page state and
 * CTM. collectResults resets the per-run lists and the context before processing. Each form
 * XObject becomes an element that acts as both context and handler for a child builder over the
 * form's operators. The child's results then join this builder's flat list.
 */
package com.solvalio.b.f.elements;

import com.solvalio.core.PageHelper;
import com.solvalio.core.PdfPage;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.results.ContentResult;
import com.solvalio.pdf.content.operators.ContentOperator;
import com.solvalio.pdf.content.operators.Operator;
import com.solvalio.pdf.content.operators.PaintOp;
import com.solvalio.pdf.content.operators.ShapeOp;
import com.solvalio.pdf.content.operators.TextShowOp;
import com.solvalio.pdf.content.operators.XObjectOp;
import com.solvalio.pdf.content.operators.processing.BaseBuilder;
import com.solvalio.graphics.content.GraphicsState;

import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Vector;

public class ElementBuilder extends BaseBuilder {

	private EditContext context;
	private Vector<Element> elements;
	private List<ContentOperator> sourceItems;
	private ElementHandler handler;
	private Vector<ContentResult> results;

	public ElementBuilder(PdfPage pageContext, Rectangle2D bounds, ElementHandler handler) {
		super(bounds);
		// Page-level builders take their context from the page's annotations view.
		context = PageHelper.getAnnotationsView(pageContext);
		this.handler = handler;
	}

	public ElementBuilder(EditContext context, GraphicsState state, ElementHandler handler) {
		super(state);
		this.context = context;
		this.handler = handler;
	}

	public Vector<ContentResult> collectResults(List<ContentOperator> operators) throws PDFException {
		sourceItems = operators;
		elements = new Vector<Element>();
		context.reset();
		results = new Vector<ContentResult>();
		processOperators(operators);
		return results;
	}

	@Override
	protected void visitOperator(Operator op) {
		if (op instanceof TextShowOp) {
			TextElement element = new TextElement((TextShowOp) op, state, context, sourceItems, elements, handler);
			elements.add(element);
			// The decoded stream data is stored on the shared page state just before the result
			// captures that state.
			state.pageState.data = state.stream.getDecodedData();
			results.add(new ElementResult(element, (PaintOp) op, state.pageState, state.ctm));
		} else if (op instanceof ShapeOp && !isSkipped((ShapeOp) op)) {
			PathElement element = new PathElement((ShapeOp) op, state, context, sourceItems, elements, handler);
			elements.add(element);
			state.pageState.data = state.stream.getDecodedData();
			results.add(new ElementResult(element, (PaintOp) op, state.pageState, state.ctm));
		}
	}

	@Override
	protected void visitXObject(XObjectOp op) throws PDFException {
		// The child builder works on a copy, so the form matrix concatenated here doesn't leak
		// into this builder's state, while the XObject element itself gets the unmodified state.
		GraphicsState copy = state.copy();
		copy.ctm.concatenate(op.getXObject().getMatrix());
		XObjectElement element = new XObjectElement(op, state, context, sourceItems, elements, context.getElements(), handler);
		elements.add(element);
		ElementBuilder child = new ElementBuilder(element, copy, element);
		results.addAll(child.collectResults(op.getXObject().getOperators()));
	}
}
