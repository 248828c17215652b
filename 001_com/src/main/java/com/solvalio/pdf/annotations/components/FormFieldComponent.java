/*
 * Shows a form field widget on its page and serves it to form design through the FieldWidget
 * methods, which pass each call on to the widget annotation. The constructor hands this component
 * to the widget, so the two refer to each other. A press decides whether the field's value is
 * being edited, and the mouse leaving the component ends that.
 */
package com.solvalio.pdf.annotations.components;

import com.solvalio.document.PageImpl;
import com.solvalio.notes.components.NotesAnnotationComponent;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.WidgetAnnotation;
import com.solvalio.pdf.annotations.widgets.FieldWidget;
import com.solvalio.pdf.fields.widgets.FormWidgetComponent;
import com.solvalio.pdf.form.FormField;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * The component of a form field's widget on its page. In form design it is selected, moved and
 * resized like the other annotation components; a press starts editing the field's value when the
 * widget is editable.
 */
public class FormFieldComponent extends NotesAnnotationComponent implements AnnotationComponent, FieldWidget, FormWidgetComponent, MouseListener {

	private boolean editing = false;

	public FormFieldComponent(WidgetAnnotation widget, Point2D pageLoc, Viewer viewer) {
		super(widget, pageLoc, viewer);
		// The widget keeps this component as its own, so a widget can be led back to the component
		// that shows it.
		widget.setComponent(this);
	}

	@Override
	public WidgetAnnotation getAnnotation() {
		return (WidgetAnnotation) annotation;
	}

	@Override
	public FieldWidget getWidget() {
		return this;
	}

	@Override
	public FormField getField() {
		return getAnnotation().getField();
	}

	@Override
	public void setField(FormField field) {
		getAnnotation().setField(field);
	}

	@Override
	public PageImpl getPage() {
		return annotation.getPageRef();
	}

	@Override
	public int getPageIndex() {
		// A widget not yet on a page, such as a fresh duplicate, reports page index 0 rather than
		// failing.
		return annotation.getPageRef() != null ? annotation.getPageRef().getPageIndex() : 0;
	}

	@Override
	public Rectangle2D getRectangle() {
		return annotation.getBounds();
	}

	@Override
	public void setRectangle(double x, double y, double width, double height) {
		annotation.setBounds(x, y, width, height);
		// The annotation's bounds change first, then the component is updated to follow them.
		updateBounds();
	}

	@Override
	public FieldWidget duplicate() throws PDFException {
		// The copy gets no page location and the same viewer; initCopy readies it before it goes
		// on a page.
		return new FormFieldComponent((WidgetAnnotation) annotation.duplicate(), null, viewer);
	}

	@Override
	public void initCopy() throws PDFException {
		getAnnotation().createAppearance();
		updateBounds();
	}

	/**
	 * Whether the field's value is being edited in the component.
	 */
	public boolean isEditing() {
		return editing;
	}

	@Override
	public void mousePressed(MouseEvent me) {
		// This is worked out again on each press: it is true only for a widget that is editable
		// and not read-only.
		editing = getAnnotation().isEditable() && !getAnnotation().isReadOnly();
	}

	@Override
	public void mouseClicked(MouseEvent me) {
	}

	@Override
	public void mouseReleased(MouseEvent me) {
	}

	@Override
	public void mouseEntered(MouseEvent me) {
	}

	@Override
	public void mouseExited(MouseEvent me) {
		// Editing ends when the mouse leaves the component, whatever the press set.
		editing = false;
	}
}
