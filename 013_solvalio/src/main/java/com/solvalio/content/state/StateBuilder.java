package com.solvalio.content.state;

import com.solvalio.document.ContentSource;
import com.solvalio.document.FormHosts;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.render.op.DrawOp;
import com.solvalio.pdf.render.op.FormOp;
import com.solvalio.pdf.render.op.ImageOp;
import com.solvalio.pdf.render.op.PageFormOp;
import com.solvalio.pdf.render.ops.PaintOp;
import com.solvalio.pdf.render.ops.PathOp;
import com.solvalio.pdf.render.op.ResourceFormOp;
import com.solvalio.pdf.render.op.ShadingOp;
import com.solvalio.pdf.render.op.state.ContentProcessor;
import com.solvalio.pdf.render.op.state.GraphicsContext;

import java.util.Vector;

/**
 * This class builds graphics states.
 * <p>
 * Graphics states are shapes and images others drawn with attributes like color
 * and line width.
 * 
 */
public class StateBuilder extends ContentProcessor {
	/**
	 * Document Model to build graphics states into.
	 */
	private ElementList stateList;

	/**
	 * List of the operators to add a graphics state for
	 */
	Vector<PaintOp> ops;

	/**
	 * This vector is where the states are added.
	 */
	Vector<ContentObject> gstates;

	/**
	 * The current layer in which graphics states are added.
	 */
	private FormHost context;

	/**
	 * Start creating content objects for the page to contained in states.
	 * 
	 * @param context
	 */
	public StateBuilder(ContentSource context, ElementList stateList) {
		super(context.getGraphicsContext());
		// This constructor derives the FormHost from the source; the others take it as given.
		this.context = FormHosts.forSource(context);
		this.stateList = stateList;
	}

	/**
	 * Start creating content objects for the page to contained in states.
	 * 
	 * @param matrix
	 */
	public StateBuilder(ContentSource matrix, FormHost context,
			ElementList stateList) {
		super(matrix.getGraphicsContext());
		this.context = context;
		this.stateList = stateList;
	}

	/**
	 * Start creating content objects for the page to contained in states.
	 * 
	 * @param matrix
	 */
	public StateBuilder(GraphicsContext matrix, FormHost context,
			ElementList stateList) {
		super(matrix);
		this.context = context;
		this.stateList = stateList;
	}

	/**
	 * Build states from the given set of operators.
	 * 
	 * @param ops
	 * @return the states
	 * @throws PDFException
	 */
	public Vector<ContentObject> build(Vector<PaintOp> ops) throws PDFException {
		// Each call starts a new state list and reinitializes the host, so results never carry
		// over from earlier calls.
		this.ops = ops;
		this.gstates = new Vector<ContentObject>();
		this.context.initialize();
		process(this.ops);
		return this.gstates;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void handleDraw(DrawOp op) {
		// create a content object for the current op appropriate for its type
		if (op instanceof PathOp)
			gstates.add(new FillColorState((PathOp) op,
					currentState, context, ops, gstates, stateList));
		else if (op instanceof ImageOp)
			gstates.add(new ImageObject((ImageOp) op,
					currentState, context, ops, gstates, stateList));
		else if (op instanceof ResourceFormOp)
			gstates.add(new ResourceFormGroup(
					(ResourceFormOp) op, currentState, context, ops, gstates, stateList));
		else if (op instanceof PageFormOp) {
			// A page form that is already consumed gets no content object.
			if (isConsumed((PageFormOp) op))
				return;
			// DrawOp subtypes not listed here produce no content object.
			gstates.add(new PageFormGroup(
					(PageFormOp) op, currentState, context, ops, gstates, stateList));
		} else if (op instanceof ShadingOp)
			gstates.add(new ClippedShading(
					(ShadingOp) op, currentState, context, ops, gstates, stateList));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void handleForm(FormOp op) throws PDFException {
		// Forms are grouped under the host's owner rather than the drawing op dispatch above.
		gstates.add(new FormGroup(op,
				currentState, context, ops, gstates, context.getOwner(), stateList));
	}
}
