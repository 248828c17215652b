/*
 * Declares what viewer and document code need from any annotation: painting for screen or print,
 * identity and subtype, border, flag bits, colour, opacity, bounds, actions, the Swing component
 * and page view that show it, review data, replies and layer. Each single flag has its own getter
 * and setter beside the raw getFlags/setFlags word.
 */
package com.solvalio.pdf.annotation;

import com.solvalio.pdf.Layer;
import com.solvalio.pdf.action.AdditionalActions;
import com.solvalio.pdf.actions.Action;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * An annotation as the viewer and the document see it: its flags, bounds, colors, actions, the
 * component showing it, its reply thread and the layer it belongs to.
 */
public interface AnnotationModel {

	int getObjectNumber();

	void paint(Graphics g);

	void paintForPrint(Graphics g);

	void updateShape();

	String getSubtype();

	double getBorderWidth();

	void setBorderWidth(double width);

	char getBorderStyle();

	void setBorderStyle(char style);

	/**
	 * The getter yields a List of Action. The setter's wildcard takes a list of any Action subtype
	 * as it is, and an ActionList from this package fits as well, since it is a Vector of Action.
	 */
	List<Action> getActions();

	void setActions(List<? extends Action> newActions);

	void setVisible(boolean visible);

	void setFlags(int flags);

	int getFlags();

	boolean isInvisible();

	void setInvisible(boolean invisible);

	boolean isHidden();

	void setHidden(boolean hidden);

	boolean isPrintable();

	void setPrintable(boolean printable);

	boolean isNoZoom();

	void setNoZoom(boolean noZoom);

	boolean isNoRotate();

	void setNoRotate(boolean noRotate);

	boolean isNoView();

	void setNoView(boolean noView);

	boolean isReadOnly();

	void setReadOnly(boolean readOnly);

	boolean isLocked();

	void setLocked(boolean locked);

	boolean isToggleNoView();

	void setToggleNoView(boolean toggleNoView);

	Color getColor();

	void setColor(Color color);

	PageView getPageView();

	JComponent getComponent();

	void setComponent(JComponent component);

	/**
	 * Trigger-keyed action lists, kept apart from the actions of getActions.
	 */
	AdditionalActions getAdditionalActions();

	void setAdditionalActions(AdditionalActions additionalActions);

	Rectangle2D getBounds();

	void setBounds(Rectangle2D bounds);

	String getContents();

	String getName();

	void setName(String name);

	float getOpacity();

	void setOpacity(float opacity);

	void translate(double dx, double dy);

	Date getModifiedDate();

	void setModifiedDate(Date modifiedDate);

	String getTitle();

	void setTitle(String title);

	String getSubject();

	void setSubject(String subject);

	boolean isReplyGroup();

	/**
	 * This returns another model, so a thread of replies is followed from one annotation to the
	 * next through this method.
	 */
	AnnotationModel getInReplyTo();

	void setLayer(Layer layer);

	Vector<ReviewEntry> getReviews();

	MarkedStatus getMarkedStatus();
}
