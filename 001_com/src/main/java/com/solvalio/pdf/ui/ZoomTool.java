package com.solvalio.pdf.ui;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Marquee zoom: a rectangle dragged over the pages is zoomed to fill the view; a click zooms in
 * one step, with the point clicked kept under the pointer. Escape ends the tool.
 */
public class ZoomTool extends MarqueeTool {

	private static final int MIN_DRAG = 5;

	@Override
	protected void released(Rectangle r, Point click) {
		double oldScale = viewer.getScale();
		Dimension extent = viewer.getScrollPane().getViewport().getExtentSize();
		if (r != null && r.width >= MIN_DRAG && r.height >= MIN_DRAG) {
			double factor = Math.min(extent.getWidth() / r.width, extent.getHeight() / r.height);
			viewer.setZoom(viewer.getZoom() * factor);
			double f = viewer.getScale() / oldScale;
			viewer.setViewPosition(new Point((int) (r.x * f), (int) (r.y * f)));
		} else {
			Point inView = new Point(click.x - viewer.getViewPosition().x, click.y - viewer.getViewPosition().y);
			viewer.zoomIn();
			double f = viewer.getScale() / oldScale;
			viewer.setViewPosition(new Point(Math.max(0, (int) (click.x * f) - inView.x), Math.max(0, (int) (click.y * f) - inView.y)));
		}
	}
}
