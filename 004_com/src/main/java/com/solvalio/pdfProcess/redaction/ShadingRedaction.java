/*
 * Wraps a shading-fill operator as an editable item whose painted area is its clip, since a
 * shading fills the whole current clip. Moving or transforming it transforms the shading operator
 * itself and updates the cached clip area and CTM. It also replaces a cm directly before the clip
 * operator with a single merged cm, recording each change as an undo entry. Both paths need a clip
 * operator that is in the operator list and throw IllegalStateException otherwise; moveBy and
 * redactAt run parent.applyClipping first.
 */
package com.solvalio.pdfProcess.redaction;

import com.solvalio.edit.undo.InsertUndo;
import com.solvalio.edit.undo.RemoveUndo;
import com.solvalio.edit.undo.TransformUndo;
import com.solvalio.pdf.contentstream.operators.ConcatMatrixOperator;
import com.solvalio.pdf.contentstream.operators.GraphicsOperator;
import com.solvalio.pdf.contentstream.operators.ShadingOperator;
import com.solvalio.pdf.contentstream.operators.state.GraphicsState;
import com.solvalio.pdfViewer.undo.Undoable;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

public class ShadingRedaction extends GraphicsRedaction {
	private ShadingOperator shading;

	public ShadingRedaction(ShadingOperator shading, GraphicsState graphicsState, ContentContainer parent,
			Vector<GraphicsOperator> operator, Vector<GraphicsRedaction> pageIndex, ChangeListener l) {
		super(graphicsState, parent, operator, pageIndex, l);
		this.shading = shading;
		initialize();
	}

	@Override
	public GraphicsOperator getOperator() {
		return shading;
	}

	@Override
	public void moveBy(double xOffset, double yOffset, Vector<Undoable> undo) {
		parent.applyClipping(pageItems, undo);
		redoClipping(xOffset, yOffset, undo);
	}

	/**
	 * Translates the shading by a page-space offset; dy is negated because PDF space grows upward,
	 * and a singular CTM prints the error and changes nothing.
	 */
	private void redoClipping(double xOffset, double yOffset, Vector<Undoable> undo) {
		Point2D offsetPoint = null;
		try {
			offsetPoint = state.ctm.createInverse().deltaTransform(new Point2D.Double(xOffset, -yOffset), null);
		} catch (NoninvertibleTransformException e) {
			e.printStackTrace();
			return;
		}
		AffineTransform translation = new AffineTransform();
		translation.translate(offsetPoint.getX(), offsetPoint.getY());

		operators.indexOf(shading);

		if (clipPgo == null) {
			throw new IllegalStateException(
					"shadings must have a clip pgo, even if originally it was just from the page crop or a form XObject's BBox, "
							+ "clipping should have been redone by this point");
		}

		int clipPgoIndex = operators.indexOf(clipPgo);
		if (clipPgoIndex == -1) {
			throw new IllegalStateException("the clip pgo is set but is not in the rendering pgos");
		}

		shading.transform(translation);
		// The undo entry gets a copy because translation is altered by preConcatenate below.
		undo.add(new TransformUndo(new AffineTransform(translation), shading));
		transformBounds(translation);
		state.ctm.concatenate(translation);
		RemoveUndo clipCmds = null;
		// A cm right before the clip is merged into the new one and removed: old cm at 4 and clip
		// at 5 give the new cm inserted at 5, the clip at 6, and the removal at 4, leaving the
		// merged cm at 4.
		if (clipPgoIndex > 0) {
			GraphicsOperator clipOp = operators.get(clipPgoIndex - 1);
			if (clipOp instanceof ConcatMatrixOperator) {
				clipCmds = new RemoveUndo(clipOp, operators);
				translation.preConcatenate(((ConcatMatrixOperator) clipOp).getMatrix());
			}
		}

		ConcatMatrixOperator toSpaceOp = new ConcatMatrixOperator(translation);

		operators.insertElementAt(toSpaceOp, clipPgoIndex);
		undo.add(new InsertUndo(toSpaceOp, operators, clipPgoIndex));

		if (clipCmds != null) {
			undo.add(clipCmds);
			operators.remove(clipPgoIndex - 1);
		}

		render();
		fireChanged(true, undo);
	}

	/**
	 * Applies the transform to the clip area and maps the result back into
	 * device space.
	 */
	private void transformBounds(AffineTransform translation) {
		// Maps the clip to page space, applies the transform, and maps back with the CTM as it is
		// before the caller concatenates the transform, so this must run before that
		// concatenation; the assignment on the last line is the one that stays.
		Shape boundsPageSpace = translation
				.createTransformedShape(getDeviceToPageTransform().createTransformedShape(state.clipArea));
		Shape boundsDeviceSpace = state.ctm.createTransformedShape(boundsPageSpace);
		state.clipArea = translation.createTransformedShape(state.clipArea);
		state.clipArea = boundsDeviceSpace;
	}

	@Override
	public void removeFrom(Vector<Undoable> undo) {
		// The RemoveUndo is created while the shading is still in the list.
		pageItems.remove(this);
		undo.add(new RemoveUndo(shading, operators));
		operators.remove(shading);
		fireChanged(true, undo);
	}

	@Override
	public Object getValue() {
		// A shading has no editable value.
		return null;
	}

	protected Shape getBoundsShape() {
		// The bounds are mapped back through the inverse CTM, or through identity when the CTM is
		// singular.
		Rectangle2D rc = getBounds();
		AffineTransform translail = getInverseTransform();
		return translail.createTransformedShape(rc);
	}

	private AffineTransform getInverseTransform() {
		AffineTransform translail = null;
		try {
			translail = state.ctm.createInverse();
		} catch (NoninvertibleTransformException e) {
			translail = new AffineTransform();
		}
		return translail;
	}

	/**
	 * The clip area is device space based.
	 */
	@Override
	protected Shape getRenderedShape() {
		// A shading paints its whole clip, so the clip area is the rendered shape.
		return state.clipArea;
	}

	/**
	 * Same steps as redoClipping, but with any transform, such as a scale or rotation built by
	 * createTransform.
	 */
	private void applyClipTransform(AffineTransform clipTransfrom, Vector<Undoable> undo) {
		operators.indexOf(shading);
		int clipPgoIndex = -1;

		if (clipPgo != null) {
			clipPgoIndex = operators.indexOf(clipPgo);
			if (clipPgoIndex == -1) {
				throw new IllegalStateException(
						"clip pgo set but not in rendering pgos, which probably means a problem related to redoClipping");
			}
		}

		if (clipPgoIndex == -1) {
			throw new IllegalStateException("clipping must be redone first which implies a clipPgo for this shading,"
					+ " shoudln't it?");
		}

		shading.transform(clipTransfrom);
		undo.add(new TransformUndo(new AffineTransform(clipTransfrom), shading));
		transformBounds(clipTransfrom);
		state.ctm.concatenate(clipTransfrom);
		RemoveUndo clipCmds = null;
		if (clipPgoIndex > 0) {
			GraphicsOperator clipOp = operators.get(clipPgoIndex - 1);
			if (clipOp instanceof ConcatMatrixOperator) {
				clipCmds = new RemoveUndo(clipOp, operators);
				clipTransfrom.preConcatenate(((ConcatMatrixOperator) clipOp).getMatrix());
			}
		}

		ConcatMatrixOperator toSpaceOp = new ConcatMatrixOperator(clipTransfrom);

		operators.insertElementAt(toSpaceOp, clipPgoIndex);
		undo.add(new InsertUndo(toSpaceOp, operators, clipPgoIndex));

		if (clipCmds != null) {
			undo.add(clipCmds);
			operators.remove(clipPgoIndex - 1);
		}

		render();
		fireChanged(true, undo);
	}

	/**
	 * Builds the transform from index, x, y and angle after clipping is applied, then applies it
	 * through applyClipTransform.
	 */
	public void redactAt(int index, double x, double y, Vector<Undoable> undo, double angle) {
		parent.applyClipping(pageItems, undo);

		AffineTransform clipT = createTransform(index, x, y, angle);

		applyClipTransform(clipT, undo);
	}

	@Override
	public boolean isEditable() {
		return true;
	}
}
