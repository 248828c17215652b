package com.solvalio.pdf.ui;

import com.solvalio.text.tools.TextSelectTool;
import com.solvalio.document.PdfDocument;
import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.TextPosition;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Selects text on a page: a drag over a page selects the words the dragged rectangle touches,
 * Ctrl+C copies them, Escape ends the tool.
 */
public class TextTool extends PageViewTool implements TextSelectTool {

	private Point start;
	protected int pageIndex = -1;
	protected final List<TextPosition> selected = new ArrayList<TextPosition>();
	private final List<Shape> selectedShapes = new ArrayList<Shape>();

	public TextTool(Viewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public void activate(Viewer viewer, PageView pageView) {
		viewer.getSelectionHandler().clearSelection();
		attach(viewer, pageView, Cursor.TEXT_CURSOR);
	}

	@Override
	public void deactivate() {
		clearSelection();
		super.deactivate();
	}

	@Override
	public boolean handlesPoint(int x, int y) {
		return pageView.containsPagePoint(x, y);
	}

	/**
	 * The selected words, one space between two.
	 */
	public String getSelectedText() {
		StringBuilder sb = new StringBuilder();
		for (TextPosition word : selected) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(word.getText());
		}
		return sb.toString();
	}

	public void clearSelection() {
		selected.clear();
		selectedShapes.clear();
		if (pageView != null) {
			pageView.repaint();
		}
	}

	/**
	 * Selects every word of the page shown.
	 */
	@Override
	public void selectAll() {
		pageIndex = viewer.getCurrentPage() - 1;
		select(new Rectangle(-Integer.MAX_VALUE / 2, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE, Integer.MAX_VALUE));
	}

	@Override
	public void deselectAll() {
		clearSelection();
	}

	@Override
	public void mousePressed(MouseEvent e) {
		clearSelection();
		// the viewer takes the keys, as a press on its pages gives it them, and hands Ctrl+C here
		viewer.requestFocusInWindow();
		Point p = SwingUtilities.convertPoint(pageView, e.getPoint(), viewer.getRootPane());
		pageIndex = viewer.pageIndexAt(p.x, p.y);
		start = pageIndex < 0 ? null : e.getPoint();
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if (start != null) {
			// One pixel high at least: a drag along a line of text still meets its words.
			Rectangle r = new Rectangle(start.x, start.y, 1, 1);
			r.add(e.getPoint());
			select(r);
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		start = null;
	}

	/**
	 * Selects the words of the page that a rectangle, in the page view's pixels, touches.
	 */
	protected void select(Rectangle r) {
		selected.clear();
		selectedShapes.clear();
		PageComponent panel = viewer.getPagePanel(pageIndex + 1);
		PdfDocument doc = viewer.getDocument();
		if (panel == null || doc == null) {
			return;
		}
		Point origin = SwingUtilities.convertPoint(panel, 0, 0, pageView);
		AffineTransform toView = AffineTransform.getTranslateInstance(origin.x, origin.y);
		toView.concatenate(panel.getTransform());
		try {
			Vector<TextPosition> words = doc.getWordPositions(pageIndex);
			if (words != null) {
				for (TextPosition word : words) {
					Shape s = toView.createTransformedShape(word.getPDFSelectionShape());
					if (s.intersects(r)) {
						selected.add(word);
						selectedShapes.add(s);
					}
				}
			}
		} catch (PDFException ex) {
			Logger.log(ex);
		}
		pageView.repaint();
	}

	@Override
	public void paint(Graphics2D g) {
		if (selectedShapes.isEmpty()) {
			return;
		}
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.35f));
		g2.setColor(new Color(0x33, 0x66, 0xFF));
		for (Shape s : selectedShapes) {
			g2.fill(s);
		}
		g2.dispose();
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_C && (e.isControlDown() || e.isMetaDown()) && !selected.isEmpty()) {
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(getSelectedText()), null);
		} else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			cancel();
		}
	}
}
