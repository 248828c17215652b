/*
 * Tracks hover and press state for a clickable form button, and turns a left-button press followed
 * by a release inside the component into a call to the subclass's activate. Press and release are
 * both ignored for popup triggers, for other mouse buttons and for non-editable fields, so pressed
 * is only set and cleared on an editable field.
 */
package com.solvalio.pdf.annotation.textedit;

import com.solvalio.pdf.annotation.line.FieldModel;
import com.solvalio.common.events.EventContext;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

public abstract class ButtonEditor extends FormFieldEditor {
	/**
	 * Set by mouse enter and exit and by setHovered; read through isHovered.
	 */
	private boolean hovered = false;
	private boolean pressed = false;

	protected ButtonEditor(FieldModel fm, Point2D pagePoint, EventContext clickContext) {
		super(fm, pagePoint, clickContext);
	}

	public abstract void activate();

	/**
	 * Left empty so a click does nothing by itself; activation comes from mouseReleased instead.
	 */
	public void mouseClicked(MouseEvent event) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		super.mouseEntered(e);
		hovered = true;
	}

	@Override
	public void mouseExited(MouseEvent e) {
		super.mouseExited(e);
		hovered = false;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		super.mousePressed(e);

		if (e.isPopupTrigger() || e.getButton() != MouseEvent.BUTTON1) {
			return;
		}

		// Only an editable field takes on the pressed look.
		if (getFieldModel().isEditable()) {
			pressed = true;
			repaint();
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		super.mouseReleased(e);

		if (e.isPopupTrigger() || e.getButton() != MouseEvent.BUTTON1) {
			return;
		}

		if (getFieldModel().isEditable()) {
			pressed = false;
			// getPoint is relative to this component, so the bounds test below compares against 0
			// and the component's own width and height.
			Point evtPos = e.getPoint();

			// Exclusive upper bound, so only pixels 0 to width minus 1 and 0 to height minus 1 activate.
			// Releasing outside clears the pressed state without activating.
			boolean contains = evtPos.x >= 0 && evtPos.x < getWidth() && evtPos.y >= 0 && evtPos.y < getHeight();
			if (contains) {
				// Released while inside the bounds of the button
				activate();
			}

			repaint();
		}

	}

	public void setHovered(boolean hovered) {
		this.hovered = hovered;
	}

	public boolean isHovered() {
		return hovered;
	}

	public boolean isPressed() {
		return pressed;
	}
}
