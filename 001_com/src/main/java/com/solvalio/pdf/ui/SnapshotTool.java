package com.solvalio.pdf.ui;

import com.solvalio.viewer.toolbar.Viewer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

/**
 * The snapshot: a rectangle dragged over a page is copied to the clipboard as an image of the page
 * as shown. Escape ends the tool.
 */
public class SnapshotTool implements AnnotationTool {

	private static final int MIN_DRAG = 3;

	private PageView pageView;
	private Point start;
	private Rectangle marquee;

	@Override
	public void activate(Viewer viewer, PageView pageView) {
		this.pageView = pageView;
		viewer.getSelectionHandler().clearSelection();
		pageView.setTool(this);
		pageView.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
	}

	@Override
	public void deactivate() {
		if (pageView != null) {
			pageView.setCursor(Cursor.getDefaultCursor());
			pageView.setTool(null);
		}
	}

	@Override
	public boolean isEditing() {
		return false;
	}

	@Override
	public boolean handlesPoint(int x, int y) {
		return true;
	}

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
		Rectangle r = marquee;
		Point from = start;
		start = null;
		marquee = null;
		pageView.repaint();
		if (r == null || r.width < MIN_DRAG || r.height < MIN_DRAG) {
			return;
		}
		PageView under = pageView.getPage() != null ? pageView : pageView.pageViewAt(from.x, from.y);
		if (under == null) {
			return;
		}
		Point origin = SwingUtilities.convertPoint(pageView, r.x, r.y, under);
		BufferedImage image = new BufferedImage(r.width, r.height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = image.createGraphics();
		g2.setColor(Color.WHITE);
		g2.fillRect(0, 0, r.width, r.height);
		g2.translate(-origin.x, -origin.y);
		under.paintPage(g2);
		g2.dispose();
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new ImageSelection(image), null);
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

	@Override
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			cancel();
		}
	}

	/**
	 * An image on the clipboard.
	 */
	private static class ImageSelection implements Transferable {

		private final Image image;

		ImageSelection(Image image) {
			this.image = image;
		}

		@Override
		public DataFlavor[] getTransferDataFlavors() {
			return new DataFlavor[] { DataFlavor.imageFlavor };
		}

		@Override
		public boolean isDataFlavorSupported(DataFlavor flavor) {
			return DataFlavor.imageFlavor.equals(flavor);
		}

		@Override
		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
			if (!isDataFlavorSupported(flavor)) {
				throw new UnsupportedFlavorException(flavor);
			}
			return image;
		}
	}
}
