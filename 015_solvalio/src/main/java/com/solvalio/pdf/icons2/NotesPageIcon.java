package com.solvalio.pdf.icons2;

import com.solvalio.pdf.util.DrawContext;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

/**
 * A page with a folded corner, drawn in an 18 by 21 unit box. The page spans 1 to 17 across and 1
 * to 20 down, leaving a one-unit margin.
 */
public class NotesPageIcon implements Icon {
	
	/**
	 * The original width of the icon
	 */
	public static final int BASE_WIDTH = 18; 
	
	/**
	 * The original height of the icon
	 */
	public static final int BASE_HEIGHT = 21; 
	
	
	/**
	 * The width of the icon's stroke on the canvas
	 */
	private static final float STROKE_WIDTH = 0.75f;

	/**
	 * The width of the icon
	 */
	private double width;

	/**
	 * The height of the icon
	 */
	private double height;

	/**
	 * The color of the icon
	 */
	private Color color;

	public NotesPageIcon(double width, double height) {
		this.width = width;
		this.height = height;
	}
	
	@Override
	public void setColor(Color color) {
		this.color = color;
	}
		
	/**
	 * Draws a filled page with a folded corner and text lines on the canvas
	 */
	@Override
	public void draw(DrawContext c) {
		GeneralPath page = new GeneralPath();
		page.moveTo(1, 1); 
		page.lineTo(17, 1); 
		page.lineTo(17, 15);		
		page.lineTo(12, 20); 
		page.lineTo(1, 20); 
		page.lineTo(1, 1); 

		// Starts as a copy of the page outline, so the single stroke outlines the page along with
		// the text lines and the fold. The page path itself is only filled.
		GeneralPath lines = new GeneralPath(page);
		lines.moveTo(4, 5); lines.lineTo(13, 5); 
		lines.moveTo(4, 9); lines.lineTo(13, 9); 
		lines.moveTo(4, 13); lines.lineTo(10, 13);
		
		lines.moveTo(17, 15); lines.lineTo(12, 15); lines.lineTo(12, 20);
		
		double sx = width / BASE_WIDTH;
		double sy = height / BASE_HEIGHT;
		double scale = Math.min(sx, sy);
		AffineTransform at = AffineTransform.getScaleInstance(scale, scale);
		
		Shape shapePage = at.createTransformedShape(page);
		Shape shapeLines = at.createTransformedShape(lines);

		c.setLineWidth(STROKE_WIDTH);
		
		// round line caps and line joins
		c.getContentStream().appendCommand("J", new double[] { 1 });
		c.getContentStream().appendCommand("j", new double[] { 1 });
		
		c.setFillColor(color); 
		c.fill(flipShape(shapePage));
		
		c.setStrokeColor(Color.black);
		c.stroke(flipShape(shapeLines));
	}
	
	/**
	 * Flips a shape vertically within the icon's height
	 * @param s the shape to flip
	 * @return the flipped shape
	 */
	private Shape flipShape(Shape s) {
		// Flips using the full icon height, not the scaled 21 units. With width 18 and height 42,
		// scale is 1, and the page edge at y = 20 lands at 22.
		AffineTransform at = new AffineTransform(1, 0, 0, -1, 0, getHeight());
		return at.createTransformedShape(s);
	}

	/**
	 * The width of the icon
	 * @return width
	 */
	@Override
	public double getWidth() {
		return width;
	}

	/**
	 * The height of the icon
	 * @return height
	 */
	@Override
	public double getHeight() {
		return height;
	}
}
