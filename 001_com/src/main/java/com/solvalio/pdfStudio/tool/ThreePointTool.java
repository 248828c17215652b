/*
 * Lets the user click three points on one page and stores them, in click order, as the points of
 * one annotation in a shared list. Call start first: it sets the crosshair cursor, the overlay,
 * the list and the index, then activates the tool. Each left press adds a small handle overlay at
 * the clicked spot. The third press writes the points and sets pointsComplete, and the next
 * release disposes the overlay. finish and cancel also dispose the overlay. clearHandles removes
 * the handles and releases the page.
 */
package com.solvalio.pdfStudio.tool;

import com.solvalio.draw.graphics.PointShape;
import com.solvalio.notes.NotesViewer;
import com.solvalio.notes.tool.AnnotationTool;
import com.solvalio.notes.toolbar.AnnotationBar;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.ui.PagePanel;
import com.solvalio.pdf.ui.PageView;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

/**
 * Tool that lets the user pick three points on a page for an annotation.
 */
public class ThreePointTool extends AnnotationTool {
	/**
	 * Set only by start; finish, cancel and a completing release dereference it, so start must run
	 * before any of them.
	 */
	private ThreePointOverlay overlay = null;

	private Vector<PointShape> annotations;
	private int annotationIndex;

	private boolean pointsComplete = false;
	private PointHandle[] handles;

	public ThreePointTool(AnnotationBar annotationBar, boolean hqrendering) {
		super(annotationBar, hqrendering, false);
		handles = new PointHandle[3];
	}

	/**
	 * Starts picking points for the annotation at the given index.
	 */
	public void start(ThreePointOverlay anOverlay, NotesViewer parent, PageView pv, Vector<PointShape> annotations, int annotationIndex) {
		// Cursor size is the display-scaled 20 rounded to a multiple of 5, with the hotspot at
		// 9/20 of it; size 20 gives hotspot (9,9) and size 40 gives (18,18).
		int icon_size = CursorIcons.roundToMultiple(CursorIcons.scaleForDisplay(20, parent), 5);
		pv.setCursor(CursorIcons.createResourceCursor("Crosshair", icon_size, new Point((int) ((9 * icon_size) / 20.0), (int) ((9 * icon_size) / 20.0))));
		overlay = anOverlay;
		this.annotations = annotations;
		this.annotationIndex = annotationIndex;

		super.activate(parent, pv);
	}

	@Override
	public void finish() {
		super.finish();

		overlay.dispose();
	}

	@Override
	public void cancel(boolean escapePressed) {
		super.cancel(escapePressed);

		overlay.dispose();
	}

	@Override
	public void paintTool(Graphics2D g2d) {
		if (suspended) {
			return;
		}

		paintGuides(g2d);
	}

	@Override
	public void toolMouseMoved(MouseEvent mue) {
		// Skip tracking while Alt is held
		if (!mue.isAltDown()) {
			trackMouse(mue);
		}
	}

	@Override
	public void mousePressed(MouseEvent mue) {
		if (mue.getButton() == MouseEvent.BUTTON1) {
			// The page is fixed by the first press and kept until clearHandles, so later points
			// are mapped through that page even if the click lands elsewhere.
			if (activePage == null) {
				activePage = pageAt(mue.getX(), mue.getY());
			}

			Point2D.Double pt = new Point2D.Double(mue.getPoint().x, mue.getPoint().y);
			// A snap point, when present, replaces the raw mouse position for both the handle and
			// the stored point.
			if (snapPoint != null) pt.setLocation(snapPoint.x, snapPoint.y);

			Point2D p = devicePoint(activePage.getPage(), activePage, pt.x, pt.y);

			// A 10 by 10 square centred on the transformed point.
			Rectangle2D.Double r = new Rectangle2D.Double(p.getX() - 5, p.getY() - 5, 10, 10);

			// Slots fill in order 0, 1, 2, and each new handle takes the annotation's colour.
			if (handles[0] == null) {
				handles[0] = new PointHandle(r, annotations.get(annotationIndex).getColor());
				handles[0].setPagePoint(userPoint(activePage, pt.x, pt.y));
				activePage.addOverlay(handles[0], 0);
			} else if (handles[1] == null) {
				handles[1] = new PointHandle(r, annotations.get(annotationIndex).getColor());
				handles[1].setPagePoint(userPoint(activePage, pt.x, pt.y));
				activePage.addOverlay(handles[1], 0);
			} else {
				handles[2] = new PointHandle(r, annotations.get(annotationIndex).getColor());
				handles[2].setPagePoint(userPoint(activePage, pt.x, pt.y));
				activePage.addOverlay(handles[2], 0);

				this.annotations.get(annotationIndex).setPoints(new Point2D[] { handles[0].getPagePoint(), handles[1].getPagePoint(), handles[2].getPagePoint() });
				pointsComplete = true;
			}
		}
	}

	/**
	 * Removes the panel's origin offset, then maps the result through the panel's page transform.
	 */
	private Point2D devicePoint(IPDFPage page, PagePanel pv, double x, double y) {
		Point2D s = new Point2D.Double(x, y);

		// offset the drawing rect
		s.setLocation(s.getX() - pv.getX(), s.getY() - pv.getY());

		s = pv.getPageTransform().transform(s, null);

		return s;
	}

	/**
	 * Removes the panel's origin offset, then divides by the panel scale. For example, at scale 2
	 * with the panel at (100,50), a click at (300,250) becomes (200,200) and then (100,100). At
	 * scale 0 the inverse fails, the trace is printed and the offset-only point is returned.
	 */
	private Point2D userPoint(PagePanel pv, double x, double y) {
		Point2D s = new Point2D.Double(x, y);

		// offset the drawing rect
		s.setLocation(s.getX() - pv.getX(), s.getY() - pv.getY());

		try {
			AffineTransform scaleXform = AffineTransform.getScaleInstance(pv.getScale(), pv.getScale());
			s = scaleXform.createInverse().transform(s, null);
		} catch (NoninvertibleTransformException e) {
			e.printStackTrace();
		}

		return s;
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		// Releases before the third point leave the overlay open.
		if (pointsComplete) {
			overlay.dispose();
		}

	}

	@Override
	public void toolMouseDragged(MouseEvent mue) {
		//No implementaion is needed here
	}

	@Override
	public void mouseClicked(MouseEvent mue) {
		//No implementaion is needed here
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		//No implementaion is needed here
	}

	@Override
	public void mouseExited(MouseEvent e) {
		//No implementaion is needed here
	}

	@Override
	protected boolean isSticky() {
		return false;
	}

	@Override
	protected AnnotationTool createTool(AnnotationBar annotationBar) {
		return null;
	}

	@Override
	protected void preparePage(PagePanel pageView) {
		//No implementation is needed here
	}

	/**
	 * Clearing activePage lets the next press choose its page again.
	 */
	public void clearHandles() {
		if (activePage != null) {
			if (handles[0] != null) {
				activePage.remove(handles[0]);
				handles[0] = null;
			}
			if (handles[1] != null) {
				activePage.remove(handles[1]);
				handles[1] = null;
			}
			if (handles[2] != null) {
				activePage.remove(handles[2]);
				handles[2] = null;
			}

			activePage.repaint();
			activeItem = null;
			activePage = null;
		}

	}

	@Override
	public void updateCursor() {
		// Same size and hotspot rule as start, using the base tool's viewer and pageView.
		int icon_size = CursorIcons.roundToMultiple(CursorIcons.scaleForDisplay(20, viewer), 5);
		pageView.setCursor(CursorIcons.createResourceCursor("Crosshair", icon_size, new Point((int) ((9 * icon_size) / 20.0), (int) ((9 * icon_size) / 20.0))));
	}
}
