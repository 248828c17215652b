package com.solvalio.notes.tools;

import com.solvalio.notes.AnnotationSelection;
import com.solvalio.notes.components.NotesAnnotationComponent;
import com.solvalio.pdf.ui.AnnotationTool;
import com.solvalio.pdf.ui.PageComponent;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * The object select marquee: a drag from a press on the pages draws a rectangle over them, and on
 * release the annotations it touches become the viewer's selection.
 */
public class MarqueeTool extends MouseAdapter implements AnnotationTool {

	private static final Color fill = new Color(116, 165, 215, 60);
	private static final Color border = new Color(116, 165, 215);

	private Viewer viewer;
	private PageView pageView;
	private Component source;
	private Point start;
	private Rectangle rect;

	public MarqueeTool(Viewer viewer, PageView pageView) {
		this.viewer = viewer;
		this.pageView = pageView;
	}

	/**
	 * Starts a marquee at a press on the pages; the drag and release come from the pressed
	 * component.
	 */
	public void begin(MouseEvent me) {
		cancel();
		source = me.getComponent();
		start = SwingUtilities.convertPoint(source, me.getPoint(), pageView);
		rect = new Rectangle(start);
		source.addMouseListener(this);
		source.addMouseMotionListener(this);
		pageView.setTool(this);
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if (start == null) {
			return;
		}
		Point p = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), pageView);
		rect = new Rectangle(Math.min(start.x, p.x), Math.min(start.y, p.y), Math.abs(p.x - start.x), Math.abs(p.y - start.y));
		pageView.repaint();
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (start == null) {
			return;
		}
		Rectangle r = rect;
		cancel();
		if (r != null && r.width > 1 && r.height > 1) {
			select(r);
		}
	}

	/**
	 * Selects the annotation components of the pages that the rectangle, in the page view's pixels,
	 * touches.
	 */
	private void select(Rectangle r) {
		Vector<Object> hits = new Vector<Object>();
		for (int i = 1; i <= viewer.getPageCount(); i++) {
			PageComponent page = viewer.getPagePanel(i);
			if (page == null) {
				continue;
			}
			for (Component c : page.getComponents()) {
				if (c instanceof NotesAnnotationComponent && c.isVisible()
						&& SwingUtilities.convertRectangle(page, c.getBounds(), pageView).intersects(r)) {
					hits.add(c);
				}
			}
		}
		if (viewer.getSelection() instanceof AnnotationSelection) {
			((AnnotationSelection) viewer.getSelection()).selectAll(hits.toArray());
		}
	}

	@Override
	public void paint(Graphics2D g) {
		if (rect != null) {
			g.setColor(fill);
			g.fill(rect);
			g.setColor(border);
			g.draw(rect);
		}
	}

	@Override
	public void activate(Viewer viewer, PageView pageView) {
		this.viewer = viewer;
		this.pageView = pageView;
	}

	/**
	 * Ends the marquee without selecting.
	 */
	@Override
	public void cancel() {
		if (source != null) {
			source.removeMouseListener(this);
			source.removeMouseMotionListener(this);
			source = null;
		}
		start = null;
		rect = null;
		if (pageView.getActiveTool() == this) {
			pageView.setTool(null);
		}
	}

	@Override
	public void deactivate() {
		cancel();
	}

	@Override
	public boolean isEditing() {
		return false;
	}

	@Override
	public boolean handlesPoint(int x, int y) {
		return start != null;
	}
}
