package com.solvalio.pdf.ui;

import com.solvalio.viewer.toolbar.Viewer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * Marquee zoom: a rectangle dragged over the pages is zoomed to fill the view; a click zooms in
 * one step, with the point clicked kept under the pointer. Escape ends the tool.
 */
public class ZoomTool implements AnnotationTool {

	private static final int MIN_DRAG = 5;

	private Viewer viewer;
	private PageView pageView;
	private Point start;
	private Rectangle marquee;

	@Override
	public void activate(Viewer viewer, PageView pageView) {
		this.viewer = viewer;
		this.pageView = pageView;
		viewer.getSelectionHandler().clearSelection();
		pageView.setTool(this);
		pageView.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
	}

	@Override
	public void deactivate() {
		if (pageView != null) {
			pageView.setCursor(Cursor.getDefaultCursor());
			pageView.setTool(null);
		}
	}

	@Override
	public boolean isEditing() {
		return false;
	}

	@Override
	public boolean handlesPoint(int x, int y) {
		return true;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		start = e.getPoint();
		marquee = null;
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if (start != null) {
			marquee = new Rectangle(start);
			marquee.add(e.getPoint());
			pageView.repaint();
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (start == null) {
			return;
		}
		Rectangle r = marquee;
		Point click = start;
		start = null;
		marquee = null;
		pageView.repaint();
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

	@Override
	public void paint(Graphics2D g) {
		if (marquee != null) {
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setColor(Color.BLUE);
			g2.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[] { 4, 4 }, 0));
			g2.draw(marquee);
			g2.dispose();
		}
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			cancel();
		}
	}
}
