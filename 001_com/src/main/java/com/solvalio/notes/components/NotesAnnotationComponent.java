package com.solvalio.notes.components;

import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.annotation.support.AnnotationComponent;
import com.solvalio.pdf.ui.PageComponent;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

/**
 * Shows an annotation on a page of a viewer: the component covers the annotation's rectangle at
 * the viewer's scale and the annotation draws itself in it. An annotation with an empty rectangle
 * is shown at its place on the page.
 */
public class NotesAnnotationComponent extends PageComponent implements com.solvalio.pdf.annotations.AnnotationComponent {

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
		Rectangle2D r = annotation.getBounds();
		Graphics2D g2 = (Graphics2D) g.create();
		g2.scale(getScale(), getScale());
		g2.translate(-r.getX(), -r.getY());
		annotation.paint(g2);
		g2.dispose();
	}
}
