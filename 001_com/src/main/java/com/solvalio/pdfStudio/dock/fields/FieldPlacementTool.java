package com.solvalio.pdfStudio.dock.fields;

import com.solvalio.notes.tools.PlacementTool;
import com.solvalio.pdf.ui.PageComponent;
import com.solvalio.pdf.ui.PageView;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Places a new form field: the field's component follows the pointer until it is dropped on a
 * page.
 */
public class FieldPlacementTool extends PlacementTool {

	/**
	 * Adds the field where it is dropped: on the page of that index, in that rectangle of the page,
	 * in points (from the page's lower left corner).
	 */
	public interface Drop {
		void place(int pageIndex, Rectangle2D bounds);
	}

	private Drop drop;

	public FieldPlacementTool(JComponent component, boolean addToView) {
		super(component, addToView);
	}

	/**
	 * A drag on a page gives the field that rectangle, a click puts its upper left corner there
	 * in the size of the component at 100% (the component is drawn at the page's scale).
	 */
	public FieldPlacementTool(JComponent component, Drop drop) {
		this(component, false);
		this.drop = drop;
	}

	@Override
	protected boolean place(Point from, Point to) {
		if (drop == null) {
			return super.place(from, to);
		}
		Point p = SwingUtilities.convertPoint(pageView, from, viewer.getRootPane());
		int pageIndex = viewer.pageIndexAt(p.x, p.y);
		if (pageIndex < 0) {
			return false;
		}
		PageComponent panel = viewer.getPagePanel(pageIndex + 1);
		Point2D a = toPage(panel, SwingUtilities.convertPoint(pageView, from, panel));
		Point2D b = to != null ? toPage(panel, SwingUtilities.convertPoint(pageView, to, panel))
				: new Point2D.Double(a.getX() + getAnnotationComponent().getWidth() / panel.getScale(), a.getY() + getAnnotationComponent().getHeight() / panel.getScale());
		// toPage counts down from the top of the page's media box
		double top = ((PageView) panel).getPage().getMediaBox().getMaxY();
		drop.place(pageIndex, new Rectangle2D.Double(Math.min(a.getX(), b.getX()), top - Math.max(a.getY(), b.getY()),
				Math.abs(b.getX() - a.getX()), Math.abs(b.getY() - a.getY())));
		viewer.deselectTools();
		deactivate();
		return true;
	}

	/**
	 * True while the tool is the page view's tool, that is while the field is not dropped yet.
	 */
	public boolean isPlacing() {
		return pageView != null && pageView.getActiveTool() == this;
	}
}
