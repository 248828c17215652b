package com.solvalio.pdf.ui;

import com.solvalio.document.PdfPage;
import com.solvalio.logging.Logger;
import com.solvalio.notes.GridSettings;
import com.solvalio.notes.NotesViewer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.WidgetAnnotation;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 * Shows one page of a document at the scale and view rotation the viewer gives it, with the
 * highlight and the active tool painted over it. A page view made without a page is the
 * viewer's glass pane: it shows no page, only the active tool, and hands the tool the mouse and
 * key events over all pages.
 */
public class PageView extends PageComponent implements MouseListener, MouseMotionListener, KeyListener, com.solvalio.pdf.view.ToolOwner {

	protected static final Color highlightFill = new Color(116, 165, 215, 80);
	protected static final Color highlightBorder = new Color(116, 165, 215);

	private PdfPage page;
	private static final Color FIELD_HIGHLIGHT = new Color(204, 215, 255, 128);
	private int viewRotation;
	private AnnotationTool tool;
	private Shape highlight;

	/** Above this many pixels a page is rendered only where it is painted, not whole. */
	private static final long MAX_IMAGE_PIXELS = 16L * 1024 * 1024;

	private BufferedImage image;
	private int imageDpi;

	/**
	 * The glass pane page view: no page of its own.
	 */
	public PageView() {
		this(null);
	}

	public PageView(PdfPage page) {
		this.page = page;
		setOpaque(false);
		addMouseListener(this);
		addMouseMotionListener(this);
		addKeyListener(this);
		setFocusable(true);
	}

	public PdfPage getPage() {
		return page;
	}

	/**
	 * Once shown, the page's form fields get their fill-in components.
	 */
	@Override
	public void addNotify() {
		super.addNotify();
		com.solvalio.pdf.annotations.components.FieldLayer.attach(this);
	}

	public void setPage(PdfPage page) {
		this.page = page;
		invalidateImage();
		revalidate();
		repaint();
	}

	/**
	 * The page's index in its document, or -1 for the glass pane.
	 */
	public int getPageIndex() {
		return page == null ? -1 : page.getPageIndex();
	}

	/**
	 * The rotation the viewer adds to the page's own, in degrees clockwise: 0, 90, 180 or 270.
	 */
	public int getViewRotation() {
		return viewRotation;
	}

	public void setViewRotation(int rotation) {
		rotation = ((rotation % 360) + 360) % 360;
		if (rotation != viewRotation) {
			viewRotation = rotation;
			revalidate();
			repaint();
		}
	}

	/**
	 * The page's own rotation, in degrees clockwise; 0 for the glass pane.
	 */
	public int getPageRotation() {
		return page == null ? 0 : page.getRotation();
	}

	/**
	 * The rotation the page is shown at: the page's own and the view's, in degrees clockwise.
	 */
	public int getRotation() {
		int pageRotation = page == null ? 0 : page.getRotation();
		return (((pageRotation + viewRotation) % 360) + 360) % 360;
	}

	@Override
	public void setScale(double scale) {
		if (scale != getScale()) {
			invalidateImage();
		}
		super.setScale(scale);
	}

	/**
	 * Page space (points, origin at the bottom left of the page's media) to this component's
	 * pixels, with the crop box at the top left and the page turned by getRotation.
	 */
	public AffineTransform getPageTransform() {
		if (page == null) {
			return super.getTransform();
		}
		double s = getScale();
		double w = page.getCropWidth() * s;
		double h = page.getCropHeight() * s;
		AffineTransform t;
		switch (getRotation()) {
		case 90:
			t = new AffineTransform(0, 1, -1, 0, h, 0);
			break;
		case 180:
			t = new AffineTransform(-1, 0, 0, -1, w, h);
			break;
		case 270:
			t = new AffineTransform(0, -1, 1, 0, 0, w);
			break;
		default:
			t = new AffineTransform();
		}
		t.translate(0, (page.getCropY() + page.getCropHeight()) * s);
		t.scale(s, -s);
		t.translate(-page.getCropX(), 0);
		return t;
	}

	@Override
	public AffineTransform getTransform() {
		return getPageTransform();
	}

	@Override
	public Dimension getPreferredSize() {
		if (page == null || isPreferredSizeSet()) {
			return super.getPreferredSize();
		}
		double s = getScale();
		int w = (int) Math.ceil(page.getCropWidth() * s);
		int h = (int) Math.ceil(page.getCropHeight() * s);
		return getRotation() % 180 == 0 ? new Dimension(w, h) : new Dimension(h, w);
	}

	/**
	 * Drops the rendered page, so the next paint renders it again.
	 */
	public void invalidateImage() {
		image = null;
	}

	/**
	 * Renders the page again, with its annotations as they are now.
	 */
	public void refreshAnnotations() {
		if (page != null) {
			page.invalidateRenderCache();
		}
		invalidateImage();
		repaint();
	}

	public void refreshOverlay() {
		repaint();
	}

	/**
	 * Something shown over the page for the moment (a tool's popup or editor) that an operation
	 * on the document closes first.
	 */
	public interface Overlay {
		void dismiss();
	}

	private Overlay activeOverlay;

	/**
	 * @return the overlay shown over the page, or null
	 */
	public Overlay getActiveOverlay() {
		return activeOverlay;
	}

	public void setActiveOverlay(Overlay overlay) {
		activeOverlay = overlay;
	}

	/**
	 * Marks a shape on the page, in this component's pixels; null clears it.
	 */
	public void setHighlight(Shape shape) {
		highlight = shape;
		repaint();
	}

	public void setHighlightShape(Shape shape) {
		setHighlight(shape);
	}

	/**
	 * Marks the find bar's hits on this page (text positions in page space); null clears them.
	 */
	public void setSearchHits(java.util.Vector<com.solvalio.pdf.TextPosition> hits) {
		if (hits == null || hits.isEmpty()) {
			setHighlight(null);
			return;
		}
		java.awt.geom.Path2D.Double all = new java.awt.geom.Path2D.Double();
		AffineTransform t = getPageTransform();
		for (com.solvalio.pdf.TextPosition hit : hits) {
			all.append(t.createTransformedShape(hit.getPDFSelectionShape()), false);
		}
		setHighlight(all);
	}

	/**
	 * Marks one text position (in page space) as the selected text.
	 */
	public void selectText(com.solvalio.pdf.TextPosition position) {
		setHighlight(position == null ? null : getPageTransform().createTransformedShape(position.getPDFSelectionShape()));
	}

	/**
	 * Clears the marked text.
	 */
	public void clearSelection() {
		setHighlight(null);
	}

	public AnnotationTool getActiveTool() {
		return tool;
	}

	public AnnotationTool getAnnotationTool() {
		return tool;
	}

	/**
	 * The tool gets this view's mouse and key events and paints over it; null for none. The glass
	 * pane is shown only while it has a tool, so without one the pages get the events.
	 */
	public void setTool(AnnotationTool tool) {
		this.tool = tool;
		if (page == null) {
			setVisible(tool != null);
		}
		repaint();
	}

	/**
	 * Ends the active tool's edit and keeps it.
	 */
	public void finishEditing() {
		if (tool != null && tool.isEditing()) {
			tool.commitEdit();
		}
	}

	public void commitEdits() {
		finishEditing();
	}

	/**
	 * True when the point, in this view's pixels, is on a page: on the page of a page view, or for
	 * the glass pane on the page view under it.
	 */
	public boolean containsPagePoint(int x, int y) {
		if (page != null) {
			Dimension d = getPreferredSize();
			return x >= 0 && y >= 0 && x < d.width && y < d.height;
		}
		PageView under = pageViewAt(x, y);
		if (under == null) {
			return false;
		}
		java.awt.Point p = SwingUtilities.convertPoint(this, x, y, under);
		return under.containsPagePoint(p.x, p.y);
	}

	@Override
	public boolean hitTest(int x, int y) {
		return containsPagePoint(x, y);
	}

	/**
	 * The page view under a point of this glass pane, or null.
	 */
	protected PageView pageViewAt(int x, int y) {
		JRootPane root = (JRootPane) SwingUtilities.getAncestorOfClass(JRootPane.class, this);
		if (root == null) {
			return null;
		}
		java.awt.Point p = SwingUtilities.convertPoint(this, x, y, root.getContentPane());
		Component c = SwingUtilities.getDeepestComponentAt(root.getContentPane(), p.x, p.y);
		while (c != null && !(c instanceof PageView && ((PageView) c).getPage() != null)) {
			c = c.getParent();
		}
		return (PageView) c;
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			if (page != null) {
				paintPage(g2);
				Viewer viewer = (Viewer) SwingUtilities.getAncestorOfClass(Viewer.class, this);
				if (viewer != null && viewer.isInvertColors()) {
					// White XOR black flips every color bit of the drawn page.
					Graphics2D inverted = (Graphics2D) g2.create();
					inverted.setXORMode(Color.BLACK);
					inverted.setColor(Color.WHITE);
					inverted.fill(new Rectangle(getPreferredSize()));
					inverted.dispose();
				}
				if (viewer != null && viewer.isHighlightFields()) {
					paintFieldHighlights(g2);
				}
				if (viewer instanceof NotesViewer && ((NotesViewer) viewer).getAnnotationList() != null) {
					paintGrid(g2, ((NotesViewer) viewer).getAnnotationList());
				}
			}
			if (highlight != null) {
				g2.setColor(highlightFill);
				g2.fill(highlight);
				g2.setColor(highlightBorder);
				g2.setStroke(new BasicStroke(1));
				g2.draw(highlight);
			}
			if (tool != null) {
				tool.paint(g2);
			}
		} finally {
			g2.dispose();
		}
	}

	/**
	 * Draws the grid (View > Show Grid) over the crop box in its colour: its spacing and offsets
	 * count in inches, as the rulers do, each space divided by its subdivisions.
	 */
	protected void paintGrid(Graphics2D g2, GridSettings grid) {
		AffineTransform t = getPageTransform();
		double x0 = page.getCropX(), y0 = page.getCropY(), w = page.getCropWidth(), h = page.getCropHeight();
		double dx = Math.max(1, grid.getHorizontalSpacing() * 72 / Math.max(1, grid.getSubdivisions()));
		double dy = Math.max(1, grid.getVerticalSpacing() * 72 / Math.max(1, grid.getSubdivisions()));
		g2.setColor(grid.getColor());
		for (double x = grid.getLeftOffset() * 72; x <= w; x += dx) {
			g2.draw(t.createTransformedShape(new Line2D.Double(x0 + x, y0, x0 + x, y0 + h)));
		}
		for (double y = grid.getTopOffset() * 72; y <= h; y += dy) {
			g2.draw(t.createTransformedShape(new Line2D.Double(x0, y0 + h - y, x0 + w, y0 + h - y)));
		}
	}

	/**
	 * Tints the rectangle of every form field widget on the page.
	 */
	protected void paintFieldHighlights(Graphics2D g2) {
		try {
			AffineTransform t = getPageTransform();
			g2.setColor(FIELD_HIGHLIGHT);
			for (Object annotation : page.getAnnotations()) {
				if (annotation instanceof WidgetAnnotation && ((WidgetAnnotation) annotation).getRect() != null) {
					g2.fill(t.createTransformedShape(((WidgetAnnotation) annotation).getRect()));
				}
			}
		} catch (PDFException e) {
			Logger.log(e);
		}
	}

	/**
	 * Draws the page on a white sheet: the page is rendered at the dots per inch of the scale
	 * (72 at 100%) and kept until the scale or the page changes. A page larger than
	 * MAX_IMAGE_PIXELS at that scale is rendered only where it is painted.
	 */
	protected void paintPage(Graphics2D g2) {
		Dimension d = getPreferredSize();
		g2.setColor(Color.WHITE);
		g2.fillRect(0, 0, d.width, d.height);

		// The rendered image has the page's own rotation; the view rotation turns it further.
		boolean turned = viewRotation % 180 != 0;
		int iw = turned ? d.height : d.width;
		int ih = turned ? d.width : d.height;
		AffineTransform t = new AffineTransform();
		switch (viewRotation) {
		case 90:
			t.translate(ih, 0);
			t.quadrantRotate(1);
			break;
		case 180:
			t.translate(iw, ih);
			t.quadrantRotate(2);
			break;
		case 270:
			t.translate(0, iw);
			t.quadrantRotate(3);
			break;
		default:
		}
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);

		int dpi = Math.max(1, (int) Math.round(72 * getScale()));
		try {
			if ((long) iw * ih > MAX_IMAGE_PIXELS) {
				image = null;
				Rectangle clip = g2.getClipBounds() != null ? g2.getClipBounds() : new Rectangle(d);
				Rectangle2D region = t.createInverse().createTransformedShape(clip).getBounds2D().createIntersection(new Rectangle2D.Double(0, 0, iw, ih));
				if (region.isEmpty()) {
					return;
				}
				double s = getScale();
				BufferedImage part = page.renderRegion(new Rectangle2D.Double(region.getX() / s, region.getY() / s, region.getWidth() / s, region.getHeight() / s), dpi);
				t.translate(region.getX(), region.getY());
				g2.drawImage(part, t, null);
				return;
			}
			if (image == null || imageDpi != dpi) {
				image = page.renderImage(dpi);
				imageDpi = dpi;
			}
			g2.drawImage(image, t, null);
		} catch (PDFException | NoninvertibleTransformException | RuntimeException e) {
			Logger.log(e);
			image = null;
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {
		if (tool != null) {
			tool.mousePressed(e);
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (tool != null) {
			tool.mouseReleased(e);
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (tool != null) {
			tool.mouseClicked(e);
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		if (tool != null) {
			tool.mouseEntered(e);
		}
	}

	@Override
	public void mouseExited(MouseEvent e) {
		if (tool != null) {
			tool.mouseExited(e);
		}
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		if (tool != null) {
			tool.mouseMoved(e);
		}
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if (tool != null) {
			tool.mouseDragged(e);
		}
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (tool != null) {
			tool.keyPressed(e);
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
		if (tool != null) {
			tool.keyReleased(e);
		}
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}
}
