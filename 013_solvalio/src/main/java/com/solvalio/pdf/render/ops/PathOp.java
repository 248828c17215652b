package com.solvalio.pdf.render.ops;

import com.solvalio.pdf.render.RenderContext;

import java.awt.BasicStroke;
import java.awt.geom.GeneralPath;

/**
 * A path of the content list with its paint flags: filled, stroked, both or neither. The stroke
 * uses a one unit pen.
 */
public class PathOp extends PaintOp {

	private GeneralPath path;
	private boolean fill;
	private boolean stroke;

	public void setPath(GeneralPath path) {
		this.path = path;
	}

	public void setFill(boolean fill) {
		this.fill = fill;
	}

	public void setStroke(boolean stroke) {
		this.stroke = stroke;
	}

	@Override
	public void render(RenderContext canvas) {
		if (path == null)
			return;
		if (fill)
			canvas.fill(path);
		if (stroke)
			canvas.stroke(path, new BasicStroke());
	}
}
