package com.solvalio.pdf.annotation;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.form.FormField;

import java.awt.Color;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * A widget annotation: the view of a form field on a page, with its caption, colors, highlight
 * mode and rotation (the MK entries).
 */
public interface AnnotationWidget extends AnnotationModel {

	boolean isAppearanceValid();

	int getPriority();

	void setPriority(int priority);

	Color getBackgroundColor();

	void setBackgroundColor(Color color);

	String getCaption();

	void setCaption(String caption);

	int getHighlightMode();

	void setHighlightMode(int highlightMode);

	FormField getField();

	void setField(FormField field);

	void updateAppearance() throws PDFException;

	void refresh();

	JComponent getFieldComponent();

	int getTextAlignment();

	void setTextAlignment(int alignment);

	void setComponentEnabled(boolean enable);

	void setColorString(String color);

	void setDisplayText(String text);

	Vector<AnnotationTypes.Type> getCompatibleTypes();

	boolean isComposite();
}
