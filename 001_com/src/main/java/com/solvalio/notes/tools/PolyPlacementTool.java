package com.solvalio.notes.tools;

import com.solvalio.notes.components.NotesAnnotationComponent;
import com.solvalio.pdf.annotation.PolygonAnnotation;
import com.solvalio.pdf.ui.PageComponent;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Draws a shape of vertices: each click on a page adds a vertex, a double click or Enter
 * finishes the shape and Escape discards it. The finished shape's component is placed at its
 * first vertex.
 */
public class PolyPlacementTool extends PlacementTool {

	private final List<Point> vertices = new ArrayList<Point>();
	private Point pointer;

	public PolyPlacementTool(JComponent component, boolean addToView, boolean setDefaultStyle) {
		super(component, addToView, setDefaultStyle);
	}

	/**
	 * True when the last vertex joins the first one.
	 */
	protected boolean isClosed() {
		return false;
	}

	@Override
	public boolean isEditing() {
		return !vertices.isEmpty();
	}

	@Override
	public void mousePressed(MouseEvent e) {
		if (!handlesPoint(e.getX(), e.getY())) {
			return;
		}
		if (e.getClickCount() > 1) {
			finish(true);
			return;
		}
		vertices.add(e.getPoint());
		pageView.repaint();
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		pointer = e.getPoint();
		pageView.repaint();
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			finish(true);
		} else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			reset();
			cancel();
		}
	}

	@Override
	public void commitEdit() {
		finish(true);
	}

	/**
	 * The vertices drawn so far, and the line to the pointer.
	 */
	@Override
	public void paint(Graphics2D g) {
		if (vertices.isEmpty()) {
			return;
		}
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setColor(Color.RED);
		g2.setStroke(new BasicStroke(1));
		Point last = vertices.get(0);
		for (Point p : vertices) {
			g2.drawLine(last.x, last.y, p.x, p.y);
			last = p;
		}
		if (pointer != null) {
			g2.drawLine(last.x, last.y, pointer.x, pointer.y);
			if (isClosed()) {
				g2.drawLine(pointer.x, pointer.y, vertices.get(0).x, vertices.get(0).y);
			}
		}
		g2.dispose();
	}

	/**
	 * Ends the shape. With keep, a shape of two vertices or more is placed; the vertices are
	 * cleared either way.
	 */
	public void finish(boolean keep) {
		if (keep && vertices.size() > 1) {
			placeVertices();
		}
		reset();
	}

	/**
	 * Gives the polygon the vertices drawn, in points on the page of the first one, and adds it to
	 * that page; a component of another kind is placed at the first vertex.
	 */
	private void placeVertices() {
		Point first = SwingUtilities.convertPoint(pageView, vertices.get(0), viewer.getRootPane());
		int pageIndex = viewer.pageIndexAt(first.x, first.y);
		JComponent component = getAnnotationComponent();
		if (pageIndex < 0 || !(component instanceof NotesAnnotationComponent)
				|| !(((NotesAnnotationComponent) component).getAnnotation() instanceof PolygonAnnotation)) {
			place(vertices.get(0));
			return;
		}
		PageComponent panel = viewer.getPagePanel(pageIndex + 1);
		PolygonAnnotation polygon = (PolygonAnnotation) ((NotesAnnotationComponent) component).getAnnotation();
		for (Point p : vertices) {
			polygon.addVertex(toPage(panel, SwingUtilities.convertPoint(pageView, p, panel)));
		}
		add(polygon, pageIndex);
	}

	/**
	 * Discards the vertices drawn so far.
	 */
	public void reset() {
		vertices.clear();
		pointer = null;
		if (pageView != null) {
			pageView.repaint();
		}
	}
}
