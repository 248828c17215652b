/*
 * Shared editing logic for paint operations in a content operator list. Color and scale changes
 * insert new operators directly before this operation's operator. When later paint operators would
 * otherwise pick up the change, operators that put the old setting back are inserted after it.
 * Each insertion is recorded as an InsertOperatorEdit in the caller's edit vector and mirrored in
 * contentState, which getFillColor, getStrokeColor and getScale read back. createOperatorList
 * turns the same contentState into a standalone operator prefix, and applyTransform moves either
 * the marker shape or the cached bounds.
 */
package com.solvalio.pdf.edit;

import com.solvalio.common.color.DeviceRgbColorSpace;
import com.solvalio.common.undo.UndoableEdit;
import com.solvalio.edits.operators.InsertOperatorEdit;
import com.solvalio.edits.operators.MarkerShapeEdit;
import com.solvalio.pdf.render.operators.ColorOperator;
import com.solvalio.pdf.render.operators.ColorSpaceOperator;
import com.solvalio.pdf.render.operators.ContentOperator;
import com.solvalio.pdf.render.operators.PaintOperator;
import com.solvalio.pdf.render.operators.RestoreStateOperator;
import com.solvalio.pdf.render.operators.SaveStateOperator;
import com.solvalio.pdf.render.operators.ScaleOperator;
import com.solvalio.pdf.render.operators.SetColorAndSpaceOperator;
import com.solvalio.pdf.render.operators.SetColorOperator;
import com.solvalio.pdf.render.operators.SetColorSpaceOperator;
import com.solvalio.pdf.render.operators.TransformOperator;
import com.solvalio.pdf.render.operators.state.ColorSetting;
import com.solvalio.graphics.content.GraphicsState;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public abstract class AbstractContentEdit extends Operation {

	public AbstractContentEdit(GraphicsState state, ContentContext context, List<ContentOperator> operators, Vector<Operation> results, EditListener editListener) {
		super(state, context, operators, results, editListener);
	}

    /**
     * Subclasses say whether their operator fills or strokes and supply their own color and scale
     * edits; none of these four methods is called from this class.
     */
    public abstract boolean isFillEdit();
    public abstract boolean isStrokeEdit();

    public abstract void applyColorEdit(boolean includeMarkers, Vector<UndoableEdit> edits);
    public abstract void applyScaleEdit(boolean includeMarkers, Vector<UndoableEdit> edits);


    /**
     * Converts the current fill components through their color space to a packed RGB int;
     * Color(int) uses the low 24 bits and sets alpha to 255.
     */
    public Color getFillColor() {
        return new Color(contentState.fillColor.space.toRgb(contentState.fillComponents));
    }

    public Color getStrokeColor() {
        return new Color(contentState.strokeColor.space.toRgb(contentState.strokeComponents));
    }

    /**
     * Sets the fill color (fill true) or the stroke color by inserting a color operator right
     * before this operation's operator. It then adds operators after it that restore the old state
     * when later paints depend on it, and does nothing while the operation is inactive.
     */
    public void setColor(Color color, boolean fill, Vector<UndoableEdit> edits) {
        if (!isActive())
            return;

        int pos = operators.indexOf(getOperator());

        /*
         * scan the following operators to find out whether a later paint operator still needs the old color or
         * color space
         */
        boolean simple = true;
        // restore stays true only if every later paint the scan reaches has its own color for this
        // side in effect. simple stays true only if each such paint also has its own color space,
        // so the old space needs no restoring.
        boolean restore = true;
        // queue and simpleQueue hold the lowest save depth at which a later color-or-space
        // operator, or a space operator, for this side is in effect; MAX_VALUE means none. A
        // setting made at depth d covers paints at depth d or deeper until the restore at d.
        int queue = Integer.MAX_VALUE;
        int simpleQueue = Integer.MAX_VALUE;
        int qDepth = 0;
        for (int i = pos + 1; i < operators.size(); i++) {
            ContentOperator op = operators.get(i);
            if (op instanceof PaintOperator) {
                // No color space override covers this paint, so it would inherit the new space. If
                // no color override covers it either, it would also inherit the new color, the old
                // color must be put back, and the scan ends.
                if (simpleQueue > qDepth) {
                    simple = false;

                    if (queue > qDepth) {
                        restore = false;
                        break;
                    }
                }

                // Scanning stops at the first later paint at the starting depth; paints after it
                // are not checked.
                if (qDepth <= 0)
                    break;
            }
            else if (op instanceof SaveStateOperator) {
                qDepth += 1;
            }
            else if (op instanceof RestoreStateOperator) {
                // A restore at the depth where a setting was recorded ends that setting, so it no
                // longer shields later paints.
                if (qDepth == queue) {
                    queue = Integer.MAX_VALUE;
                }

                if (qDepth == simpleQueue) {
                    simpleQueue = Integer.MAX_VALUE;
                }

                // A restore at the starting depth closes the save level around this operation, so
                // the change cannot reach any operator after it.
                if (qDepth <= 0)
                    break;

                qDepth -= 1;
            }
            else if (op instanceof ColorSpaceOperator) {
                // Operators for the other side (fill versus stroke) are ignored. A color space
                // operator counts as both a color override and a space override.
                if (((ColorSpaceOperator) op).isFill() != fill)
                    continue;

                if (qDepth < queue)
                    queue = qDepth;

                if (qDepth < simpleQueue)
                    simpleQueue = qDepth;
            }
            else if (op instanceof ColorOperator) {
                if (((ColorOperator) op).isFill() != fill)
                    continue;

                if (qDepth < queue)
                    queue = qDepth;
            }
        }

        if (simple)
            restore = true;
        // colorSettings and values keep references to the old setting, taken before the state
        // fields are replaced below, and they build the restoring operators.
        ColorSetting colorSettings;
        float[] values;
        if (fill) {
            colorSettings = contentState.fillColor;
            values = contentState.fillComponents;
        }
        else {
            colorSettings = contentState.strokeColor;
            values = contentState.strokeComponents;
        }

        if (colorSettings.space == DeviceRgbColorSpace.getInstance()) {
            // Components are scaled from 0..255 to 0..1; for example, 255 becomes 1.0 and 128
            // becomes about 0.502.
            float[] components = new float[] {
                    (float) color.getRed() / 255f,
                    (float) color.getGreen() / 255f,
                    (float) color.getBlue() / 255f };
            SetColorOperator setColor = new SetColorOperator(components, fill, false);
            edits.add(new InsertOperatorEdit(setColor, operators, pos));
            // The new operator takes index pos and shifts this operation's operator to pos + 1, so
            // restoring operators go at pos + 2, directly after it.
            operators.add(pos, setColor);

            if (fill)
                contentState.fillComponents = components;
            else
                contentState.strokeComponents = components;

            // The space is already DeviceRGB, so only the old color values need to come back, and
            // only when restore is false.
            if (!restore) {
                setColor = new SetColorOperator(values, fill, false);
                edits.add(new InsertOperatorEdit(setColor, operators, pos + 2));
                operators.add(pos + 2, setColor);
            }
        }
        else {
            float[] components = new float[] {
                    (float) color.getRed() / 255f,
                    (float) color.getGreen() / 255f,
                    (float) color.getBlue() / 255f };
            // A null space is passed with the RGB components, and the state below records
            // DeviceRGB for this side to match.
            SetColorAndSpaceOperator setColor = new SetColorAndSpaceOperator(components, null, fill);
            edits.add(new InsertOperatorEdit(setColor, operators, pos));
            operators.add(pos, setColor);

            if (fill) {
                contentState.fillComponents = components;
                contentState.fillColor = new ColorSetting(DeviceRgbColorSpace.getInstance());
            }
            else {
                contentState.strokeComponents = components;
                contentState.strokeColor = new ColorSetting(DeviceRgbColorSpace.getInstance());
            }

            // Example: a later paint with no color or space operator before it makes both flags
            // false, so the old space and values are reinserted. With a pattern, the space and
            // pattern go into one operator and the values into a second one at pos + 3.
            if (!restore && !simple) {
                if (colorSettings.pattern != null) {
                    SetColorSpaceOperator setColorSpace = new SetColorSpaceOperator(colorSettings.space, colorSettings.pattern, fill);
                    edits.add(new InsertOperatorEdit(setColorSpace, operators, pos + 2));
                    operators.add(pos + 2, setColorSpace);

                    SetColorOperator restoreColor = new SetColorOperator(values, fill, false);
                    edits.add(new InsertOperatorEdit(restoreColor, operators, pos + 3));
                    operators.add(pos + 3, restoreColor);
                }
                else {
                    setColor = new SetColorAndSpaceOperator(values, colorSettings.space, fill);
                    edits.add(new InsertOperatorEdit(setColor, operators, pos + 2));
                    operators.add(pos + 2, setColor);
                }
            }
            else if (!simple) {
                /*
                 * a later color operator sets the color again, but not the color space, so only the color space
                 * needs to be restored
                 */
                SetColorSpaceOperator setColorSpace = new SetColorSpaceOperator(colorSettings.space, colorSettings.pattern, fill);
                edits.add(new InsertOperatorEdit(setColorSpace, operators, pos + 2));
                operators.add(pos + 2, setColorSpace);
            }

        }

        applyEdit(false, edits);
    }


    /**
     * Multiplies the scale operator's value by the transform's vertical scale and snaps any result
     * within 0.0001 of an integer, so 1.99997 becomes 2. Without a scale operator, the result is
     * 1.
     */
    public float getScale() {
        if (contentState.scale != null) {
            float fscale = (float) (contentState.scale.getValue() * getTransformScale());
            if (Math.abs(fscale - Math.round(fscale)) < 0.0001)
                fscale = Math.round(fscale);
            return fscale;
        }
        else {
            return 1f;
        }
    }

    /**
     * Sets the displayed scale by inserting a ScaleOperator before this operation's operator. For
     * example, with a transform scaling by 2, a request of 3 stores 1.5, which getScale reports as
     * 3 again.
     */
    public void setScale(float scale, Vector<UndoableEdit> edits) {
        if (!isActive())
            return;

        /*
         * transforms impose a scale factor on the scale operator. cancel out the scale so we set the scale on the display
         * to the value specified by 'scale' param
         */
        scale /= getTransformScale();

        int pos = operators.indexOf(getOperator());
        // -1 marks that no scale operator was in effect, so nothing is restored after the paint.
        float oldScale = -1;
        if (contentState.scale != null)
            oldScale = contentState.scale.getValue();
        contentState.scale = new ScaleOperator(scale);
        edits.add(new InsertOperatorEdit(contentState.scale, operators, pos));
        operators.add(pos, contentState.scale);

        // The old scale is reinserted after the paint, at pos + 2, only when no later scale
        // operator at this save level replaces it before the next paint.
        if (oldScale >= 0 && hasNoLaterOverride(ScaleOperator.class)) {
            ScaleOperator oldOp = new ScaleOperator(oldScale);
            edits.add(new InsertOperatorEdit(oldOp, operators, pos + 2));
            operators.add(pos + 2, oldOp);
        }

        applyEdit(true, edits);
    }

    /**
     * @return The scale factor applied by the current transform
     */
    private double getTransformScale() {

        // deltaTransform applies only the linear part, so translation is ignored. The length of
        // the mapped vector (0, 1) is the vertical scale: 3 for a scale of (2, 3), and 2 for a
        // 90-degree rotation with scale 2.
        AffineTransform atx = new AffineTransform(contentState.transform);
        Point2D.Double pt = new Point2D.Double(0, 1);
        atx.deltaTransform(pt, pt);
        double scale = Point2D.distance(0, 0, pt.x, pt.y);
        // A degenerate transform yields 1, so setScale never divides by zero.
        if (scale == 0.0)
            return 1.0;
        return scale;
    }

    /**
     * Returns whether no operator of the given class follows at the current save level before the next paint
     * operator. Returns false if the current save level is closed first.
     */
    private boolean hasNoLaterOverride(Class<?> clazz) {
        // Scanning starts just after this operation's operator. Operators inside nested save
        // levels are ignored because their effect ends at the matching restore, and reaching the
        // end of the list counts as no override.
        int qDepth = 0;
        int pos = operators.indexOf(getOperator()) + 1;
        for (int i = pos; i < operators.size(); i++) {
            ContentOperator op = operators.get(i);
            if (op instanceof PaintOperator) {
                return true;
            }
            else if (op instanceof SaveStateOperator) {
                qDepth += 1;
            }
            else if (op instanceof RestoreStateOperator) {
                if (qDepth <= 0) {
                    return false;
                }
                qDepth -= 1;
            }
            else {
                if (qDepth == 0) {
                    if (clazz.isInstance(op))
                        return false;
                }
            }
        }
        return true;
    }

    private void addColorOperators(List<ContentOperator> operators) {
        // A pattern color is replaced by the RGB value its space reports, unpacked from the int;
        // 0xFF8000 gives 1.0, about 0.502 and 0.0. The null space is the same form setColor writes
        // for RGB.
        if (contentState.fillColor.pattern != null) {
            int rgb = contentState.fillColor.space.toRgb(contentState.fillComponents);
            float[] components = new float[] {
                    ((rgb) >> 16 & 0xff) / 255.0f,
                    ((rgb) >> 8 & 0xff) / 255.0f,
                    (rgb & 0xff) / 255.0f };
            operators.add(new SetColorAndSpaceOperator(components, null, true));
        }
        else {
            // Otherwise the original space and components are written unchanged, fill first, then
            // stroke.
            operators.add(new SetColorAndSpaceOperator(contentState.fillComponents, contentState.fillColor.space, true));
        }

        if (contentState.strokeColor.pattern != null) {
            int rgb = contentState.strokeColor.space.toRgb(contentState.strokeComponents);
            float[] components = new float[] {
                    ((rgb) >> 16 & 0xff) / 255.0f,
                    ((rgb) >> 8 & 0xff) / 255.0f,
                    (rgb & 0xff) / 255.0f };
            operators.add(new SetColorAndSpaceOperator(components, null, false));
        }
        else {
            operators.add(new SetColorAndSpaceOperator(contentState.strokeComponents, contentState.strokeColor.space, false));
        }
    }

    /**
     * Builds a prefix that recreates this operation's graphics state: a save, the fill and stroke
     * colors, the clip if present, the scale if present and a transform operator. The save level
     * is opened here but not closed.
     */
    protected List<ContentOperator> createOperatorList() {
        List<ContentOperator> operators = new ArrayList<ContentOperator>();

        operators.add(new SaveStateOperator());

        addColorOperators(operators);

        if (contentState.clip != null)
            operators.add(contentState.clip.toOperator());

        if (contentState.scale != null)
            operators.add(contentState.scale.copy());

        // The transform is copied, so later changes to contentState.transform do not alter the
        // returned operator.
        operators.add(new TransformOperator(new AffineTransform(contentState.transform)));

        return operators;
    }

    protected void applyTransform(AffineTransform atx, Vector<UndoableEdit> edits) {
        // With a marker, the marker shape itself is transformed. A new GeneralPath keeps the old
        // shape object intact as recorded in the undo edit, and the bounds are recomputed by
        // mapping the new shape through the content transform.
        if (marker != null) {
            GeneralPath newShape = new GeneralPath(marker.getShape());
            newShape.transform(atx);
            edits.add(new MarkerShapeEdit(marker, marker.getShape(), newShape));
            marker.setShape((Shape) newShape);
            contentState.bounds = contentState.transform.createTransformedShape(newShape);
        }
        else {
            try {
                // Without a marker, the bounds are mapped by transform times atx times inverse, so
                // atx acts in the space before the content transform; with content scale 2, an atx
                // translating by 5 moves the bounds by 10. A non-invertible transform leaves the
                // bounds unchanged.
                AffineTransform inv = contentState.transform.createInverse();
                inv.preConcatenate(atx);
                inv.preConcatenate(contentState.transform);
                contentState.bounds = inv.createTransformedShape(contentState.bounds);
            }
            catch (NoninvertibleTransformException e) {
            }
        }
    }
}
