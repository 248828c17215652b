/*
 * Walks a content operator list with the inherited operator processor and wraps each paint and
 * XObject operator in an Operation of the matching kind. buildOperations stores the list and a
 * fresh results vector and prepares the context before processOperators triggers the visit
 * methods. Each new operation receives the processor's current state together with the same
 * context, operator list, results vector and listener, so all operations from one build share
 * them.
 */
package com.solvalio.pdf.edit;

import com.solvalio.editor.ContentSource;
import com.solvalio.editor.ContextFactory;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.render.operators.ContentOperator;
import com.solvalio.pdf.render.operators.InlineImageOperator;
import com.solvalio.pdf.render.operators.MarkedContentOperator;
import com.solvalio.pdf.render.operators.PaintOperator;
import com.solvalio.pdf.render.operators.PathPaintOperator;
import com.solvalio.pdf.render.operators.ShadingOperator;
import com.solvalio.pdf.render.operators.TextShowOperator;
import com.solvalio.pdf.render.operators.XObjectOperator;
import com.solvalio.graphics.content.GraphicsState;
import com.solvalio.pdf.render.operators.state.OperatorProcessor;

import java.util.List;
import java.util.Vector;

public class OperationBuilder extends OperatorProcessor {
	List<ContentOperator> operators;
	Vector<Operation> results;
	private ContentContext context;
	private EditListener editListener;

	/**
	 * Creates the content context from the source through ContextFactory. The other constructors
	 * take a ready context, and the last one also takes the graphics state directly.
	 */
	public OperationBuilder(ContentSource pdfContext, EditListener editListener) {
		super(pdfContext.getState());
		this.context = ContextFactory.createContext(pdfContext);
		this.editListener = editListener;
	}

	public OperationBuilder(ContentSource pdfContext, ContentContext context, EditListener editListener) {
		super(pdfContext.getState());
		this.context = context;
		this.editListener = editListener;
	}

	public OperationBuilder(GraphicsState state, ContentContext context, EditListener editListener) {
		super(state);
		this.context = context;
		this.editListener = editListener;
	}

	public Vector<Operation> buildOperations(List<ContentOperator> operators) throws PDFException {
		this.operators = operators;
		results = new Vector<Operation>();

		context.prepare();

		processOperators(this.operators);

		return results;
	}

	@Override
	protected void visit(PaintOperator op) {
		if (op instanceof TextShowOperator) {
			results.add(new TextShowOperation((TextShowOperator) op, state, context, operators, results, editListener));
		}
		else if (op instanceof PathPaintOperator) {
			results.add(new PathPaintOperation((PathPaintOperator) op, state, context, operators, results, editListener));
		}
		else if (op instanceof InlineImageOperator) {
			results.add(new InlineImageOperation((InlineImageOperator) op, state, context, operators, results, editListener));
		}
		else if (op instanceof ShadingOperator) {
			if (!shouldSkip((ShadingOperator) op)) {
				results.add(new ShadingOperation((ShadingOperator) op, state, context, operators, results, editListener));
			}
		}
		else if (op instanceof MarkedContentOperator) {
			results.add(new MarkedContentOperation((MarkedContentOperator) op, state, context, operators, results, editListener));
		}
	}

	@Override
	protected void visit(XObjectOperator op) throws PDFException {
		// XObject operations also receive the context's resources, fetched at the time of the
		// visit.
		results.add(new XObjectOperation(op, state, context, operators, results, context.getResources(), editListener));
	}
}
