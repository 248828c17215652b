/*
 * Form buttons track hover and press state from mouse events, and call activate when a left-button
 * press is released inside the widget. Both happen only while the field annotation is editable and
 * interactive. Each mouse handler also calls the AbstractWidget version, so the annotation's own
 * mouse actions still fire. Subclasses supply activate and may override isChecked and applyValue,
 * which by default return false and do nothing. mouseClicked is empty, so the base class's
 * double-click popup never opens.
 */
package com.solvalio.pdf.forms.widgets;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.forms.annotation.FieldAnnotation;
import com.solvalio.viewer.actions.ActionHandler;

import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

public abstract class ButtonWidget extends FieldWidget { 

	private boolean hovered;
	private boolean pressed;
	/**
	 * Null until a subclass sets it from its annotation; isChecked in subclasses compares the
	 * field value against it.
	 */
	private String onValue = null;
	
	protected ButtonWidget(FieldAnnotation annotation, Point2D origin, ActionHandler viewer) {
		super(annotation, origin, viewer);
		hovered = false;
		pressed = false;
	}
	
	/**
	 * Called when the button is activated by mouse or keyboard.
	 */
	public abstract void activate();
	
	/**
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
	}


	/**
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseEntered(MouseEvent e) {
		super.mouseEntered(e); // handles the mouse enter actions
		if (getFieldAnnotation().isEditable() && getFieldAnnotation().isInteractive()) {
			hovered = true;
			repaint();
		}
	}

	/**
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseExited(MouseEvent e) {
		super.mouseExited(e);  // handles the mouse exit actions
		if (getFieldAnnotation().isEditable() && getFieldAnnotation().isInteractive()) {
			hovered = false;
			repaint();
		}
	}
	
	/**
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		super.mousePressed(e); // handles the mouse press actions
		// Popup triggers and non-left buttons leave pressed unchanged; super has already fired the
		// press actions and recorded wasFullyVisible.
		if (e.isPopupTrigger() || e.getButton() != MouseEvent.BUTTON1)
			return;
		
		if (getFieldAnnotation().isEditable() && getFieldAnnotation().isInteractive()) {
			pressed = true;
			repaint();
		}
	}

	/**
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
		// This early return also skips super.mouseReleased, so for right clicks and popup triggers
		// neither the release actions nor the annotation's actions fire.
		if (e.isPopupTrigger() || e.getButton() != MouseEvent.BUTTON1)
			return;
		
		if (getFieldAnnotation().isEditable() && getFieldAnnotation().isInteractive()) {
			pressed = false;
			Point p = e.getPoint();
			// The point is in widget coordinates and the bounds are half-open: on a widget 20
			// pixels wide, x = 20 is outside, so releasing after dragging off the button cancels
			// activation.
			boolean bInside = (p.x >= 0 && p.x < getWidth())
				&& (p.y >= 0 && p.y < getHeight());
			if (bInside)
				activate();
			repaint();
		}
		
		// Runs after activate, so the button's own state change comes before the annotation's
		// release and click actions; the base method returns at once if the event is already
		// consumed.
		super.mouseReleased(e);  // to fire the mouse release actions
	}

	/**
	 * @param state
	 */
	public void setHovered(boolean state) {
		hovered = state;
	}
	
	public boolean isHovered() {
		return hovered;
	}
	
	/**
	 * @param state
	 */
	public void setPressed(boolean state) {
		pressed = state;
	}
	
	public boolean isPressed() {
		return pressed;
	}

	/* (non-Javadoc)
	 * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
	 */
	@Override
	public void focusLost(FocusEvent e) {
		// Temporary losses are ignored, as are losses reported by a component other than the
		// editor; with no editor, every permanent loss commits.
		if (e.isTemporary() ||
			(getEditorComponent() != null && e.getComponent() != getEditorComponent()))
			return;
		
		commitEdit();
		removeEditor();	

		// With no form navigator, focus stays where the platform puts it.
		if(getFormNavigator() != null)
			getFormNavigator().moveFocus(1);
	}

	/**
	 * Buttons with no on/off state never report as checked.
	 */
	public boolean isChecked() {
		return false;
	}
	
	/**
	 * @param state
	 */
	public void applyValue(boolean state)  {
	}

	/**
	 * @return the onValue
	 */
	public String getOnValue() {
		return onValue;
	}

	/**
	 * @param pOnValue the onValue to set
	 */
	public void setOnValue(String pOnValue) {
		this.onValue = pOnValue;
	}

	/* (non-Javadoc)
	 * @see com.solvalio.pdf.forms.widgets.FieldWidget#saveValue(boolean)
	 */
	@Override
	public void saveValue(boolean bCommit) throws PDFException {
	}
}
