/*
 * Describes a rectangle whose outline comes from the caller: createShape returns the bounds passed
 * in, while getBounds itself returns null. The stroke colour and weight are parsed once from the
 * element. The colour is reported as the fill colour, and the weight as the border width in
 * points.
 */
package com.solvalio.h.vml;

import com.solvalio.drawing.AbstractShapePlaceable;
import com.solvalio.drawing.PositionedElement;
import com.solvalio.drawing.RenderContext;
import com.solvalio.word.layout.OoxmlUtils;
import com.solvalio.graphics.picture.PictureContent;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

import schemasMicrosoftComVml.CTRect;

public class VmlRectShape extends AbstractShapePlaceable
{
	private Color strokeColor = Color.black;
	private float strokeWidth;
	
	public VmlRectShape(CTRect shape)
	{
		Color c = OoxmlUtils.parseColor(shape.getStrokecolor());
		// A null parse result keeps the black default instead of overwriting it.
		if (c != null)
		{
			strokeColor = c;
		}
		strokeWidth = OoxmlUtils.parseLength(shape.getStrokeweight()).getPointsExact();
	}
	
	@Override
	public boolean hasFill()
	{
		return true;
	}

	@Override
	public boolean hasBorder()
	{
		return false;
	}

	@Override
	public Color getFillColor()
	{
		return strokeColor;
	}

	@Override
	public Color getBorderColor()
	{
		return null;
	}

	@Override
	public Rectangle2D getBounds()
	{
		return null;
	}

	public PictureContent getRectImage()
	{
		return null;
	}

	@Override
	public Shape createShape(Rectangle2D bounds)
	{
		return bounds;
	}

	@Override
	public PositionedElement createContent(RenderContext rc, Rectangle2D bounds)
	{
		return null;
	}

	@Override
	public float getBorderWidth()
	{
		return strokeWidth;
	}

	@Override
	protected boolean isMirrorX()
	{
		return false;
	}

	@Override
	protected boolean isMirrorY()
	{
		return false;
	}

}
