/*
 * Copies the part of a page under a dragged rectangle to the clipboard as an RGB image. released
 * gets the rectangle in pageView's pixels and the press point, picks the page view to paint,
 * paints it into an offscreen image shifted so the rectangle's corner lands at 0,0, and wraps the
 * image in a Transferable that offers only the image flavor.
 */
package com.solvalio.pdf.ui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

/**
 * The snapshot: a rectangle dragged over a page is copied to the clipboard as an image of the page
 * as shown. Escape ends the tool.
 */
public class SnapshotTool extends MarqueeTool {

	private static final int MIN_DRAG = 3;

	@Override
	protected void released(Rectangle r, Point from) {
		// A rectangle under MIN_DRAG on either side, such as a 2-pixel-wide drag, copies nothing.
		if (r == null || r.width < MIN_DRAG || r.height < MIN_DRAG) {
			return;
		}
		// When pageView shows no page itself, the page view at the press point is painted instead.
		PageView under = pageView.getPage() != null ? pageView : pageView.pageViewAt(from.x, from.y);
		if (under == null) {
			return;
		}
		Point origin = SwingUtilities.convertPoint(pageView, r.x, r.y, under);
		BufferedImage image = new BufferedImage(r.width, r.height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = image.createGraphics();
		// A new TYPE_INT_RGB image starts black, so it is filled white first, under anything the
		// page does not paint.
		g2.setColor(Color.WHITE);
		g2.fillRect(0, 0, r.width, r.height);
		// With the rectangle's corner at (120, 80) in the page view, the page is drawn 120 left
		// and 80 up, so the copied area fills the image from 0,0.
		g2.translate(-origin.x, -origin.y);
		under.paintPage(g2);
		g2.dispose();
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new ImageSelection(image), null);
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
