/*
 * Represents a straight line as a placeable shape inside its own box, with origin (0,0) and a size
 * equal to the horizontal and vertical span of the endpoints. The constructor normalises the
 * endpoints, records the direction and builds the Line2D once. createShape returns that same
 * object whatever bounds are passed. The line's colour is reported as the fill colour, its
 * thickness as the border width, and no border is flagged.
 */
package com.solvalio.h.vml;

import com.solvalio.drawing.AbstractShapePlaceable;
import com.solvalio.drawing.PositionedElement;
import com.solvalio.drawing.RenderContext;
import com.solvalio.graphics.picture.PictureContent;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

public class VmlLineShape extends AbstractShapePlaceable
{
	private float width, height, strokeWidth;
	private Color strokeColor = Color.black; 
	private Shape shape;
	
	/**
	 * Endpoints arrive as startX, endX, startY, endY, not as x/y pairs. With (20,0) to (0,10),
	 * only X is reversed, so rising is true and the box is 20 wide and 10 tall.
	 */
	public VmlLineShape(float startX, float endX, float startY, float endY, Color strokeColor, float strokeWidth)
	{
		// Swapping the endpoints keeps width and height non-negative. The line runs between the
		// opposite corners of its box that keep its original direction. For example, (0,10) to (20,0)
		// becomes a 20 by 10 box with the line drawn from (0,10) to (20,0).
		boolean rising = (startX > endX) != (startY > endY);
		if (startX > endX)
		{
			float temp = startX;
			startX = endX;
			endX = temp;
		}
		if (startY > endY)
		{
			float temp = startY;
			startY = endY;
			endY = temp;
		}
		float height = endY - startY;
		float width = endX - startX;
		
		this.strokeColor = strokeColor;
		this.width = width;
		this.height = height;
		
		// Coordinates are relative to the box, with y growing downward. A rising line runs from
		// the bottom-left corner to the top-right; any other line runs from top-left to
		// bottom-right.
		shape = rising ? new Line2D.Float(0, height, width, 0) : new Line2D.Float(0, 0, width, height);
		this.strokeWidth = strokeWidth;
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
		return new Rectangle2D.Double(0, 0, width, height);
	}

	public PictureContent getLineImage()
	{
		return null;
	}

	@Override
	public Shape createShape(Rectangle2D bounds)
	{
		return shape;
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
