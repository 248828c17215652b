/*
 * Adapts parsed shape properties into a drawable. The constructor resolves fill and stroke
 * colours, line width, bounds, geometry and flip flags once from ShapeProperties, and the
 * overrides hand those stored values to the drawing base class. createShape builds the outline for
 * whatever bounds the caller passes. createContent separately lays out any text-box content into a
 * target rectangle against the render context's target box.
 */
package com.solvalio.docx.runs;

import com.solvalio.docx.TextBoxLayout;
import com.solvalio.docx.parts.DocumentContext;
import com.solvalio.drawing.AbstractShapePlaceable;
import com.solvalio.drawing.PositionedElement;
import com.solvalio.drawing.RenderContext;
import com.solvalio.drawing.ShapeGeometry;
import com.solvalio.layout.LayoutEngineException;
import com.solvalio.layout2.BaseBox;
import com.solvalio.layout.boxes.LayoutException;
import com.solvalio.shape.props.GeometryBounds;
import com.solvalio.shape.props.GeometryProperties;
import com.solvalio.shape.props.LineStyle;
import com.solvalio.shape.props.PictureContent;
import com.solvalio.shape.props.PresetGeometry;
import com.solvalio.shape.props.ShapeProperties;
import com.solvalio.shape.props.ShapeStyle;
import com.solvalio.shape.props.TextBoxContent;
import com.solvalio.word.WordException;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * Drawable for a shape with fill, border and optional text box content
 * that is laid out into the shape's bounds.
 */
public class ShapeDrawable extends AbstractShapePlaceable {
	
	/**
	 * Stays null unless the shape has geometry with bounds, and getBounds passes that null on.
	 */
	private Rectangle2D bounds = null;
	private Color fillColor;
	private Color strokeColor;
	/**
	 * Kept when the geometry has no LineStyle, so getBorderWidth then reports 2.0.
	 */
	private float strokeWidth = 2.0f;
	
	private DocumentContext resources;
	private TextBoxContent content;
	/**
	 * Custom path geometry, which createShape prefers over presetGeometry when both are set.
	 */
	private ShapeGeometry pathGeometry;
	private PresetGeometry presetGeometry;
	
	private boolean mirrorY;
	private boolean mirrorX;

	public ShapeDrawable(ShapeProperties shapeProps, DocumentContext resources) {
		this.resources = resources;
		// A null from either resolver means no border or no fill, which is what hasBorder and
		// hasFill report.
		strokeColor = resolveStrokeColor(shapeProps);
		fillColor = resolveFillColor(shapeProps);
		
		GeometryProperties shapeGeometry = shapeProps.getGeometry();
		if (shapeGeometry != null) {
			pathGeometry = shapeGeometry.getCustomGeometry();
			presetGeometry = shapeGeometry.getPresetGeometry();
			
			GeometryBounds tmpBounds = shapeGeometry.getBounds();
			if (tmpBounds != null) {
				bounds = new Rectangle2D.Double(tmpBounds.getX(),
												tmpBounds.getY(),
												tmpBounds.getWidth(),
												tmpBounds.getHeight());
				
			}
			
			LineStyle lineStyle = shapeGeometry.getLine();
			if (lineStyle != null)
				strokeWidth = lineStyle.getWidth();
			
			mirrorY = shapeGeometry.isFlipVertical();
			mirrorX = shapeGeometry.isFlipHorizontal();
		}
		
		content = shapeProps.getTextContent();
	}

	/**
	 * A fill colour set on the geometry wins over the style's fill colour. When a style exists and
	 * the geometry itself is no-fill, null is returned first.
	 */
	private Color resolveFillColor(ShapeProperties shapeProps) {
		Color result = null;
		ShapeStyle fillInfo = shapeProps.getStyle();
		GeometryProperties httpShapeProps = shapeProps.getGeometry();
		if (fillInfo != null) {
			if (httpShapeProps != null) {
				if (httpShapeProps.isNoFill()) {
					return null;
				}
			}
			
			result = fillInfo.getFillColor();
		}
		
		// By this point result holds the style fill or null, and a geometry fill colour replaces
		// it: style red plus geometry blue gives blue.
		if (httpShapeProps != null) {
			Color tmpColor = httpShapeProps.getFillColor();
			if (tmpColor != null) {
				return tmpColor;
			}
		}
		
		return result;
	}

	private Color resolveStrokeColor(ShapeProperties shapeProps) {
		GeometryProperties shapeGeometry = shapeProps.getGeometry(); 
		if (shapeGeometry != null) {
			// No-line on the geometry suppresses the border before the style is read. In the fill
			// case, no-fill only short-circuits when a style is present.
			if (shapeGeometry.isNoLine()) {
				return null;
			}
		}

		Color result = null;
		ShapeStyle fillInfo = shapeProps.getStyle();
		if (fillInfo != null) {
			result = fillInfo.getLineColor();
		}
		
		// Same precedence as fill: a geometry line colour overrides the style's line colour.
		if (shapeGeometry != null) {
			Color tmpColor = shapeGeometry.getLineColor();
			if (tmpColor != null) {
				return tmpColor;
			}
		}
		
		return result;
	}

	@Override
	public boolean hasFill() {
		if (fillColor != null) {
			return true;
		}

		return false;
	}

	@Override
	public boolean hasBorder() {
		if (strokeColor != null) {
			return true;
		}
		
		return false;
	}

	@Override
	public Color getFillColor() {
		return fillColor;
	}

	@Override
	public Color getBorderColor() {
		return strokeColor;
	}

	@Override
	public Rectangle2D getBounds() {
		return bounds;
	}

	/**
	 * Always null, because this drawable carries no picture content.
	 */
	public PictureContent getLayout() {
		return null;
	}

	@Override
	public Shape createShape(Rectangle2D bounds) {
		// Custom geometry is tried first, then the preset; with neither, there is no outline and
		// null is returned.
		if (pathGeometry != null) {
			return pathGeometry.createShape(bounds);
		} else if (presetGeometry != null) {
			return presetGeometry.createShape(bounds);
		}
		
		return null;
	}

	private TextBoxLayout createRenderer(Rectangle2D targetBounds) throws WordException {
		float targetWidth = (float)targetBounds.getWidth();
		
		// The text box is laid out at exactly the target rectangle's width and height, narrowed to
		// float.
		return content.createLayout(resources, targetWidth, (float)targetBounds.getHeight());
	}

	@Override
	public PositionedElement createContent(RenderContext context, Rectangle2D targetBounds) throws WordException {
		if (content == null)
			return null;

		TextBoxLayout item = createRenderer(targetBounds);

		try {
			// The render context's target is cast to BaseBox, and the layout result is converted
			// for placement.
			return item.layout((BaseBox)context.getTarget()).toPositionedElement();
		} catch (LayoutException e) {
			// A layout failure is printed and falls through to the null below, which the caller
			// cannot tell apart from a shape without text.
			e.printStackTrace();
		} catch (LayoutEngineException e) {
			e.printStackTrace();
		}
			
		return null;
	}

	@Override
	public float getBorderWidth() {
		return strokeWidth;
	}

	@Override
	protected boolean isMirrorX() {
		return mirrorX;
	}

	@Override
	protected boolean isMirrorY() {
		return mirrorY;
	}

}
