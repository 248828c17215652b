package com.solvalio.notes.compare;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.logging.Logger;
import com.solvalio.notes.NotesViewer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.style.MarkupStyle;
import com.solvalio.pdf.ui.PageComponent;
import com.solvalio.pdf.ui.PageView;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;

/**
 * Lays another document over the pages of a viewer to compare them. Each page is drawn with the
 * viewer's own page in the style's stroke color and the other document's page of the same number
 * in its fill color, the two multiplied: what both pages hold shows dark, what only one holds
 * shows in that document's color. The panel lies above the pages in the viewer's layered pane and
 * has no mouse listeners, so the pages keep their mouse events.
 */
public class CompareOverlayPanel extends JComponent {

	private static final long serialVersionUID = 1L;

	private final NotesViewer viewer;
	private final PdfDocumentReader otherDocument;
	private final MarkupStyle style;

	// the drawn pages by page index, at cachedDpi
	private final Map<Integer, BufferedImage> pages = new HashMap<Integer, BufferedImage>();
	private int cachedDpi = -1;

	private final ComponentListener resizeListener = new ComponentAdapter() {
		@Override
		public void componentResized(ComponentEvent e) {
			setSize(e.getComponent().getSize());
		}
	};

	/**
	 * Shows the overlay at once.
	 * 
	 * @param style stroke color for the viewer's document, fill color for the other one
	 */
	public CompareOverlayPanel(NotesViewer viewer, PdfDocumentReader otherDocument, MarkupStyle style) {
		this.viewer = viewer;
		this.otherDocument = otherDocument;
		this.style = style;
		JLayeredPane layers = viewer.getRootPane().getLayeredPane();
		setBounds(0, 0, layers.getWidth(), layers.getHeight());
		layers.add(this, JLayeredPane.PALETTE_LAYER);
		layers.addComponentListener(resizeListener);
		layers.repaint();
	}

	/**
	 * Takes the overlay off the pages.
	 */
	public void close() {
		JLayeredPane layers = viewer.getRootPane().getLayeredPane();
		layers.removeComponentListener(resizeListener);
		layers.remove(this);
		layers.repaint();
		pages.clear();
	}

	@Override
	protected void paintComponent(Graphics g) {
		Rectangle clip = g.getClipBounds();
		for (int i = 1; i <= viewer.getPageViewCount(); i++) {
			PageComponent view = viewer.getPageView(i);
			if (!(view instanceof PageView) || ((PageView) view).getPage() == null || view.getParent() == null) {
				continue;
			}
			Rectangle r = SwingUtilities.convertRectangle(view.getParent(), view.getBounds(), this);
			if (clip != null && !clip.intersects(r)) {
				continue;
			}
			BufferedImage image = getPageImage(i - 1, (PageView) view);
			if (image != null) {
				g.drawImage(image, r.x, r.y, r.width, r.height, null);
			}
		}
	}

	/**
	 * The overlay of page index, drawn at the view's scale (72 dpi at 100%) and kept until the
	 * scale changes.
	 */
	private BufferedImage getPageImage(int index, PageView view) {
		int dpi = Math.max(1, (int) Math.round(72 * view.getScale()));
		if (dpi != cachedDpi) {
			pages.clear();
			cachedDpi = dpi;
		}
		BufferedImage image = pages.get(index);
		if (image == null) {
			try {
				BufferedImage own = view.getPage().renderImage(dpi);
				BufferedImage other = otherDocument != null && index < otherDocument.getPageCount() ? otherDocument.getPage(index).renderImage(dpi) : null;
				image = overlay(own, other, style.getStrokeColor(), style.getFillColor());
				pages.put(index, image);
			} catch (PDFException | RuntimeException e) {
				Logger.log(e);
			}
		}
		return image;
	}

	/**
	 * Multiplies the two pages, each tinted from white to its color by how dark it is; the
	 * result has the size of own, and other lies at its top left corner.
	 */
	private static BufferedImage overlay(BufferedImage own, BufferedImage other, Color ownColor, Color otherColor) {
		int w = own.getWidth();
		int h = own.getHeight();
		BufferedImage result = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int a = tint(own.getRGB(x, y), ownColor);
				int b = other != null && x < other.getWidth() && y < other.getHeight() ? tint(other.getRGB(x, y), otherColor) : 0xffffff;
				int r = ((a >> 16) & 0xff) * ((b >> 16) & 0xff) / 255;
				int gr = ((a >> 8) & 0xff) * ((b >> 8) & 0xff) / 255;
				int bl = (a & 0xff) * (b & 0xff) / 255;
				result.setRGB(x, y, (r << 16) | (gr << 8) | bl);
			}
		}
		return result;
	}

	/**
	 * White where the pixel is white (or transparent), the color where it is black, in between by
	 * the pixel's darkness.
	 */
	private static int tint(int argb, Color color) {
		int alpha = (argb >>> 24) & 0xff;
		int gray = (((argb >> 16) & 0xff) * 299 + ((argb >> 8) & 0xff) * 587 + (argb & 0xff) * 114) / 1000;
		// darkness 0..255, a transparent pixel counts as white paper
		int ink = (255 - gray) * alpha / 255;
		int r = 255 - ink * (255 - color.getRed()) / 255;
		int g = 255 - ink * (255 - color.getGreen()) / 255;
		int b = 255 - ink * (255 - color.getBlue()) / 255;
		return (r << 16) | (g << 8) | b;
	}
}
