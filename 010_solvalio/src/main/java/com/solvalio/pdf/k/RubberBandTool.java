package com.solvalio.pdf.k;

import com.solvalio.logging.Logger;
import com.solvalio.notes.NotesViewer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.ui.PageViewTool;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 * A tool that spans a rectangle over the pages of a viewer from a press to a release, drawn while
 * it is dragged, and hands it to {@link #b(IPDFPage, JComponent, Rectangle2D, boolean)}. Its points
 * are those of the viewer's glass pane, which lies over the panel that holds the page views.
 */
public abstract class mb extends PageViewTool {

	/** The viewer the tool works on. */
	protected NotesViewer k;
	/** The glass pane the tool gets its events from and paints on. */
	protected PageView o;
	/** The index of the page pressed, -1 for none. */
	protected int ns = -1;
	/** The mouse point. */
	protected Point os = new Point();
	/** True when a drag scrolls the pages to the mouse. */
	protected boolean ps = true;
	/** The point pressed, null while the mouse is up. */
	protected Point rs;

	private static final Color border = new Color(116, 165, 215);

	/**
	 * Called on release with the rectangle spanned (zero sized for a click), in the points of the
	 * page view's parent.
	 */
	protected abstract Rectangle b(IPDFPage paPage, JComponent paParent, Rectangle2D paRect, boolean paCtrlDown) throws PDFException;

	/**
	 * The name of the tool's action.
	 */
	protected abstract String hn();

	@Override
	public void activate(Viewer viewer, PageView pageView) {
		b(viewer, pageView);
	}

	public void b(Viewer paBean, PageView paCanvas) {
		super.activate(paBean, paCanvas);
		k = (NotesViewer) paBean;
		o = paCanvas;
	}

	/**
	 * Forgets the press.
	 */
	public void q() {
		rs = null;
		ns = -1;
		if (o != null) {
			o.repaint();
		}
	}

	@Override
	public void deactivate() {
		q();
		super.deactivate();
	}

	@Override
	public void mousePressed(MouseEvent evt) {
		p(evt);
	}

	/**
	 * Starts the rectangle at the point pressed, on the page under it.
	 */
	protected void p(MouseEvent paEvent) {
		// the viewer takes the keys, as a press on its pages gives it them, and hands them here
		k.requestFocusInWindow();
		os = paEvent.getPoint();
		ns = k.pageIndexAt(paEvent.getX(), paEvent.getY());
		rs = ns == -1 ? null : paEvent.getPoint();
	}

	/**
	 * Hands the point to the selection as a click.
	 */
	protected void o(MouseEvent paEvent) {
		select(k.pageIndexAt(paEvent.getX(), paEvent.getY()), new Rectangle(paEvent.getPoint()), paEvent);
	}

	@Override
	public void mouseReleased(MouseEvent evt) {
		if (rs == null) {
			return;
		}
		Rectangle r = new Rectangle(rs);
		r.add(evt.getPoint());
		rs = null;
		o.repaint();
		select(ns, r, evt);
	}

	private void select(int pageIndex, Rectangle r, MouseEvent evt) {
		if (pageIndex == -1) {
			return;
		}
		try {
			JComponent view = k.getPageView(pageIndex + 1);
			b(k.getDocument().getIPage(pageIndex), view, SwingUtilities.convertRectangle(o, r, view.getParent()), (evt.getModifiersEx() & MouseEvent.CTRL_DOWN_MASK) != 0);
		} catch (PDFException e) {
			Logger.log(e);
		}
	}

	@Override
	public void mouseDragged(MouseEvent evt) {
		b(evt);
	}

	public void b(MouseEvent evt) {
		if (rs != null) {
			os = evt.getPoint();
			if (ps) {
				o.scrollRectToVisible(new Rectangle(os.x, os.y, 1, 1));
			}
			o.repaint();
		}
	}

	@Override
	public void mouseMoved(MouseEvent evt) {
		c(evt);
	}

	public void c(MouseEvent evt) {
	}

	@Override
	public void keyPressed(KeyEvent e) {
		c(e);
	}

	public void c(KeyEvent e) {
		super.keyPressed(e);
	}

	@Override
	public void keyReleased(KeyEvent e) {
		b(e);
	}

	public void b(KeyEvent e) {
	}

	@Override
	public void paint(Graphics2D g) {
		b(g);
	}

	public void b(Graphics2D paG2d) {
		if (rs != null) {
			Rectangle r = new Rectangle(rs);
			r.add(os);
			paG2d.setColor(border);
			paG2d.draw(r);
		}
	}

	@Override
	public boolean handlesPoint(int x, int y) {
		return b(x, y);
	}

	public boolean b(int paX, int paY) {
		return true;
	}

	@Override
	public boolean isSelectable() {
		return p();
	}

	/**
	 * True when the page objects stay selectable while the tool is active.
	 */
	public boolean p() {
		return true;
	}

	/**
	 * The component of the pages at a point.
	 */
	protected Component c(int paX, int paY) {
		JRootPane root = (JRootPane) o.getParent();
		return SwingUtilities.getDeepestComponentAt(root.getContentPane(), paX, paY);
	}

	/**
	 * A point of the page view's parent in the page's space as its annotations have it: measured
	 * down from the top of the media box.
	 */
	protected Point2D b(IPDFPage paPage, JComponent paView, Point paPoint) {
		try {
			return toView(paPage, paView).inverseTransform(new Point2D.Double(paPoint.x - paView.getX(), paPoint.y - paView.getY()), null);
		} catch (NoninvertibleTransformException e) {
			return null;
		}
	}

	/**
	 * A rectangle of the page view's parent in the page's display space: measured down from the
	 * top left of the display box.
	 */
	protected Rectangle2D b(IPDFPage paPage, JComponent paView, Rectangle2D paRect) {
		try {
			Rectangle2D r = toView(paPage, paView).createInverse().createTransformedShape(
					new Rectangle2D.Double(paRect.getX() - paView.getX(), paRect.getY() - paView.getY(), paRect.getWidth(), paRect.getHeight())).getBounds2D();
			r.setRect(r.getX() - paPage.getDisplayX(), r.getY() - paPage.getDisplayY(), r.getWidth(), r.getHeight());
			return r;
		} catch (NoninvertibleTransformException e) {
			return null;
		}
	}

	/**
	 * From the page's space down from the top of the media box to the view's points.
	 */
	private AffineTransform toView(IPDFPage paPage, JComponent paView) {
		AffineTransform t = ((PageView) paView).getPageTransform();
		t.concatenate(new AffineTransform(1, 0, 0, -1, 0, paPage.getMediaBox().getHeight() + paPage.getMediaBox().getY()));
		return t;
	}
}
