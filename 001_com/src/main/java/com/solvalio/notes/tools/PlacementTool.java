package com.solvalio.notes.tools;

import com.solvalio.annotation.tool.MeasureDialog;
import com.solvalio.document.DocumentModifier;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.document.PdfPage;
import com.solvalio.logging.Logger;
import com.solvalio.notes.NotesViewer;
import com.solvalio.notes.components.NotesAnnotationComponent;
import com.solvalio.notes.components.NotesSelection;
import com.solvalio.notes.edits.AddAnnotationsEdit;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.annotation.FileAttachmentAnnotation;
import com.solvalio.pdf.annotation.LineAnnotation;
import com.solvalio.pdf.annotation.PolygonAnnotation;
import com.solvalio.pdf.annotation.ShapeAnnotation;
import com.solvalio.pdf.annotation.SoundAnnotation;
import com.solvalio.pdf.annotation.StampAnnotation;
import com.solvalio.pdf.dialogs.FileDialogUtils;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.ui.PageComponent;
import com.solvalio.pdf.ui.PageViewTool;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Places an annotation on a page: the component follows the pointer over the pages; a drag on a
 * page gives the annotation that rectangle (a line runs from the press to the release), a click
 * puts it at the pointer in its own size. The annotation is added to the page and the tool ends.
 */
public class PlacementTool extends PageViewTool {

	/** The size, in points, of an annotation placed with a click that has no size of its own. */
	private static final double ICON_SIZE = 20;

	private final JComponent component;
	private final boolean addToView;
	private final boolean setDefaultStyle;
	private Point pointer;
	private Point start;
	private Point end;

	public PlacementTool(JComponent component, boolean addToView) {
		this(component, addToView, false);
	}

	public PlacementTool(JComponent component, boolean addToView, boolean setDefaultStyle) {
		this.component = component;
		this.addToView = addToView;
		this.setDefaultStyle = setDefaultStyle;
	}

	public JComponent getAnnotationComponent() {
		return component;
	}

	/**
	 * True when the annotation is placed with the default style of its kind.
	 */
	public boolean isDefaultStyle() {
		return setDefaultStyle;
	}

	@Override
	public void activate(Viewer viewer, PageView pageView) {
		viewer.getSelectionHandler().clearSelection();
		viewer.getEditingHandler().stopEditing();
		attach(viewer, pageView, Cursor.CROSSHAIR_CURSOR);
	}

	@Override
	public boolean handlesPoint(int x, int y) {
		return pageView.containsPagePoint(x, y);
	}

	/**
	 * The component, see-through, under the pointer while it is over a page.
	 */
	@Override
	public void paint(Graphics2D g) {
		if (start != null) {
			g.setColor(Color.GRAY);
			g.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[] { 3, 3 }, 0));
			if (component instanceof NotesAnnotationComponent && ((NotesAnnotationComponent) component).getAnnotation() instanceof LineAnnotation) {
				g.drawLine(start.x, start.y, end.x, end.y);
			} else {
				Rectangle r = new Rectangle(start);
				r.add(end);
				g.draw(r);
			}
			return;
		}
		if (pointer == null || !handlesPoint(pointer.x, pointer.y)) {
			return;
		}
		Graphics2D g2 = (Graphics2D) g.create(pointer.x, pointer.y, component.getWidth(), component.getHeight());
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
		component.paint(g2);
		g2.dispose();
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		pointer = e.getPoint();
		pageView.repaint();
	}

	@Override
	public void mouseExited(MouseEvent e) {
		pointer = null;
		pageView.repaint();
	}

	/**
	 * Starts the rectangle (or line) of the annotation at the pointer.
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		if (handlesPoint(e.getX(), e.getY())) {
			start = e.getPoint();
			end = start;
		}
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if (start != null) {
			end = e.getPoint();
			pageView.repaint();
		}
	}

	/**
	 * A drag gives the annotation its rectangle, a click places it at the pointer.
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
		if (start == null) {
			return;
		}
		Point from = start;
		start = null;
		if (Math.abs(e.getX() - from.x) < 4 && Math.abs(e.getY() - from.y) < 4) {
			place(from);
		} else {
			place(from, e.getPoint());
		}
	}

	/**
	 * Puts the annotation on the page under a point of the page view, at that point, in its own
	 * size.
	 *
	 * @return false when the point is on no page
	 */
	protected boolean place(Point at) {
		return place(at, null);
	}

	/**
	 * Puts the annotation on the page under the first point of the page view, in the rectangle of
	 * the two points (for a line, from the first to the second); with no second point at the first
	 * point in its own size. The annotation is added to the page, the page drawn again and the
	 * tool ends.
	 *
	 * @return false when the first point is on no page
	 */
	protected boolean place(Point from, Point to) {
		Point p = SwingUtilities.convertPoint(pageView, from, viewer.getRootPane());
		int pageIndex = viewer.pageIndexAt(p.x, p.y);
		if (pageIndex < 0) {
			return false;
		}
		PageComponent panel = viewer.getPagePanel(pageIndex + 1);
		if (!(component instanceof NotesAnnotationComponent) || !(viewer instanceof NotesViewer)) {
			component.setLocation(SwingUtilities.convertPoint(pageView, from, panel));
			panel.add(component);
			panel.repaint();
			deactivate();
			return true;
		}
		Annotation annotation = ((NotesAnnotationComponent) component).getAnnotation();
		Point2D a = toPage(panel, SwingUtilities.convertPoint(pageView, from, panel));
		Point2D b;
		if (to != null) {
			b = toPage(panel, SwingUtilities.convertPoint(pageView, to, panel));
		} else {
			// A click keeps the annotation's own size, or the component's at 100%, or an icon's.
			Rectangle2D own = annotation.getBounds();
			double w = own.getWidth() > 0 ? own.getWidth() : component.getWidth() / panel.getScale();
			double h = own.getHeight() > 0 ? own.getHeight() : component.getHeight() / panel.getScale();
			b = new Point2D.Double(a.getX() + (w < 2 ? ICON_SIZE : w), a.getY() + (h < 2 ? ICON_SIZE : h));
		}
		if (annotation instanceof LineAnnotation) {
			((LineAnnotation) annotation).setCoordinates(a.getX(), b.getX(), a.getY(), b.getY());
		} else {
			annotation.setBounds(new Rectangle2D.Double(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.abs(b.getX() - a.getX()), Math.abs(b.getY() - a.getY())));
		}
		add(annotation, pageIndex);
		return true;
	}

	/**
	 * Adds the annotation to the page with its appearance, draws the page again and ends the
	 * tool.
	 */
	protected void add(Annotation annotation, int pageIndex) {
		try {
			if (!attachFile(annotation)) {
				viewer.deselectTools();
				deactivate();
				return;
			}
			if (annotation instanceof ShapeAnnotation && viewer.getClientProperty("DimensionController") instanceof MeasureDialog //$NON-NLS-1$
					&& (annotation instanceof LineAnnotation ? ((LineAnnotation) annotation).isDimension() : annotation instanceof PolygonAnnotation && ((PolygonAnnotation) annotation).isDimension())) {
				// a measurement gets the scale of the measure dialog and shows what it measures
				MeasureScale.apply(annotation, (MeasureDialog) viewer.getClientProperty("DimensionController")); //$NON-NLS-1$
				if (annotation instanceof LineAnnotation) {
					((LineAnnotation) annotation).setCaption(true);
				}
				((ShapeAnnotation) annotation).updateBounds();
			}
			annotation.rebuildAppearance();
			if (annotation instanceof StampAnnotation) {
				StampAnnotation stamp = (StampAnnotation) annotation;
				if (stamp.getImage() == null && stamp.getIconName() == null && stamp.getLabel() != null) {
					// a text stamp of the user's own, which no viewer knows by name, keeps its picture
					stamp.setImage(stamp.createImage(2, 0, 0));
				}
				// an image stamp's image is written to the document and drawn by its appearance
				DocumentModifier.prepareStamp((PdfDocumentReader) viewer.getDocument(), stamp);
			}
			// added as an edit of the document: it can be undone, and the document is changed
			((NotesViewer) viewer).getUndoManager().addEdit(new AddAnnotationsEdit(new Vector<Object>(Collections.singleton(annotation)), (NotesViewer) viewer, pageIndex, true));
		} catch (PDFException e) {
			Logger.log(e);
			MessageDialog.showErrorWithException(viewer, e.getClass().getSimpleName(), e.getMessage(), e);
		}
		viewer.repaintPage(pageIndex);
		viewer.deselectTools();
		deactivate();
		// the new comment, selected, takes the keys: Delete, Ctrl+C and the others
		if (viewer.getSelection() instanceof NotesSelection) {
			((NotesSelection) viewer.getSelection()).focusSelection();
		}
	}

	/**
	 * A file attachment gets the file and a sound the sound file the user chooses; false when
	 * none is chosen or it cannot be read, and nothing is added.
	 */
	private boolean attachFile(Annotation annotation) throws PDFException {
		if (!(annotation instanceof FileAttachmentAnnotation) && !(annotation instanceof SoundAnnotation)) {
			return true;
		}
		File file = FileDialogUtils.chooseFile(SwingUtilities.windowForComponent(viewer), null, true, FileDialogUtils.openMode, null, null, null);
		if (file == null) {
			return false;
		}
		try {
			if (annotation instanceof SoundAnnotation) {
				((SoundAnnotation) annotation).setSound(file);
			} else {
				((FileAttachmentAnnotation) annotation).setFile(file.getName(), Files.readAllBytes(file.toPath()));
			}
		} catch (IOException e) {
			MessageDialog.showErrorWithException(viewer, file.getName(), e.getMessage(), e);
			return false;
		}
		return true;
	}

	/**
	 * A point of a page's component in points on the page, from the top left of its media box.
	 */
	protected static Point2D toPage(PageComponent panel, Point at) {
		if (panel instanceof PageView && ((PageView) panel).getPage() != null) {
			PdfPage page = ((PageView) panel).getPage();
			try {
				Point2D pdf = ((PageView) panel).getPageTransform().inverseTransform(at, null);
				return new Point2D.Double(pdf.getX(), page.getMediaBox().getMaxY() - pdf.getY());
			} catch (NoninvertibleTransformException e) {
				Logger.log(e);
			}
		}
		return new Point2D.Double(at.x / panel.getScale(), at.y / panel.getScale());
	}
}
