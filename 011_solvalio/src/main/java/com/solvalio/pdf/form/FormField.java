/*
 * Declares what each form field offers to the form and its user: its partial and fully qualified
 * names along with alternate and mapping names, its flag word and per-state accessors, its kids
 * and widget annotations, and registration of field, mouse and key listeners.
 */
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
	public Vector<FormField> getChildren();

	public Vector<AnnotationWidget> getWidgets();

	public String getName();

	public void setName(String name);

	/**
	 * Form.getFieldByName looks fields up by this fully qualified name, not by getName.
	 */
	public String getFullName();

	public String getToolTip();

	public void setToolTip(String name);

	public String getAlternateName();

	public void setAlternateName(String altFieldName);

	public String getMappingName();

	public void setMappingName(String name);

	public int getFlags();

	public void setFlags(int flags);

	public boolean isHidden();

	public void setHidden(boolean bValue);

	public boolean isReadOnly();

	public void setReadOnly(boolean ro);

	public boolean isRequired();

	public void setRequired(boolean req);

	/**
	 * @return true when the field holds no value
	 */
	public boolean isEmpty();

	public void refreshChildren() throws PDFException;

	public void setWidgetsPrintable(boolean printable);

	public void setWidgetsVisible(boolean visible);

	public void setWidgetsLocked(boolean locked);

	/**
	 * FieldListener is told of this field's activation, deactivation and value changes;
	 * removeListener takes the same instance back.
	 */
	public void addListener(FieldListener fl);

	public void removeListener(FieldListener fl);

	public void addMouseListener(MouseListener ml);

	public void addKeyListener(KeyListener kl);

	public void commitWidgets() throws PDFException;

	public AdditionalActions getActions();

	public void setActions(AdditionalActions triggerActions);
}
