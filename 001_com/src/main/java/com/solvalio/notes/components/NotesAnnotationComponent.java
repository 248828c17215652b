package com.solvalio.notes.components;

import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.annotation.MarkupAnnotation;
import com.solvalio.notes.NotesViewer;
import com.solvalio.notes.AnnotationSelection;
import com.solvalio.pdf.markup.view.MarkupComponent;
import com.solvalio.pdf.annotations.components.BaseAnnotationComponent;
import com.solvalio.pdfNotes.editing.DialogPropertiesComponent;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

/**
 * Shows an annotation on a page of a viewer: the component covers the annotation's rectangle at
 * the viewer's scale and the annotation draws itself in it. An annotation with an empty rectangle
 * is shown at its place on the page. The annotation knows its component. On a page view that has
 * a page, the page draws the annotation and the component only outlines it while it is selected.
 */
public class NotesAnnotationComponent extends BaseAnnotationComponent implements MarkupComponent, DialogPropertiesComponent {

	private static final Color SELECTED = new Color(0, 120, 215);

	protected final Annotation annotation;
	protected final Viewer viewer;
	private final Point2D pageLoc;

	/**
	 * @param pageLoc the place on the page, in points from the top left of the page, for an
	 *            annotation whose rectangle is still empty; may be null
	 */
	public NotesAnnotationComponent(Annotation annotation, Point2D pageLoc, Viewer viewer) {
		this.annotation = annotation;
		this.viewer = viewer;
		this.pageLoc = pageLoc;
		setOpaque(false);
		updateBounds();
		annotation.setComponent(this);
	}

	public Annotation getAnnotation() {
		return annotation;
	}

	/**
	 * The zero-based index of the page the annotation is on, or -1 before it is on a page.
	 */
	@Override
	public int getPageIndex() {
		return annotation.getPageRef() == null ? -1 : annotation.getPageRef().getPageIndex();
	}

	/**
	 * An annotation component edits no form field.
	 */
	@Override
	public JComponent getFieldComponent() {
		return null;
	}

	@Override
	public void setFieldEnabled(boolean enabled) {
	}

	@Override
	public void setScale(double scale) {
		super.setScale(scale);
		updateBounds();
	}

	/**
	 * Opens the comment's pop-up for editing its text, at the place given on this component.
	 */
	@Override
	public void showPopup(int x, int y) {
		if (viewer instanceof NotesViewer && annotation instanceof MarkupAnnotation) {
			NotePopup popup = new NotePopup((NotesViewer) viewer, (MarkupAnnotation) annotation);
			popup.open(this);
			Point at = getLocationOnScreen();
			popup.setLocation(at.x + x, at.y + y);
		}
	}

	/**
	 * The viewer's Properties of the selected comment.
	 */
	@Override
	public void showPropertiesDialog(Window owner, boolean modal) {
		if (viewer instanceof NotesViewer) {
			((NotesViewer) viewer).actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "AnnotationProperties")); //$NON-NLS-1$
		}
	}

	/**
	 * Lays the component over the annotation's rectangle at the scale.
	 */
	public void updateBounds() {
		Rectangle2D r = annotation.getBounds();
		double s = getScale();
		double x = r.getX();
		double y = r.getY();
		if (r.isEmpty() && pageLoc != null) {
			x = pageLoc.getX();
			y = pageLoc.getY();
		}
		setBounds((int) Math.floor(x * s), (int) Math.floor(y * s), (int) Math.ceil(r.getWidth() * s) + 1, (int) Math.ceil(r.getHeight() * s) + 1);
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (getParent() instanceof PageView && ((PageView) getParent()).getPage() != null) {
			if (viewer.getSelection() instanceof AnnotationSelection && ((AnnotationSelection) viewer.getSelection()).getSelection().contains(this)) {
				Graphics2D g2 = (Graphics2D) g.create();
				g2.setColor(SELECTED);
				g2.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[] { 3, 3 }, 0));
				g2.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
				g2.dispose();
			}
			return;
		}
		Rectangle2D r = annotation.getBounds();
		Graphics2D g2 = (Graphics2D) g.create();
		g2.scale(getScale(), getScale());
		g2.translate(-r.getX(), -r.getY());
		annotation.paint(g2);
		g2.dispose();
	}
}
