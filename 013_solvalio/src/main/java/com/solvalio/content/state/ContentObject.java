package com.solvalio.content.state;

import com.solvalio.undo.InsertRangeCommand;
import com.solvalio.undo.RemoveElementCommand;
import com.solvalio.undo.ViewportCommand;
import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.render.ops.ClipOp;
import com.solvalio.pdf.render.ops.FontOperator;
import com.solvalio.pdf.render.ops.PaintOp;
import com.solvalio.pdf.render.ops.RestoreStateOp;
import com.solvalio.pdf.render.ops.graphics.GraphicsContext;
import com.solvalio.editor.history.UndoCommand;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public abstract class ContentObject {

	/**
	 * Contains the graphics state.
	 */
	protected GraphicsContext state;

	/**
	 * The innermost form within which this shape resides.
	 */
	protected FormHost owner;

	/**
	 * The stream of pdf elements from owner
	 */
	protected Vector<PaintOp> elements;

	/**
	 * All content objects on the page
	 */
	protected Vector<ContentObject> objects;

	/**
	 * If non-null, this clip is defined with the inverse transform of state, and must be concatenated to this state's transform before use.
	 */
	protected ClipOp clipPath;

	protected List<ElementList> observers = new ArrayList<ElementList>();

	protected Rectangle2D shapeBounds;
	protected Rectangle2D transformedBounds;

	public ContentObject(GraphicsContext state, FormHost owner, Vector<PaintOp> elements, Vector<ContentObject> objects, ElementList listener) {
		super();
		this.state = state.copy();
		this.owner = owner;
		this.elements = elements;
		this.objects = objects;
		if (listener != null)
			addListener(listener);
	}

	protected abstract Shape createShape();

	protected void computeBounds() {
		shapeBounds = computeShapeBounds();
		// state.clip is used as it stands here; recomputeBounds rebuilds it from the clip op
		// instead.
		transformedBounds = ColorUtil.intersect(state.clip, shapeBounds).getBounds2D();
	}

	protected void recomputeBounds() {
		shapeBounds = computeShapeBounds();
		if (clipPath != null)
			transformedBounds = ColorUtil.intersect(state.transform.createTransformedShape(clipPath.getShape()), shapeBounds).getBounds2D();
		else
			transformedBounds = shapeBounds;
	}
	
	protected Rectangle2D computeShapeBounds() {
		return createShape().getBounds2D();
	}
	
	abstract public PaintOp getContent();

	public Rectangle2D getTransformedBounds() {
		return transformedBounds;
	}

	
	public Rectangle2D getShapeBounds() {
		return shapeBounds;
	}

	/**
	 * Move this shape by deltaX, deltaY
	 */
	public abstract void moveBy(double deltaX, double deltaY, Vector<UndoCommand> undoList);

	public abstract void delete(Vector<UndoCommand> undoList) throws PDFException;

	/**
	 * Return an object that can be used to render the image for this shape.
	 * 
	 * @return The element without any transform
	 */
	abstract public Object getImage();

	/**
	 * Returns the graphics state holding the transform and the clip.
	 * 
	 * @return the state management object
	 */
	public GraphicsContext getGraphicsState() {
		return state;
	}

	public void addListener(ElementList listener) {
		if (!observers.contains(listener))
			observers.add(listener);
	}

	protected void notifyListeners(boolean doTransform, Vector<UndoCommand> undoList) {
		// A ViewportCommand is queued only for transforming edits, with an undo list, inside a
		// FormGroup.
		if (doTransform && undoList != null && owner instanceof FormGroup)
			undoList.add(new ViewportCommand(((FormGroup) owner).getForm()));

		for (int i = 0; i < observers.size(); i++) {
			if (observers.get(i) != null)
				observers.get(i).contentChanged(this, doTransform);
		}
	}

	protected AffineTransform getInverseTransform() {
		try {
			return state.transform.createInverse();
		}
		catch (NoninvertibleTransformException e) {
			Logger.log(e);
			return new AffineTransform();
		}
	}

	protected void removeClip(Vector<UndoCommand> undoList) {
		if (clipPath != null) {
			undoList.add(new RemoveElementCommand(clipPath, elements));
			elements.remove(clipPath);
			clipPath = null;
			// Resetting the clip to the shape bounds makes isClipped false.
			state.clip = getShapeBounds();
		}
	}

	public boolean isClipped() {
		// True when any part of the shape's bounds lies outside the clip.
		return !state.clip.contains(getShapeBounds());
	}

	public void applyClip(List<UndoCommand> undoList) {
		if (isClipped()) {
			// Clipped
			clipPath = createClipPath();

			synchronized (elements) {
				// The lookup and inserts hold the Vector's own lock so the index stays valid
				// between them.
				int idx = elements.indexOf(getContent());

				// If the next element is a restore state, then we know where to
				// insert our clip
				if (idx + 1 < elements.size() && elements.get(idx + 1) instanceof RestoreStateOp) {
					undoList.add(new InsertRangeCommand(clipPath, elements, idx));
					elements.insertElementAt(clipPath, idx);
				} else {
					// Else create a new restore state and clip
					RestoreStateOp restoreOp = new RestoreStateOp();
					undoList.add(new InsertRangeCommand(restoreOp, elements, idx + 1));
					// The restore goes in first so idx still points at the content for the next
					// two inserts, giving FontOperator, clip, content, RestoreStateOp.
					elements.insertElementAt(restoreOp, idx + 1);

					undoList.add(new InsertRangeCommand(clipPath, elements, idx));
					elements.insertElementAt(clipPath, idx);

					FontOperator pt = new FontOperator();
					undoList.add(new InsertRangeCommand(pt, elements, idx));
					elements.insertElementAt(pt, idx);
				}
			}
		} else {
			// Not clipped
			clipPath = null;
			state.clip = getShapeBounds();
		}
	}

	public ClipOp createClipPath() {
		// Stored in the object's own space, matching the rule on clipPath.
		return new ClipOp(new GeneralPath(getInverseTransform().createTransformedShape(state.clip)));
	}
	/**
	 * Returns M^-1 · S · M, where M is the current transform and S scales by sx, sy about a
	 * page-space corner; concatenated after M it gives S · M, so the corner stays fixed. Example:
	 * corner (100, 50), sx = 2 moves page point (150, 50) to (200, 50).
	 */
	protected AffineTransform createOrientedTransform(int originalOrientation, double sx, double sy, double originalRotate) {
		AffineTransform transform = new AffineTransform();
		/*
		 * Scale about the corner of the bounds chosen from the original orientation and rotation
		 */
		// Determine which corner of the bounds stays fixed
		double flipAxisY = 0, flipAxisX = 0;
		int flipX = 0, flipY = 0;

		// Orientation values 4 to 7 under rotations 0, 90, 180 and 270 decide whether the max x
		// and max y edges stay fixed; any other value keeps the min corner.
		if (originalRotate == 0) {
			if (originalOrientation == 6 || originalOrientation == 4)
				flipX = 1;
			if (originalOrientation == 5 || originalOrientation == 4)
				flipY = 1;
		} else if (originalRotate == 90) {
			if (originalOrientation == 7 || originalOrientation == 6)
				flipX = 1;
			if (originalOrientation == 4 || originalOrientation == 6)
				flipY = 1;
		} else if (originalRotate == 180) {
			if (originalOrientation == 5 || originalOrientation == 7)
				flipX = 1;
			if (originalOrientation == 6 || originalOrientation == 7)
				flipY = 1;
		} else if (originalRotate == 270) {
			if (originalOrientation == 4 || originalOrientation == 5)
				flipX = 1;
			if (originalOrientation == 7 || originalOrientation == 5)
				flipY = 1;
		}
		
		// Pick up the appropriate corner
		double fx = flipX != 0 ? transformedBounds.getMaxX() : transformedBounds.getMinX();
		double fy = flipY != 0 ? transformedBounds.getMaxY() : transformedBounds.getMinY();

		Point2D transPoint = new Point2D.Double(fx, fy);
		 
		// Undo the original orientation with the inverse transform
		Object devPoint = null;
		AffineTransform invTransform;
		try {
			invTransform = state.transform.createInverse();
		} catch (NoninvertibleTransformException e1) {
			Logger.log(e1);
			// A singular transform yields the identity, so the scale has no effect.
			return new AffineTransform();
		}
		
		// Flip and scale
		double px = transPoint.getX();
		double py = transPoint.getY();
		transform.translate(px, py);
		transform.scale(sx, sy);
		transform.translate(-px, -py);
		
		// Apply the original orientation then apply the inverse matrix
		transform.concatenate(state.transform);
		transform.preConcatenate(invTransform);
		return transform;
	}

	protected AffineTransform createTranslateTransform(double deltaX, double deltaY) {
		try {
			// y is negated as in applyTranslation; null is returned when the transform is
			// singular, so callers must check.
			Point2D delta = state.transform.createInverse().deltaTransform(new Point2D.Double(deltaX, -deltaY), null);
			AffineTransform moveTransform = new AffineTransform();
			moveTransform.translate(delta.getX(), delta.getY());
			return moveTransform;
		} catch (NoninvertibleTransformException e) {
			Logger.log(e);
			return null;
		}
	}
}
