/*
 * Paints a round lens centred on the pointer that shows the page beneath at twice its size. Mouse
 * moves and drags store the pointer and repaint the page view. Leaving the view, or deactivating
 * the tool, clears the point so paint draws nothing. paint finds the page under the point, draws
 * it scaled inside the lens clip, and then outlines the lens on a fresh, unclipped copy of the
 * graphics.
 */
package com.solvalio.pdf.ui;

import com.solvalio.viewer.toolbar.Viewer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;

import javax.swing.SwingUtilities;

/**
 * The magnifier: a round lens follows the pointer and shows the page under it enlarged. Escape
 * ends the tool.
 */
public class MagnifierTool extends PageViewTool {

	private static final int RADIUS = 90;
	private static final double FACTOR = 2.0;

	private Point point;

	@Override
	public void activate(Viewer viewer, PageView pageView) {
		attach(viewer, pageView, Cursor.CROSSHAIR_CURSOR);
	}

	@Override
	public void deactivate() {
		point = null;
		super.deactivate();
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		point = e.getPoint();
		pageView.repaint();
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		mouseMoved(e);
	}

	@Override
	public void mouseExited(MouseEvent e) {
		point = null;
		pageView.repaint();
	}

	@Override
	public void paint(Graphics2D g) {
		if (point == null) {
			return;
		}
		// A view without its own page looks up the page view under the pointer; when there is
		// none, no lens is drawn.
		PageView under = pageView.getPage() != null ? pageView : pageView.pageViewAt(point.x, point.y);
		if (under == null) {
			return;
		}
		Point p = SwingUtilities.convertPoint(pageView, point, under);
		Ellipse2D lens = new Ellipse2D.Double(point.x - RADIUS, point.y - RADIUS, 2 * RADIUS, 2 * RADIUS);
		Graphics2D g2 = (Graphics2D) g.create();
		g2.clip(lens);
		g2.setColor(Color.GRAY);
		g2.fill(lens);
		// The three steps put page point p at the lens centre with each page pixel doubled. For p
		// = (100, 50), a page pixel at (110, 50) lands 20 pixels right of the pointer.
		g2.translate(point.x, point.y);
		g2.scale(FACTOR, FACTOR);
		g2.translate(-p.x, -p.y);
		under.paintPage(g2);
		g2.dispose();
		g2 = (Graphics2D) g.create();
		g2.setColor(Color.DARK_GRAY);
		g2.setStroke(new BasicStroke(2));
		g2.draw(lens);
		g2.dispose();
	}
}
