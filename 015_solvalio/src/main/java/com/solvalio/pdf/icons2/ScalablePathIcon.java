/*
 * Draws a fixed vector outline defined in a 10240-by-10240 reference space, scaled uniformly to
 * fit the icon's bounds and mirrored vertically. The constructor fixes the size, setColor supplies
 * the fill, and draw builds the path, transforms it, then fills and strokes it in one call. The
 * color field is null until setColor is called.
 */
package com.solvalio.pdf.icons2;

import com.solvalio.pdf.util.DrawContext;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

public class ScalablePathIcon implements Icon {
	/**
	 * Side lengths of the square space the path coordinates in draw are written in; draw divides
	 * the icon size by these to get its scale.
	 */
	private static final int REFERENCE_WIDTH = 10240;
	private static final int REFERENCE_HEIGHT = 10240;
	private static final float STROKE_WIDTH = 0.75f;

	private double width;
	private double height;

	private Color color;

	public ScalablePathIcon(double width, double height) {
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
	public void draw(DrawContext c) {
		GeneralPath path = new GeneralPath();		
		
		// Three closed subpaths make up one path, so a single transform and a single fillAndStroke
		// call handle them all.
		path.moveTo(1600f, 2880f);path.lineTo(320f, 2880f);path.lineTo(320f, 7360f);path.lineTo(1600f, 7360f);path.curveTo(1953f, 7360f, 2240f, 7072f, 2240f, 6720f);path.lineTo(2240f, 3520f);path.curveTo(2240f, 3167f, 1953f, 2880f, 1600f, 2880f);path.closePath();
		path.moveTo(7453, 4800); path.lineTo(6970, 6730); path.lineTo(6968, 6737); path.curveTo(6818, 7291, 6334, 7668, 5760, 7680); path.lineTo(5754, 7680); path.lineTo(4782, 7680); path.curveTo(4576, 7680, 4394, 7637, 4210, 7545); path.lineTo(3470, 7175); path.curveTo(3286, 7083, 3104, 7040, 2898, 7040); path.lineTo(2505, 7040); path.curveTo(2541, 6940, 2560, 6832, 2560, 6720); path.lineTo(2560, 6400); path.lineTo(2898, 6400); path.curveTo(3204, 6400, 3482, 6466, 3756, 6603); path.lineTo(4496, 6972); path.curveTo(4592, 7021, 4674, 7040, 4782, 7040); path.lineTo(5747, 7040); path.curveTo(6038, 7034, 6000, 6849, 6100, 6569); path.lineTo(6832, 4645); path.curveTo(6904, 4356, 7155, 4160, 7453, 4160); path.lineTo(8800, 4160); path.curveTo(9065, 4160, 9280, 3945, 9280, 3680); path.curveTo(9280, 3415, 9065, 3200, 8800, 3200); path.lineTo(6387, 3189); path.curveTo(6386, 2961, 6336, 2745, 6249, 2549); path.lineTo(8803, 2560); path.curveTo(9420, 2563, 9920, 3062, 9920, 3680); path.curveTo(9920, 4298, 9418, 4800, 8800, 4800); path.lineTo(7453, 4800); path.curveTo(7453, 4800, 7453, 4800, 7453, 4800); path.closePath();
		path.moveTo(2560, 3840); path.lineTo(2560, 3520); path.curveTo(2560, 3408, 2541, 3300, 2505, 3200); path.lineTo(2560, 3200); path.curveTo(2617, 3200, 2650, 3194, 2694, 3158); path.curveTo(2800, 3070, 2919, 2887, 3008, 2776); path.lineTo(3201, 2535); path.lineTo(3221, 2535); path.curveTo(3551, 2192, 4021, 1920, 4467, 1920); path.lineTo(4787, 1920); path.curveTo(5489, 1920, 6061, 2488, 6067, 3188); path.curveTo(6067, 3192, 6067, 3196, 6067, 3200); path.lineTo(6067, 4800); path.curveTo(6067, 5152, 5780, 5440, 5427, 5440); path.curveTo(4721, 5440, 4147, 4866, 4147, 4160); path.lineTo(4147, 4020); path.lineTo(4147, 3840); path.curveTo(4147, 3664, 4291, 3520, 4467, 3520); path.lineTo(4467, 3520); path.curveTo(4643, 3520, 4787, 3664, 4787, 3840); path.lineTo(4787, 4160); path.curveTo(4787, 4512, 5075, 4800, 5427, 4800); path.lineTo(5427, 3200); path.curveTo(5427, 2847, 5140, 2560, 4787, 2560); path.lineTo(4467, 2560); path.curveTo(4147, 2560, 3710, 2877, 3507, 3200); path.lineTo(2960, 3747); path.curveTo(2851, 3805, 2722, 3840, 2560, 3840); path.closePath();
		
		// This matrix maps (x, y) to (x, height - y), so the path is mirrored about the icon's
		// vertical extent.
		AffineTransform at = new AffineTransform(1, 0, 0, -1, 0, height);
		
		double sx = width / REFERENCE_WIDTH;
		double sy = height / REFERENCE_HEIGHT;
		// Taking the smaller ratio keeps the aspect ratio: for width 20 and height 10, sy is
		// 10/10240, so the whole reference square becomes 10 by 10 and fits inside the icon.
		double scale = Math.min(sx, sy);
		// scale is concatenated after the flip matrix, so points are scaled first and flipped
		// second: reference (10240, 0) becomes (10, 0), then (10, height).
		at.scale(scale, scale);
		
		Shape shape = at.createTransformedShape(path);
		
		// The stroke width is set on the canvas rather than in the transform, so it stays 0.75
		// whatever the scale.
		c.setLineWidth(STROKE_WIDTH);
		c.setFillColor(color);
		c.setStrokeColor(Color.black);
		c.fillAndStroke(shape);
	}
}
