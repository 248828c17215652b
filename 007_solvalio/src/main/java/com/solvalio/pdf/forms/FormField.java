/*
 * Declares the contract shared by every form field type: type name constants, bit flags, value and
 * flag accessors, widget and listener registration, child fields and the appearance object.
 * Implementations answer the type and value queries, and callers clear or reset values through
 * methods that may throw PDFException.
 */
package com.solvalio.pdf.forms;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.form.FieldListener;
import com.solvalio.pdf.forms.appearance.FormFieldAppearance;

import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.util.Vector;

public interface FormField {
	/**
	 * Type identifiers as plain strings, which implementations can return from type queries and
	 * callers can compare against.
	 */
	public static final String TEXT = "text";
	public static final String COMBOBOX = "combobox";
	public static final String LISTBOX = "listbox";
	public static final String CHECKBOX = "checkbox";
	public static final String BUTTON = "button";
	public static final String RADIOBUTTON = "radiobutton";
	public static final String SIGNATURE = "signature";
	
	/**
	 * Each flag takes its own bit so they can be combined in one int, e.g. FLAG_REQUIRED |
	 * FLAG_READ_ONLY = 1 | 2 = 3, and tested with a bitwise AND.
	 */
	public static final int FLAG_REQUIRED = 1;
	public static final int FLAG_READ_ONLY = 1 << 1;
	public static final int FLAG_MULTILINE = 1 << 2;
	
	String getFieldType();
	String getValue();
	int getFlags();
	String getTypeName();
	String getExportValue();
	String getTooltip();
	String getAlternateName();
	boolean isReadOnly();
	boolean isRequired();
	boolean isEditable();
	void clear() throws PDFException;
	void setValue(String value);
	void setFlags(int flags);
	void setDefaultValue(String value);
	void setTooltip(String tooltip);
	void setReadOnly(boolean bReadOnly);
	void setRequired(boolean bRequired);
	void setMultiline(boolean bMultiline);
	void setExportValue(String sExportValue);
	void setHidden(boolean bHidden);
	void setNoExport(boolean bNoExport);
	void setEnabled(boolean bEnabled);
	Vector<Annotation> getWidgets();
	void addWidgetListener(FieldListener oWidgetListener);
	void addMouseListener(MouseListener oMouseListener);
	void addKeyListener(KeyListener oKeyListener);
	void removeWidgetListener(FieldListener oWidgetListener);
	void resetValue() throws PDFException;
	Vector<FormField> getChildFields();
	FormFieldAppearance getAppearance();
	void setAppearance(FormFieldAppearance oAppearance);
	boolean isEmpty();
}
