package com.solvalio.pdf.view;

import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.k.RubberBandTool;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdfViewer.PDFViewerBean;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * A tool that selects on the pages of a viewer bean with a rubber band: a press starts it
 * (startSelection), a drag spans it, and finishSelection hands the rectangle, in the points of the
 * page view's parent, to selectArea. Keys with a modifier and the arrow keys go to
 * handleShortcutKey, the others to handleKey.
 */
public abstract class SelectionToolBase extends RubberBandTool {

	/** The viewer the tool selects on. */
	protected PDFViewerBean viewerBean;
	/** The glass pane the tool gets its events from and paints on. */
	protected PageView viewComponent;

	private Rectangle selectionRect;

	private static final Color selectionColor = new Color(116, 165, 215);

	/**
	 * Sets the tool on the viewer's glass pane.
	 */
	public void attach(PDFViewerBean viewer, ToolOwner owner) {
		viewerBean = viewer;
		viewComponent = (PageView) owner;
		super.install(viewer, viewComponent);
	}

	/**
	 * Selects the content of the page within the rectangle, in the points of the page view's
	 * parent.
	 * 
	 * @return a rectangle to show as the selection, in the glass pane's points, or null
	 */
	protected abstract Rectangle selectArea(IPDFPage page, JComponent cb, Rectangle2D selectionRect, boolean shiftDown) throws PDFException;

	/**
	 * The name of the tool's action, for the titles of its messages.
	 */
	protected abstract String getActionName();

	@Override
	protected Rectangle selectRectangle(IPDFPage paPage, JComponent paParent, Rectangle2D paRect, boolean paCtrlDown) throws PDFException {
		return selectArea(paPage, paParent, paRect, paCtrlDown);
	}

	@Override
	protected String getToolActionName() {
		return getActionName();
	}

	/**
	 * Starts the rubber band at the point pressed.
	 */
	protected void startSelection(MouseEvent e) {
		handleMousePress(e);
	}

	/**
	 * Ends the rubber band at the point released (a click where there was none) and selects what
	 * it spans on the page it started on.
	 */
	protected void finishSelection(MouseEvent e) {
		Rectangle r = new Rectangle(pressPoint != null ? pressPoint : e.getPoint());
		r.add(e.getPoint());
		int pageIndex = pressPoint != null ? pressedPageIndex : viewerBean.getPageByLocation(e.getX(), e.getY());
		reset();
		if (pageIndex == -1) {
			return;
		}
		JComponent cb = viewerBean.getPageView(pageIndex + 1);
		try {
			setSelectionRect(selectArea(viewerBean.getDocument().getIPage(pageIndex), cb,
					SwingUtilities.convertRectangle(viewComponent, r, cb.getParent()), e.isShiftDown()));
		} catch (PDFException ex) {
			Logger.log(ex);
		}
	}

	/**
	 * Shows a rectangle of the glass pane as the selection; null for none.
	 */
	protected void setSelectionRect(Rectangle r) {
		selectionRect = r;
		viewComponent.repaint();
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		handleMouseMove(e);
	}

	/**
	 * Shows the crosshair over the pages.
	 */
	public void handleMouseMove(MouseEvent e) {
		int type = viewComponent.hitTest(e.getX(), e.getY()) ? Cursor.CROSSHAIR_CURSOR : Cursor.DEFAULT_CURSOR;
		if (viewComponent.getCursor().getType() != type) {
			viewComponent.setCursor(Cursor.getPredefinedCursor(type));
		}
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		handleMouseDrag(e);
	}

	/**
	 * Spans the rubber band to the mouse.
	 */
	public void handleMouseDrag(MouseEvent e) {
		super.handleMouseDrag(e);
	}

	public void mouseEntered(MouseEvent e) {
		handleMouseMove(e);
	}

	public void mouseExited(MouseEvent e) {
		viewComponent.setCursor(Cursor.getDefaultCursor());
	}

	@Override
	public void keyPressed(KeyEvent e) {
		int key = e.getKeyCode();
		if (e.getModifiersEx() != 0 || key == KeyEvent.VK_UP || key == KeyEvent.VK_DOWN || key == KeyEvent.VK_LEFT || key == KeyEvent.VK_RIGHT) {
			handleShortcutKey(e);
		} else {
			handleKey(e);
		}
	}

	/**
	 * A key with a modifier or an arrow key; by default as any other key.
	 */
	public void handleShortcutKey(KeyEvent e) {
		handleKey(e);
	}

	/**
	 * The context menu key opens the context menu at the mouse; Escape ends the tool.
	 */
	public void handleKey(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_CONTEXT_MENU) {
			showContextMenu(new MouseEvent(viewComponent, MouseEvent.MOUSE_RELEASED, e.getWhen(), 0, mousePosition.x, mousePosition.y, 1, true));
			e.consume();
		} else {
			super.handleKeyPress(e);
		}
	}

	/**
	 * Opens the viewer's page context menu at the mouse event's point.
	 */
	protected void showContextMenu(MouseEvent e) {
		viewerBean.getPageContextMenu().show(viewComponent, e.getX(), e.getY());
	}

	/**
	 * The component of the pages at a point of the glass pane.
	 */
	protected Component itemAt(int x, int y) {
		return componentAt(x, y);
	}

	@Override
	public boolean acceptsPoint(int paX, int paY) {
		return containsPoint(paX, paY);
	}

	/**
	 * True when the point of the glass pane is the tool's: over a page.
	 */
	public boolean containsPoint(int x, int y) {
		return viewComponent.hitTest(x, y);
	}

	@Override
	public void paintTool(Graphics2D paG2d) {
		// a press on the selection moves it and spans no rubber band
		if (pressPoint != null && !pressPoint.equals(mousePosition)) {
			super.paintTool(paG2d);
		}
		if (selectionRect != null) {
			paG2d.setColor(selectionColor);
			paG2d.draw(selectionRect);
		}
	}
}
