package com.solvalio.notes.drawing;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * A pad the user draws a signature on with the mouse. Each press, drag and release makes one
 * stroke, kept as a path with the colour and line width set when it was started.
 */
public class SignatureCanvas extends JPanel {

	private static class Stroke {
		final Path2D.Double path = new Path2D.Double();
		final Color color;
		final float width;

		Stroke(Color color, float width) {
			this.color = color;
			this.width = width;
		}
	}

	private final List<Stroke> strokes = new ArrayList<Stroke>();
	private Stroke current;
	private Color strokeColor = Color.BLACK;
	private double lineWidth = 1;

	public SignatureCanvas() {
		setBackground(Color.WHITE);
		setOpaque(true);
		MouseAdapter recorder = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				current = new Stroke(strokeColor, (float) lineWidth);
				current.path.moveTo(e.getX(), e.getY());
				// a click alone leaves a dot
				current.path.lineTo(e.getX(), e.getY());
				strokes.add(current);
				repaint();
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				if (current != null) {
					current.path.lineTo(e.getX(), e.getY());
					repaint();
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				current = null;
			}
		};
		addMouseListener(recorder);
		addMouseMotionListener(recorder);
	}

	public void setStrokeColor(Color color) {
		if (color != null) {
			strokeColor = color;
		}
	}

	public void setLineWidth(double width) {
		lineWidth = width;
	}

	/**
	 * Drops everything drawn.
	 */
	public void clear() {
		strokes.clear();
		current = null;
		repaint();
	}

	public boolean isEmpty() {
		return strokes.isEmpty();
	}

	private void paintStrokes(Graphics2D g) {
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		for (Stroke stroke : strokes) {
			g.setColor(stroke.color);
			g.setStroke(new BasicStroke(stroke.width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
			g.draw(stroke.path);
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		paintStrokes((Graphics2D) g);
	}

	/**
	 * The signature on a transparent background, cut to the strokes drawn; null when nothing was
	 * drawn.
	 */
	public BufferedImage getImage() {
		if (strokes.isEmpty()) {
			return null;
		}
		Rectangle bounds = null;
		for (Stroke stroke : strokes) {
			Rectangle r = new BasicStroke(Math.max(stroke.width, 1), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND).createStrokedShape(stroke.path).getBounds();
			bounds = bounds == null ? r : bounds.union(r);
		}
		bounds.grow(2, 2);
		BufferedImage image = new BufferedImage(bounds.width, bounds.height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.translate(-bounds.x, -bounds.y);
		paintStrokes(g);
		g.dispose();
		return image;
	}
}
