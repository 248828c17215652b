package com.solvalio.pdf.annotations.widgets;

import com.solvalio.document.PageImpl;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.WidgetAnnotation;
import com.solvalio.pdf.form.FormField;

import java.awt.geom.Rectangle2D;

/**
 * The widget of a form field as form design handles it: its annotation, the field it belongs to,
 * its page and its rectangle, and copies of it for duplicated fields.
 */
public interface FieldWidget {

	WidgetAnnotation getAnnotation();

	/**
	 * The field the widget belongs to.
	 */
	FormField getField();

	/**
	 * Makes the widget a widget of the field.
	 */
	void setField(FormField field);

	/**
	 * The page the widget lies on, or null for a widget not yet on a page.
	 */
	PageImpl getPage();

	/**
	 * The widget's rectangle on its page, in points.
	 */
	Rectangle2D getRectangle();

	void setRectangle(double x, double y, double width, double height);

	/**
	 * A copy of the widget, of the same field, not yet on a page.
	 */
	FieldWidget duplicate() throws PDFException;

	/**
	 * Readies a copy made by duplicate to be added to a page: it gets no place in the old widget's
	 * page yet and shows its own appearance.
	 */
	void initCopy() throws PDFException;
}
