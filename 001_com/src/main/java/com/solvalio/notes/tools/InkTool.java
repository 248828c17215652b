package com.solvalio.notes.tools;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import com.solvalio.notes.components.NotesAnnotationComponent;
import com.solvalio.pdf.annotation.InkAnnotation;
import com.solvalio.pdf.ui.PageComponent;

/**
 * Draws freehand: each drag on a page is a stroke, drawn in the component's color. finishStroke
 * ends the drawing and places the ink component at the top left of the strokes.
 */
public class InkTool extends PlacementTool {

	private final List<List<Point>> strokes = new ArrayList<List<Point>>();
	private List<Point> stroke;
	private Color color;

	public InkTool(JComponent component, boolean addToView, boolean setDefaultStyle) {
		super(component, addToView, setDefaultStyle);
		color = component.getForeground();
	}

	@Override
	public boolean isEditing() {
		return !strokes.isEmpty();
	}

	@Override
	public void mousePressed(MouseEvent e) {
		if (!handlesPoint(e.getX(), e.getY())) {
			return;
		}
		stroke = new ArrayList<Point>();
		stroke.add(e.getPoint());
		strokes.add(stroke);
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if (stroke != null) {
			stroke.add(e.getPoint());
			pageView.repaint();
		}
	}

	/**
	 * The end of a stroke ends the drawing.
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
		stroke = null;
		finishStroke();
	}

	@Override
	public void commitEdit() {
		finishStroke();
	}

	@Override
	public void paint(Graphics2D g) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setColor(color != null ? color : Color.BLACK);
		g2.setStroke(new BasicStroke(2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		for (List<Point> s : strokes) {
			for (int i = 1; i < s.size(); i++) {
				g2.drawLine(s.get(i - 1).x, s.get(i - 1).y, s.get(i).x, s.get(i).y);
			}
		}
		g2.dispose();
	}

	/**
	 * Ends the drawing: the strokes drawn on the page of their first point become the strokes of
	 * the ink annotation, which is added to that page.
	 */
	public void finishStroke() {
		if (strokes.isEmpty()) {
			return;
		}
		List<List<Point>> drawn = new ArrayList<List<Point>>(strokes);
		strokes.clear();
		stroke = null;
		pageView.repaint();
		Point first = SwingUtilities.convertPoint(pageView, drawn.get(0).get(0), viewer.getRootPane());
		int pageIndex = viewer.pageIndexAt(first.x, first.y);
		if (pageIndex < 0 || !(getAnnotationComponent() instanceof NotesAnnotationComponent)
				|| !(((NotesAnnotationComponent) getAnnotationComponent()).getAnnotation() instanceof InkAnnotation)) {
			return;
		}
		PageComponent panel = viewer.getPagePanel(pageIndex + 1);
		InkAnnotation ink = (InkAnnotation) ((NotesAnnotationComponent) getAnnotationComponent()).getAnnotation();
		for (List<Point> s : drawn) {
			List<Point2D> points = new ArrayList<Point2D>();
			for (Point p : s) {
				points.add(toPage(panel, SwingUtilities.convertPoint(pageView, p, panel)));
			}
			ink.addStroke(points);
		}
		add(ink, pageIndex);
	}

	/**
	 * Draws the strokes in the component's color again, after it changed.
	 */
	public void updateColor() {
		color = getAnnotationComponent().getForeground();
		if (pageView != null) {
			pageView.repaint();
		}
	}
}
