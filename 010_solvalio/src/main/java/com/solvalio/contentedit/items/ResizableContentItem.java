package com.solvalio.contentedit.items;

import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.view.PageViewComponent;
import com.solvalio.pdfProcess.content.objects.PageObject;
import com.solvalio.pdfViewer.PDFViewerBean;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * A selected object with a handle at each corner and side: dragging a handle resizes the object.
 */
public class ResizableContentItem extends ContentItem {

	private static final long serialVersionUID = 1L;

	private static final int HANDLE = 6;

	private Rectangle pressBounds;

	public ResizableContentItem(PageObject object, PageViewComponent pageView) {
		super(object, pageView);
	}

	/**
	 * The cursor of the handle at a point of the item: a resize cursor on a handle, the move
	 * cursor elsewhere.
	 */
	public int getHandleCursor(int x, int y) {
		int w = getWidth();
		int h = getHeight();
		boolean left = x < HANDLE;
		boolean right = x >= w - HANDLE;
		boolean top = y < HANDLE;
		boolean bottom = y >= h - HANDLE;
		boolean midX = Math.abs(x - w / 2) <= HANDLE / 2;
		boolean midY = Math.abs(y - h / 2) <= HANDLE / 2;
		if (top && left) {
			return Cursor.NW_RESIZE_CURSOR;
		} else if (top && right) {
			return Cursor.NE_RESIZE_CURSOR;
		} else if (bottom && left) {
			return Cursor.SW_RESIZE_CURSOR;
		} else if (bottom && right) {
			return Cursor.SE_RESIZE_CURSOR;
		} else if (top && midX) {
			return Cursor.N_RESIZE_CURSOR;
		} else if (bottom && midX) {
			return Cursor.S_RESIZE_CURSOR;
		} else if (left && midY) {
			return Cursor.W_RESIZE_CURSOR;
		} else if (right && midY) {
			return Cursor.E_RESIZE_CURSOR;
		}
		return Cursor.MOVE_CURSOR;
	}

	/**
	 * Shows the item resized by the handle of the cursor type dragged dx, dy from where it was
	 * pressed; with keepRatio its sides keep their ratio.
	 */
	public void previewResize(int mode, int dx, int dy, boolean keepRatio) {
		if (pressBounds == null) {
			pressBounds = getBounds();
		}
		Rectangle r = new Rectangle(pressBounds);
		boolean west = mode == Cursor.NW_RESIZE_CURSOR || mode == Cursor.W_RESIZE_CURSOR || mode == Cursor.SW_RESIZE_CURSOR;
		boolean north = mode == Cursor.NW_RESIZE_CURSOR || mode == Cursor.N_RESIZE_CURSOR || mode == Cursor.NE_RESIZE_CURSOR;
		if (west) {
			r.x += dx;
			r.width -= dx;
		} else if (mode == Cursor.NE_RESIZE_CURSOR || mode == Cursor.E_RESIZE_CURSOR || mode == Cursor.SE_RESIZE_CURSOR) {
			r.width += dx;
		}
		if (north) {
			r.y += dy;
			r.height -= dy;
		} else if (mode == Cursor.SW_RESIZE_CURSOR || mode == Cursor.S_RESIZE_CURSOR || mode == Cursor.SE_RESIZE_CURSOR) {
			r.height += dy;
		}
		if (keepRatio && pressBounds.width > 0 && pressBounds.height > 0) {
			double s = Math.max((double) r.width / pressBounds.width, (double) r.height / pressBounds.height);
			r.width = (int) Math.round(pressBounds.width * s);
			r.height = (int) Math.round(pressBounds.height * s);
			if (west) {
				r.x = pressBounds.x + pressBounds.width - r.width;
			}
			if (north) {
				r.y = pressBounds.y + pressBounds.height - r.height;
			}
		}
		r.width = Math.max(r.width, HANDLE * 2);
		r.height = Math.max(r.height, HANDLE * 2);
		setBounds(r);
		getParent().repaint();
	}

	/**
	 * Scales the object by sx, sy (along the page's width and height) about the side or corner
	 * opposite the handle of the cursor type, writing the page's content; the edits that take it
	 * back go to undos.
	 */
	@SuppressWarnings("rawtypes")
	public void applyResize(int mode, double sx, double sy, List undos, double rotation) {
		pressBounds = null;
		Rectangle2D b = object.getBounds();
		// the handle's opposite in the page's space: the view's left is the page's left, its top
		// the page's top (at a rotation of 0)
		boolean fromRight = mode == Cursor.NW_RESIZE_CURSOR || mode == Cursor.W_RESIZE_CURSOR || mode == Cursor.SW_RESIZE_CURSOR;
		boolean fromBottom = mode == Cursor.NW_RESIZE_CURSOR || mode == Cursor.N_RESIZE_CURSOR || mode == Cursor.NE_RESIZE_CURSOR;
		double ax = fromRight ? b.getMaxX() : b.getX();
		double ay = fromBottom ? b.getY() : b.getMaxY();
		if (rotation == 180) {
			ax = fromRight ? b.getX() : b.getMaxX();
			ay = fromBottom ? b.getMaxY() : b.getY();
		}
		AffineTransform t = AffineTransform.getTranslateInstance(ax, ay);
		t.scale(sx, sy);
		t.translate(-ax, -ay);
		try {
			object.transform(t, undos);
		} catch (PDFException e) {
			Logger.log(e);
		}
	}

	/**
	 * Places the item again over the object after its content was written.
	 */
	public void recreate(PDFViewerBean viewer) {
		updateBounds();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		int w = getWidth();
		int h = getHeight();
		int[] xs = { 0, (w - HANDLE) / 2, w - HANDLE };
		int[] ys = { 0, (h - HANDLE) / 2, h - HANDLE };
		for (int x : xs) {
			for (int y : ys) {
				if (x != xs[1] || y != ys[1]) {
					g.setColor(java.awt.Color.white);
					g.fillRect(x, y, HANDLE - 1, HANDLE - 1);
					g.setColor(frameColor);
					g.drawRect(x, y, HANDLE - 1, HANDLE - 1);
				}
			}
		}
	}
}
