/*
 * Draws one filled closed outline of nine cubic curves, defined in a 10240-unit square and fitted
 * to the width and height given to the constructor. color stays null until setColor is called, and
 * draw passes it to the canvas as it is. The stroke is always black.
 */
package com.solvalio.pdf.icons2;

import com.solvalio.pdf.util.DrawContext;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

public class CommentIcon implements Icon {
	/**
	 * All calculations are based off of normalized values (width 10240 units, height
	 * 10240 units) then scaled to the width and height specified.
	 */
	private static final int NORMALIZED_WIDTH = 10 * 1024;
	private static final int NORMALIZED_HEIGHT = 10 * 1024;
	private static final float LINE_WIDTH = .75f;
	
	private double width, height;
	private Color color;
	
	public CommentIcon(double width, double height) {
		this.width = width;
		this.height = height;
	}
	
	@Override
	public void setColor(Color color) {
		this.color = color;
	}
	
	@Override
	public double getWidth() {
		return width;
	}
	
	@Override
	public double getHeight() {
		return height;
	}
	
	@Override
	public void draw(DrawContext canvas) {
		GeneralPath path = new GeneralPath();
		
		// The outline spans x 640 to 9600, centred on 5120, and y 640 to 9280 before the y-flip.
		path.moveTo(5120f, 640f);
		path.curveTo(7594f, 640f, 9600f, 2216f, 9600f, 4160f);
		path.curveTo(9600f, 5071f, 9160f, 5900f, 8438f, 6525f);
		path.curveTo(8330f, 6618f, 8264f, 6728f, 8232f, 6866f);
		path.curveTo(7914f, 8259f, 6746f, 9280f, 5120f, 9280f);
		path.curveTo(5333f, 9067f, 5474f, 8805f, 5569f, 8519f);
		path.curveTo(5635f, 8321f, 5606f, 8121f, 5485f, 7950f);
		path.curveTo(5365f, 7778f, 5187f, 7683f, 4978f, 7678f);
		path.curveTo(2569f, 7619f, 640f, 6067f, 640f, 4160f);
		path.curveTo(640f, 2216f, 2646f, 640f, 5120f, 640f);
		path.closePath();
		
		AffineTransform scaleTransform = new AffineTransform(1, 0, 0, -1, 0, height);
		// With a non-square box the smaller ratio wins. For width 40 and height 20 the scale is 20
		// / 10240, so the shape is 20 units wide and the rest of the width stays empty.
		double scale = Math.min(width / NORMALIZED_WIDTH, height / NORMALIZED_HEIGHT);
		scaleTransform.scale(scale, scale);
		Shape scaled = scaleTransform.createTransformedShape(path);
		canvas.setLineWidth(LINE_WIDTH);
		canvas.setFillColor(color);
		canvas.setStrokeColor(Color.black);
		canvas.fillAndStroke(scaled);
	}
	
}
