package com.solvalio.content.state;

import com.solvalio.pdf.render.op.ColorAndSpaceOp;
import com.solvalio.pdf.render.op.ComponentColorOp;
import com.solvalio.pdf.render.op.DrawOp;
import com.solvalio.pdf.render.op.FontOperator;
import com.solvalio.pdf.render.op.LineWidthOp;
import com.solvalio.pdf.render.ops.PaintOp;
import com.solvalio.pdf.render.op.PatternColorOp;
import com.solvalio.pdf.render.op.RestoreStateOp;
import com.solvalio.pdf.render.op.SetColorOp;
import com.solvalio.pdf.render.op.SetColorSpaceOp;
import com.solvalio.pdf.render.op.TransformOp;
import com.solvalio.pdf.render.op.state.ColorSetting;
import com.solvalio.pdf.render.op.state.GraphicsContext;
import com.solvalio.undo.InsertRangeCommand;
import com.solvalio.undo.ShapeClipCommand;
import com.solvalio.colorspace.ColorSpaces;
import com.solvalio.viewer.color.DeviceSpace;
import com.solvalio.editor.history.UndoCommand;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Base for content objects whose fill color, stroke color and line width can be edited in place by
 * inserting ops around the content op in the shared element list.
 */
public abstract class ColorScaleState extends ContentObject {
	/**
	 * Constructor: Intended to be called from subclasses.
	 */
	public ColorScaleState(GraphicsContext matrix, FormHost context,
			Vector<PaintOp> ops, Vector<ContentObject> states,
			ElementList elements) {
		super(matrix, context, ops, states, elements);
	}

	/**
	 * Get whether the content object has a fill color.
	 * 
	 * @return true if fillable, false if not.
	 */
	public abstract boolean hasFill();

	/**
	 * Get whether the content object has a stroke color.
	 * 
	 * @return true if border can be stroked.
	 */
	public abstract boolean hasStroke();

	/**
	 * Add operations that reflect the fill color.
	 */
	public abstract void addFillOps(boolean newColor, Vector<UndoCommand> ops);

	/**
	 * Add operations that reflect the stroke color.
	 */
	public abstract void addStrokeOps(boolean newColor, Vector<UndoCommand> ops);

	/**
	 * Get the fill color associated with the operator
	 * 
	 * @return the fill color
	 */
	public Color getFillColor() {
		// toRGB yields a packed RGB int; Color(int) ignores the top byte, so the result is always
		// opaque.
		return new Color(graphicsState.fillColor.space.toRGB(graphicsState.fillComponents));
	}

	/**
	 * Get the stroke color associated with the operator
	 * 
	 * @return the stroke color
	 */
	public Color getStrokeColor() {
		return new Color(graphicsState.strokeColor.space.toRGB(graphicsState.strokeComponents));
	}

	/**
	 * Apply the given color
	 * 
	 * @param color
	 * @param fill
	 * @param ops
	 */
	public void applyColor(Color color, boolean fill, Vector<UndoCommand> ops) {
		// Everything inserted below is positioned relative to this index, so it must be taken
		// before any insertion.
		int index = elements.indexOf(getContent());

		ColorSetting defaultColor = (fill ? graphicsState.fillColor : graphicsState.strokeColor);
		float[] defaultComponents = (fill ? graphicsState.fillComponents : graphicsState.strokeComponents);

		int restoreLevel = 0;
		boolean colorSpaceNeedsInject = true;
		// by default assume we will need to restore the color. this
		// will be set to false if a later op at the same level sets the
		// color, or if a restore op ends the current state.
		boolean colorNeedsRestore = true;
		// Scan forward to learn whether the new color would leak past this content. Each
		// FontOperator raises the nesting level and each RestoreStateOp lowers it; only ops at
		// level 0 count.
		for (int op = index + 1; op < elements.size(); op++) {
			PaintOp cop = elements.get(op);
			// The next drawing op at this level would inherit the new color, so the scan stops
			// with the restore flags still set.
			if (cop instanceof DrawOp) {
				if (restoreLevel <= 0)
					break;
			} else if (cop instanceof FontOperator) {
				restoreLevel++;
			} else if (cop instanceof RestoreStateOp) {
				// A restore at level 0 ends the current state, and with it the injected color and
				// space, so nothing needs to be put back.
				if (restoreLevel <= 0) {
					colorNeedsRestore = false;
					colorSpaceNeedsInject = false;
					break;
				} else {
					restoreLevel--;
				}

			} else {
				// is _not_ in a nested graphics state.
				// check for a color op and a color space op of the same kind.
				if (restoreLevel == 0
						&& (cop instanceof SetColorOp && ((SetColorOp) cop).isFill() == fill)) {
					colorNeedsRestore = false;
				}
				if (restoreLevel == 0
						&& (cop instanceof SetColorSpaceOp && ((SetColorSpaceOp) cop).isFill() == fill)) {
					colorSpaceNeedsInject = false;
				}
			}
		}

		// Now we know what we need to do

		// 1. If the current colorspace is device RGB, then we can just
		// add ops.
		if (defaultColor.space == ColorSpaces.deviceRGB()) {
			// Each channel is scaled to 0..1, e.g. 255 -> 1.0 and 128 -> about 0.502.
			float[] components = new float[] { color.getRed() / 255f,
					color.getGreen() / 255f, color.getBlue() / 255f };
			ComponentColorOp colorOp = new ComponentColorOp(components, fill, false);
			ops.add(new InsertRangeCommand(colorOp, elements, index));
			// The color op goes before the content, which moves from index to index + 1.
			elements.insertElementAt(colorOp, index);

			if (fill)
				graphicsState.fillComponents = components;
			else
				graphicsState.strokeComponents = components;

			if (colorNeedsRestore) {
				// we will need to restore the color
				colorOp = new ComponentColorOp(defaultComponents, fill, false);
				// index + 2 is directly after the content. With content at 5: color op at 5,
				// content at 6, restore at 7.
				ops.add(new InsertRangeCommand(colorOp, elements, index + 2));
				elements.insertElementAt(colorOp, index + 2);
			}
		} else {
			// A device space is restored with a null space (branch 2ac) rather than by naming it.
			if (defaultColor.space == DeviceSpace.getInstance())
				defaultColor = null;

			float[] components = new float[] { color.getRed() / 255f,
					color.getGreen() / 255f, color.getBlue() / 255f };
			// 2. If the current colorspace is not device RGB, then we will need
			// to reset
			ColorAndSpaceOp cs = new ColorAndSpaceOp(components, null, fill);
			ops.add(new InsertRangeCommand(cs, elements, index));
			elements.insertElementAt(cs, index);

			if (fill) {
				graphicsState.fillComponents = components;
				graphicsState.fillColor = new ColorSetting(ColorSpaces.deviceRGB());
			} else {
				graphicsState.strokeComponents = components;
				graphicsState.strokeColor = new ColorSetting(ColorSpaces.deviceRGB());
			}

			if (colorSpaceNeedsInject) {

				// 2a. if the color space needs to be reinstated, and the color
				// too when it needs a restore
				if (defaultColor != null && defaultColor.pattern != null) {
					// 2aa. default color was a pattern, so being a color
					// space it needs a set op with a name
					PatternColorOp setDefaultCSOp = new PatternColorOp(defaultColor.space,
							defaultColor.pattern, fill);
					ops.add(new InsertRangeCommand(setDefaultCSOp, elements, index + 2));
					// The pattern space is set at index + 2 and its components at index + 3, so
					// the space precedes the components.
					elements.insertElementAt(setDefaultCSOp, index + 2);

					if (colorNeedsRestore) {
						ComponentColorOp colorOp = new ComponentColorOp(defaultComponents, fill, false);
						ops.add(new InsertRangeCommand(colorOp, elements, index + 3));
						elements.insertElementAt(colorOp, index + 3);
					}

				} else if (defaultColor != null) {
					// 2ab. default color was a non-device CS
					ColorAndSpaceOp setDefaultCSOp = new ColorAndSpaceOp(defaultComponents,
							defaultColor.space, fill);
					ops.add(new InsertRangeCommand(setDefaultCSOp, elements, index + 2));
					elements.insertElementAt(setDefaultCSOp, index + 2);
				} else {
					// 2ac. default color was device, so no CS state
					ColorAndSpaceOp setDefaultCSOp = new ColorAndSpaceOp(defaultComponents,
							null, fill);
					ops.add(new InsertRangeCommand(setDefaultCSOp, elements, index + 2));
					elements.insertElementAt(setDefaultCSOp, index + 2);
				}
			} else if (colorNeedsRestore) { // (&& !colorSpaceNeedsInject)
				// 2b. just need to reset the default color
				ComponentColorOp colorOp = new ComponentColorOp(defaultComponents, fill, false);
				ops.add(new InsertRangeCommand(colorOp, elements, index + 2));
				elements.insertElementAt(colorOp, index + 2);
			}
		}

		notifyListeners(false, ops);
	}

	/**
	 * Get the current scale
	 * 
	 * @return the scale
	 */
	public float getScale() {
		if (graphicsState.scaleOp != null) {
			// Line width is stored in user units; multiplying by the device scale gives the value
			// shown to the user.
			float scale = (float) (graphicsState.scaleOp.getWidth() * getDeviceScale());
			// if there is a very small difference between the rounded value
			// then just assume it
			if (Math.abs(scale - Math.round(scale)) < .0001)
				scale = Math.round(scale);
			return scale;
		} else {
			return 1;
		}
	}

	/**
	 * Rescale the line width
	 * 
	 * @param scale
	 * @param ops
	 */
	public void applyScale(float scale, Vector<UndoCommand> ops) {
		// newScale iD = scale op * devScale
		// scaleOp = newScale / devScale
		float newScale = (float) (scale / getDeviceScale());

		// add a new scale op before the content
		int index = elements.indexOf(getContent());

		// -1 marks that no width was set before, so there is none to restore.
		float prev = -1;
		if (graphicsState.scaleOp != null) {
			prev = graphicsState.scaleOp.getWidth();
		}
		graphicsState.scaleOp = new LineWidthOp(newScale);
		ops.add(new InsertRangeCommand(graphicsState.scaleOp, elements, index));
		elements.insertElementAt(graphicsState.scaleOp, index);

		// The old width is reinstated right after the content (index + 2), but only if a later op
		// at the same level would not already set it before the next drawing op.
		if (prev >= 0 && isUnshadowedAfter(LineWidthOp.class)) {
			LineWidthOp op = new LineWidthOp(prev);
			ops.add(new InsertRangeCommand(op, elements, index + 2));
			elements.insertElementAt(op, index + 2);
		}

		notifyListeners(true, ops);
	}

	/**
	 * Get the device scale
	 * 
	 * @return the scale
	 */
	private double getDeviceScale() {

		AffineTransform tx = new AffineTransform(graphicsState.matrix);
		Point2D devAnchor = new Point2D.Double(0, 1);
		// transform the devAnchor into device space
		tx.deltaTransform(devAnchor, devAnchor);
		double devLength = Point2D.distance(0, 0, devAnchor.getX(),
				devAnchor.getY());

		// The result is always positive: 1 for zero, otherwise d. For the identity matrix the point
		// stays at (0, 1), d is 1 and the result is 1.
		if (devLength == 0) // degenerate case
			return 1;
		return devLength;
	}

	/**
	 * Determine whether or not the content object is shadowed by an operator
	 * from the specified class
	 * 
	 * @param cl
	 *            the class
	 * @return true if not shadowed
	 */
	private boolean isUnshadowedAfter(Class<?> cl) {
		int gs = 0;
		int index = elements.indexOf(getContent());
		for (int i = index + 1; i < elements.size(); i++) {
			PaintOp cop = elements.get(i);
			if (cop instanceof DrawOp) {
				if (gs == 0)
					return true;
			} else if (cop instanceof FontOperator) {
				gs++;
			} else if (cop instanceof RestoreStateOp) {
				// A restore at level 0 ends the state before any drawing, so an op set here cannot
				// affect later content.
				if (gs <= 0)
					return false;
				else
					gs--;
			} else {
				// check for a cooperating op at the current level.
				// if one is found, then this op is shadowed and redundant.
				if ((gs == 0) && cl.isInstance(cop)) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Add the default fill and stroke operations to the operations
	 * 
	 * @param ops
	 */
	private void addDefaultColorOps(List<PaintOp> ops) {
		// A pattern setting is replaced by its RGB equivalent with a null space, so the pattern
		// itself is not written.
		if (graphicsState.fillColor.pattern != null) {
			// for a pattern we have to set the default color, so
			// use its RGB value
			int rgb = graphicsState.fillColor.space.toRGB(graphicsState.fillComponents);
			// Unpacks the RGB int, e.g. 0xFF8000 -> 1.0, about 0.502 and 0.0.
			float[] components = new float[] { ((rgb >> 16) & 0xFF) / 255f,
					((rgb >> 8) & 0xFF) / 255f, (rgb & 0xFF) / 255f };
			ops.add(new ColorAndSpaceOp(components, null, true));
		} else {
			ops.add(new ColorAndSpaceOp(graphicsState.fillComponents, graphicsState.fillColor.space, true));
		}

		if (graphicsState.strokeColor.pattern != null) {
			// for a pattern we have to set the default color, so
			// use its RGB value
			int rgb = graphicsState.strokeColor.space.toRGB(graphicsState.strokeComponents);
			float[] components = new float[] { ((rgb >> 16) & 0xFF) / 255f,
					((rgb >> 8) & 0xFF) / 255f, (rgb & 0xFF) / 255f };
			ops.add(new ColorAndSpaceOp(components, null, false));
		} else {
			ops.add(new ColorAndSpaceOp(graphicsState.strokeComponents, graphicsState.strokeColor.space, false));
		}
	}

	@Override
	protected List<PaintOp> getStateOps() {
		List<PaintOp> ops = new ArrayList<PaintOp>();

		// The ops open with a FontOperator, which the scans above count as one nesting level. The
		// transform is added last, after colors, the extra op and width.
		ops.add(new FontOperator());
		// add default stroke/fill
		addDefaultColorOps(ops);

		if (graphicsState.extraOp != null) // apply the extra op
			ops.add(graphicsState.extraOp.copy());
		if (graphicsState.scaleOp != null)
			ops.add(graphicsState.scaleOp.copy());
		ops.add(new TransformOp(new AffineTransform(graphicsState.matrix)));

		return ops;
	}

	@Override
	protected void applyTransform(AffineTransform oldTransform2, Vector<UndoCommand> ops) {
		// transform the clip path if there is one, otherwise the shape
		// of the content in device space.

		if (clipPath != null) {
			// The clip shape is moved by oldTransform2 in user space, then mapped through the
			// matrix to update the device-space shape.
			GeneralPath path = new GeneralPath(clipPath.getShape());
			path.transform(oldTransform2);
			// The command is built before setShape, so it receives the previous shape.
			ops.add(new ShapeClipCommand(clipPath, clipPath.getShape(), path));
			clipPath.setShape((Shape) path);
			graphicsState.shape = graphicsState.matrix.createTransformedShape(path);
		} else {
			try {
				// The result is M * old * M^-1: it maps the device-space shape back to user space,
				// applies oldTransform2, then returns to device space.
				AffineTransform t = graphicsState.matrix.createInverse();
				t.preConcatenate(oldTransform2);
				t.preConcatenate(graphicsState.matrix);
				graphicsState.shape = t.createTransformedShape(graphicsState.shape);
			} catch (NoninvertibleTransformException e) {
			}
		}
	}
}
