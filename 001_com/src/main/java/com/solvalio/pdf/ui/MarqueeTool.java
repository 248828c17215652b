package com.solvalio.pdf.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * A tool that drags a rectangle over a page view, drawn dashed while dragged; what is done with it
 * when the mouse is let go is the subclass's.
 */
public abstract class MarqueeTool extends PageViewTool {

	private Point start;
	private Rectangle marquee;

	/**
	 * Called when the mouse is let go after a press.
	 *
	 * @param r the rectangle dragged, null when the mouse was not dragged
	 * @param from the point pressed
	 */
	protected abstract void released(Rectangle r, Point from);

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
		Point from = start;
		start = null;
		marquee = null;
		pageView.repaint();
		released(r, from);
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
}
