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
 * it is dragged, and hands it to {@link #selectRectangle(IPDFPage, JComponent, Rectangle2D, boolean)}. Its points
 * are those of the viewer's glass pane, which lies over the panel that holds the page views.
 */
public abstract class RubberBandTool extends PageViewTool {

	/** The viewer the tool works on. */
	protected NotesViewer notesViewer;
	/** The glass pane the tool gets its events from and paints on. */
	protected PageView glassPane;
	/** The index of the page pressed, -1 for none. */
	protected int pressedPageIndex = -1;
	/** The mouse point. */
	protected Point mousePosition = new Point();
	/** True when a drag scrolls the pages to the mouse. */
	protected boolean scrollOnDrag = true;
	/** The point pressed, null while the mouse is up. */
	protected Point pressPoint;

	private static final Color border = new Color(116, 165, 215);

	/**
	 * Called on release with the rectangle spanned (zero sized for a click), in the points of the
	 * page view's parent.
	 */
	protected abstract Rectangle selectRectangle(IPDFPage paPage, JComponent paParent, Rectangle2D paRect, boolean paCtrlDown) throws PDFException;

	/**
	 * The name of the tool's action.
	 */
	protected abstract String getToolActionName();

	@Override
	public void activate(Viewer viewer, PageView pageView) {
		install(viewer, pageView);
	}

	public void install(Viewer paBean, PageView paCanvas) {
		super.activate(paBean, paCanvas);
		notesViewer = (NotesViewer) paBean;
		glassPane = paCanvas;
	}

	/**
	 * Forgets the press.
	 */
	public void reset() {
		pressPoint = null;
		pressedPageIndex = -1;
		if (glassPane != null) {
			glassPane.repaint();
		}
	}

	@Override
	public void deactivate() {
		reset();
		super.deactivate();
	}

	@Override
	public void mousePressed(MouseEvent evt) {
		handleMousePress(evt);
	}

	/**
	 * Starts the rectangle at the point pressed, on the page under it.
	 */
	protected void handleMousePress(MouseEvent paEvent) {
		// the viewer takes the keys, as a press on its pages gives it them, and hands them here
		notesViewer.requestFocusInWindow();
		mousePosition = paEvent.getPoint();
		pressedPageIndex = notesViewer.pageIndexAt(paEvent.getX(), paEvent.getY());
		pressPoint = pressedPageIndex == -1 ? null : paEvent.getPoint();
	}

	/**
	 * Hands the point to the selection as a click.
	 */
	protected void selectAtPoint(MouseEvent paEvent) {
		select(notesViewer.pageIndexAt(paEvent.getX(), paEvent.getY()), new Rectangle(paEvent.getPoint()), paEvent);
	}

	@Override
	public void mouseReleased(MouseEvent evt) {
		if (pressPoint == null) {
			return;
		}
		Rectangle r = new Rectangle(pressPoint);
		r.add(evt.getPoint());
		pressPoint = null;
		glassPane.repaint();
		select(pressedPageIndex, r, evt);
	}

	private void select(int pageIndex, Rectangle r, MouseEvent evt) {
		if (pageIndex == -1) {
			return;
		}
		try {
			JComponent view = notesViewer.getPageView(pageIndex + 1);
			selectRectangle(notesViewer.getDocument().getIPage(pageIndex), view, SwingUtilities.convertRectangle(glassPane, r, view.getParent()), (evt.getModifiersEx() & MouseEvent.CTRL_DOWN_MASK) != 0);
		} catch (PDFException e) {
			Logger.log(e);
		}
	}

	@Override
	public void mouseDragged(MouseEvent evt) {
		handleMouseDrag(evt);
	}

	public void handleMouseDrag(MouseEvent evt) {
		if (pressPoint != null) {
			mousePosition = evt.getPoint();
			if (scrollOnDrag) {
				glassPane.scrollRectToVisible(new Rectangle(mousePosition.x, mousePosition.y, 1, 1));
			}
			glassPane.repaint();
		}
	}

	@Override
	public void mouseMoved(MouseEvent evt) {
		handleMouseMove(evt);
	}

	public void handleMouseMove(MouseEvent evt) {
	}

	@Override
	public void keyPressed(KeyEvent e) {
		handleKeyPress(e);
	}

	public void handleKeyPress(KeyEvent e) {
		super.keyPressed(e);
	}

	@Override
	public void keyReleased(KeyEvent e) {
		handleKeyRelease(e);
	}

	public void handleKeyRelease(KeyEvent e) {
	}

	@Override
	public void paint(Graphics2D g) {
		paintTool(g);
	}

	public void paintTool(Graphics2D paG2d) {
		if (pressPoint != null) {
			Rectangle r = new Rectangle(pressPoint);
			r.add(mousePosition);
			paG2d.setColor(border);
			paG2d.draw(r);
		}
	}

	@Override
	public boolean handlesPoint(int x, int y) {
		return acceptsPoint(x, y);
	}

	public boolean acceptsPoint(int paX, int paY) {
		return true;
	}

	@Override
	public boolean isSelectable() {
		return keepsObjectsSelectable();
	}

	/**
	 * True when the page objects stay selectable while the tool is active.
	 */
	public boolean keepsObjectsSelectable() {
		return true;
	}

	/**
	 * The component of the pages at a point.
	 */
	protected Component componentAt(int paX, int paY) {
		JRootPane root = (JRootPane) glassPane.getParent();
		return SwingUtilities.getDeepestComponentAt(root.getContentPane(), paX, paY);
	}

	/**
	 * A point of the page view's parent in the page's space as its annotations have it: measured
	 * down from the top of the media box.
	 */
	protected Point2D toPagePoint(IPDFPage paPage, JComponent paView, Point paPoint) {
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
	protected Rectangle2D toPageRect(IPDFPage paPage, JComponent paView, Rectangle2D paRect) {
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
