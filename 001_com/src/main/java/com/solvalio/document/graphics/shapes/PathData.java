package com.solvalio.document.graphics.shapes;

import java.awt.Shape;

/**
 * A vector path of a page's content: its outline, in page space.
 */
public class PathData {

	private final Shape path;

	public PathData(Shape path) {
		this.path = path;
	}

	public Shape getPath() {
		return path;
	}
}
