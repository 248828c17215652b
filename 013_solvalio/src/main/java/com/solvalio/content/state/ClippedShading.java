/*
 * Wraps a shading paint operation that is drawn inside a clip path, and moves or repositions it by
 * editing the shared element list in place while adding undo commands. Moving and redrawing both
 * turn the requested change into an affine transform. That transform is applied to the shading,
 * the clip shape and the object's transform. A matching TransformOp is then placed just before the
 * clip path in the element list, merged with one already there.
 */
package com.solvalio.content.state;

import com.solvalio.editor.history.UndoCommand;
import com.solvalio.pdf.render.ops.TransformOp;
import com.solvalio.pdf.render.ops.ShadingOp;
import com.solvalio.pdf.render.ops.PaintOp;
import com.solvalio.pdf.render.ops.graphics.GraphicsContext;
import com.solvalio.undo.InsertRangeCommand;
import com.solvalio.undo.RemoveElementCommand;
import com.solvalio.undo.TransformCommand;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

public class ClippedShading extends ContentObject {
	/**
	 * The wrapped paint op; it is transformed in place, returned by getContent and removed by
	 * delete.
	 */
	private ShadingOp shading;

	public ClippedShading(ShadingOp pgo, GraphicsContext gs, FormHost owner, Vector<PaintOp> clip, Vector<ContentObject> objects, ElementList elements) {
		super(gs, owner, clip, objects, elements);
		shading = pgo;
		computeBounds();
	}

	@Override
	public PaintOp getContent() {
		return shading;
	}

	@Override
	public void moveBy(double tx, double ty, Vector<UndoCommand> commands) {
		// The owner refresh runs before the move, the same order drawAt uses before redoClipping.
		owner.refresh(objects, commands);
		applyClip(tx, ty, commands);
	}

	private void applyClip(double tx, double ty, Vector<UndoCommand> commands) {
		Point2D delta;
		try {
			// deltaTransform ignores translation, so only scale, rotation and shear of the current
			// transform change the offset; with a transform that scales by 2, a move of (10, 5)
			// becomes (5, -2.5).
			delta = state.transform.createInverse().deltaTransform(new Point2D.Double(tx, -ty), null);
		} catch (NoninvertibleTransformException e) {
			e.printStackTrace();
			// A transform with no inverse leaves the object, the element list and the command list
			// unchanged.
			return;
		}

		// build transform matrix
		AffineTransform transform = new AffineTransform();
		transform.translate(delta.getX(), delta.getY());

		elements.indexOf(shading);
		if (clipPath == null)
			throw new IllegalStateException("shadings must have a clip pgo, even if originally it was just from the page crop or a form XObject's BBox, clipping should have been redone by this point");
		else {
			int clipIdx = elements.indexOf(clipPath);

			// The clip path must be in the list because the new TransformOp is inserted at its
			// index.
			if (clipIdx == -1) {
				throw new IllegalStateException("the clip pgo is set but is not in the rendering pgos");
			}

			shading.applyTransform(transform);
			commands.add(new TransformCommand(new AffineTransform(transform), shading));

			updateClipShapes(transform);
			// Concatenated only after updateClipShapes, which still needs the transform from
			// before the move.
			state.transform.concatenate(transform);

			RemoveElementCommand undoableRemoveOperation = null;
			// A TransformOp directly before the clip path is merged rather than stacked: a stored
			// translation of (3, 0) with a move of (5, 0) yields one op translating by (8, 0), and
			// the old op is removed below.
			if (clipIdx > 0) {
				PaintOp clipElement = elements.get(clipIdx - 1);
				if (clipElement instanceof TransformOp) {
					TransformOp pgo = (TransformOp) clipElement;
					undoableRemoveOperation = new RemoveElementCommand(clipElement, elements);
					transform.preConcatenate(pgo.getTransform());
				}
			}

			TransformOp clip = new TransformOp(transform);
			// Inserting at clipIdx shifts the clip path up by one, so an older TransformOp stays
			// at clipIdx - 1 and the removal below hits it, not the clip.
			elements.insertElementAt(clip, clipIdx);
			commands.add(new InsertRangeCommand(clip, elements, clipIdx));

			if (undoableRemoveOperation != null) {
				commands.add(undoableRemoveOperation);
				elements.remove(clipIdx - 1);
			}

			recomputeBounds();
			notifyListeners(true, commands);
		}
	}

	private void updateClipShapes(AffineTransform transform) {
		// The clip is mapped through getInverseTransform, then the move, then the object's
		// transform, which does not yet include the move because callers concatenate after this
		// call.
		Shape temp = getInverseTransform().createTransformedShape(state.clip);
		temp = transform.createTransformedShape(temp);
		temp = state.transform.createTransformedShape(temp);
		state.clip = transform.createTransformedShape(state.clip);
		state.clip = temp;
	}

	@Override
	public void delete(Vector<UndoCommand> commands) {
		objects.remove(this);
		// The undo step is recorded before the shading leaves the element list.
		commands.add(new RemoveElementCommand(shading, elements));
		elements.remove(shading);
		notifyListeners(true, commands);
	}

	@Override
	public Object getImage() {
		return null;
	}

	protected Shape getBoundsShape() {
		Rectangle2D transformed = getTransformedBounds();
		// If the object's transform cannot be inverted, inverseTransform gives the identity and
		// the bounds come back unchanged.
		return inverseTransform().createTransformedShape(transformed);
	}

	private AffineTransform inverseTransform() {
		try {
			return state.transform.createInverse();
		} catch (NoninvertibleTransformException e) {
			return new AffineTransform();
		}
	}

	@Override
	protected Shape createShape() {
		// The clip region, not the shading's own extent, serves as the object's shape.
		return state.clip;
	}

	/**
	 * Same steps as applyClip, except the transform arrives already built instead of being derived
	 * from a screen offset.
	 */
	private void redoClipping(AffineTransform transform, Vector<UndoCommand> commands) {
		elements.indexOf(shading);
		if (clipPath == null)
			throw new IllegalStateException("clipping must be redone first which implies a clipPgo for this shading, shoudln't it?");
		else {
			int clipIdx = elements.indexOf(clipPath);

			if (clipIdx == -1) {
				throw new IllegalStateException(
						"clip pgo set but not in rendering pgos, which probably means a problem related to redoClipping");
			}

			shading.applyTransform(transform);
			commands.add(new TransformCommand(new AffineTransform(transform), shading));

			updateClipShapes(transform);
			state.transform.concatenate(transform);

			RemoveElementCommand undoableRemoveOperation = null;
			if (clipIdx > 0) {
				PaintOp clipElement = elements.get(clipIdx - 1);
				if (clipElement instanceof TransformOp) {
					TransformOp pgo = (TransformOp) clipElement;
					undoableRemoveOperation = new RemoveElementCommand(clipElement, elements);
					transform.preConcatenate(pgo.getTransform());
				}
			}

			TransformOp clip = new TransformOp(transform);
			elements.insertElementAt(clip, clipIdx);
			commands.add(new InsertRangeCommand(clip, elements, clipIdx));

			if (undoableRemoveOperation != null) {
				commands.add(undoableRemoveOperation);
				elements.remove(clipIdx - 1);
			}

			recomputeBounds();
			notifyListeners(true, commands);
		}
	}

	/**
	 * Builds a placement transform from the angle, sizes and dpi after the owner refresh, then
	 * hands it to redoClipping.
	 */
	public void drawAt(int angle, double sx, double sy, Vector<UndoCommand> commands, double dpi) {
		owner.refresh(objects, commands);

		// This is the transform for the new location
		AffineTransform t = createOrientedTransform(angle, sx, sy, dpi);

		redoClipping(t, commands);

	}

	@Override
	public boolean isClipped() {
		return true;
	}

}
