package com.solvalio.pdf.form;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.action.AdditionalActions;
import com.solvalio.pdf.annotation.AnnotationWidget;

import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.util.Vector;

/**
 * An interactive form field: its names, field flags, widgets, kids and trigger actions.
 */
public interface FormField {
	public Vector<FormField> getKids();

	public Vector<AnnotationWidget> getWidgets();

	public String getFieldName();

	public void setFieldName(String name);

	public String getFullFieldName();

	public String getUserName();

	public void setUserName(String name);

	public String getAltFieldName();

	public void setAltFieldName(String altFieldName);

	public String getMapFieldName();

	public void setMapFieldName(String name);

	public int getFieldFlags();

	public void setFieldFlags(int flags);

	public boolean isNoExport();

	public void setNoExport(boolean noexport);

	public boolean isReadOnly();

	public void setReadOnly(boolean ro);

	public boolean isRequired();

	public void setRequired(boolean req);

	/**
	 * @return true when the field holds no value
	 */
	public boolean isEmpty();

	public void reset() throws PDFException;

	public void setComponentVisible(boolean bVisible);

	public void setPrintable(boolean bValue);

	public void setHidden(boolean bValue);

	public void addFieldListener(FieldListener fl);

	public void removeFieldListener(FieldListener fl);

	public void addMouseListener(MouseListener ml);

	public void addKeyListener(KeyListener kl);

	public void flattenField() throws PDFException;

	public AdditionalActions getTriggerActions();

	public void setTriggerActions(AdditionalActions triggerActions);
}
