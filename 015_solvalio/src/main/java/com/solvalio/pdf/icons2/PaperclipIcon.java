/*
 * Draws one closed outline that traces both edges of a 640-unit-wide bent band, defined in a
 * 10240-unit square and scaled to the width and height given to the constructor. draw fills it
 * with the color from setColor and strokes it in black. Only draw reads color; the getters just
 * report the constructor values.
 */
package com.solvalio.pdf.icons2;

import com.solvalio.pdf.util.DrawContext;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

public class PaperclipIcon implements Icon{
	/**
	 * All calculations are based off of normalized values (width 10240 units, height
	 * 10240 units) then scaled to the width and height specified.
	 */
	private static final int NORMALIZED_WIDTH = 10 * 1024;
	private static final int NORMALIZED_HEIGHT = 10 * 1024;
	private static final float LINE_WIDTH = .75f;
	
	private double width, height;
	private Color color;
	
	public PaperclipIcon(double width, double height) {
		this.width = width;
		this.height = height;
	}
	
	@Override
	public void setColor(Color color) {
		this.color = color;
	}
	
	@Override
	public void draw(DrawContext canvas) {
		GeneralPath path = new GeneralPath();
		// The band width shows in paired arcs around the same centre, (5440, 2560). The outer arc
		// from (5440, 320) reaches x = 7680, a radius of 2240, while the inner one reaches x =
		// 7040, a radius of 1600, a difference of 640.
		path.moveTo(5440, 320);
		path.curveTo(6677, 320, 7680, 1323, 7680, 2560);
		path.lineTo(7680, 7520);
		path.curveTo(7680, 7608, 7608, 7680, 7520, 7680);
		path.lineTo(7200, 7680);
		path.curveTo(7112, 7680, 7040, 7608, 7040, 7520);
		path.lineTo(7040, 2560);
		path.curveTo(7040, 1676, 6324, 960, 5440, 960);
		path.curveTo(4556, 960, 3840, 1676, 3840, 2560);
		path.lineTo(3840, 8160);
		path.curveTo(3840, 8779, 4341, 9280, 4960, 9280);
		path.curveTo(5579, 9280, 6080, 8779, 6080, 8160);
		path.lineTo(6080, 3840);
		path.curveTo(6080, 3487, 5794, 3200, 5440, 3200);
		path.curveTo(5087, 3200, 4800, 3487, 4800, 3840);
		path.lineTo(4800, 6880);
		path.curveTo(4800, 6968, 4728, 7040, 4640, 7040);
		path.lineTo(4320, 7040);
		path.curveTo(4232, 7040, 4160, 6968, 4160, 6880);
		path.lineTo(4160, 3840);
		path.curveTo(4160, 3133, 4733, 2560, 5440, 2560);
		path.curveTo(6147, 2560, 6720, 3133, 6720, 3840);
		path.lineTo(6720, 8160);
		path.curveTo(6720, 9132, 5932, 9920, 4960, 9920);
		path.curveTo(3988, 9920, 3200, 9132, 3200, 8160);
		path.lineTo(3200, 2560);
		path.curveTo(3200, 1323, 4203, 320, 5440, 320);
		path.closePath();
		
		AffineTransform scaleTransform = new AffineTransform(1, 0, 0, -1, 0, height);
		// For a 30 × 30 icon the scale is 30 / 10240 ≈ 0.00293. The top of the band at y = 9920
		// therefore maps to 30 − 29.06 ≈ 0.94.
		double scale = Math.min(width / NORMALIZED_WIDTH, height / NORMALIZED_HEIGHT);
		scaleTransform.scale(scale, scale);
		Shape scaled = scaleTransform.createTransformedShape(path);
		canvas.setLineWidth(LINE_WIDTH);
		canvas.setFillColor(color);
		canvas.setStrokeColor(Color.black);
		canvas.fillAndStroke(scaled);

	}

	@Override
	public double getWidth() {
		return width;
	}

	@Override
	public double getHeight() {
		return height;
	}
}
