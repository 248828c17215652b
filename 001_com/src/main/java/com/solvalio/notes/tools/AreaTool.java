package com.solvalio.notes.tools;

import com.solvalio.pdf.ui.PageComponent;
import com.solvalio.pdf.ui.PageViewTool;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.SwingUtilities;

/**
 * Spans an area on a page: a drag draws the rectangle, and on release the area is handed to
 * {@link #place(int, Rectangle2D)} in the page's top-down points. The tool then ends.
 */
public abstract class AreaTool extends PageViewTool {

	private static final Color border = new Color(116, 165, 215);

	private Point start;
	private Rectangle rect;

	@Override
	public boolean handlesPoint(int x, int y) {
		return pageView.containsPagePoint(x, y);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		start = e.getPoint();
		rect = new Rectangle(start);
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if (start == null) {
			return;
		}
		Point p = e.getPoint();
		rect = new Rectangle(Math.min(start.x, p.x), Math.min(start.y, p.y), Math.abs(p.x - start.x), Math.abs(p.y - start.y));
		pageView.repaint();
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		Rectangle r = rect;
		start = null;
		rect = null;
		pageView.repaint();
		if (r == null || r.width <= 1 || r.height <= 1) {
			return;
		}
		Point p = SwingUtilities.convertPoint(pageView, r.getLocation(), viewer.getRootPane());
		int pageIndex = viewer.pageIndexAt(p.x, p.y);
		if (pageIndex < 0) {
			return;
		}
		PageComponent panel = viewer.getPagePanel(pageIndex + 1);
		Point onPage = SwingUtilities.convertPoint(pageView, r.getLocation(), panel);
		double scale = panel.getScale();
		deactivate();
		place(pageIndex, new Rectangle2D.Double(onPage.x / scale, onPage.y / scale, r.width / scale, r.height / scale));
	}

	@Override
	public void paint(Graphics2D g) {
		if (rect != null) {
			g.setColor(border);
			g.draw(rect);
		}
	}

	/**
	 * @param pageIndex the page the area is on
	 * @param area the area in the page's points, measured down from its top left
	 */
	protected abstract void place(int pageIndex, Rectangle2D area);
}
