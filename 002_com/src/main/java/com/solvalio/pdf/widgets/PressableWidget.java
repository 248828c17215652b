package com.solvalio.pdf.widgets;

import com.solvalio.pdf.annotation.FormField;
import com.solvalio.viewer.settings.ViewerSettings;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

/**
 * Tracks hover and press state for button-like fields. activate runs only on a left-button release
 * inside the widget.
 */
public abstract class PressableWidget extends FormFieldWidget {
	
	/**
	 * Boolean to keep track if the mouse is currently hovering over this button
	 */
	private boolean hovered = false;
	
	/**
	 * Boolean to keep track if this button is currently in a pressed state
	 */
	private boolean pressed = false;

	/**
	 * Create a new PressableWidget instance
	 * @param annot 
	 * @param location
	 * @param viewerSettings object containing preferences used to render the PDF
	 */
	protected PressableWidget(FormField annot, Point2D location, ViewerSettings viewerSettings) {
		super(annot, location, viewerSettings);
	}

	/**
	 * Perform the activation action associated with the pressable widget.
	 */
	public abstract void activate ();
	
	/** 
	 * Mouse-clicked events are ignored.
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
	}

	/**
	 * Handle mouse-entered event by marking the widget as hovered.
	 *
	 * @param e {@inheritDoc}
	 */
	@Override
	public void mouseEntered(MouseEvent e) {
		super.mouseEntered(e);
		hovered = true;
	}

	/**
	 * Handle mouse-exited event by marking the widget as not hovered.
	 *
	 * @param e {@inheritDoc}
	 */
	@Override
	public void mouseExited(MouseEvent e) {
		super.mouseExited(e);
		hovered = false;
	}

    /**
     * Handle mouse-down event in order to display the widget as pressed
     *
     * @param e {@inheritDoc}
     */
    @Override
	public void mousePressed(MouseEvent e) {
        super.mousePressed(e);

        // Checked after super, so the superclass still sees popup triggers and other buttons.
        if (e.isPopupTrigger() || e.getButton() != MouseEvent.BUTTON1)
            return;
        // Fields that are not editable never show as pressed and never activate.
        if (getField().isEditable()) {
            pressed = true;
            repaint();
        }
	}

    /**
     * Handle mouse-up event; activates the widget when released inside its bounds.
     * 
     * @param e {@inheritDoc}
     */
	@Override
	public void mouseReleased(MouseEvent e) {
        super.mouseReleased(e);

        if (e.isPopupTrigger() || e.getButton() != MouseEvent.BUTTON1)
            return;
        if (getField().isEditable()) {
            pressed = false;
    		Point pt = e.getPoint();
    		// Bounds check in component pixels, 0 to width minus 1 and 0 to height minus 1.
    		// Releasing outside cancels activation but still clears pressed.
    		boolean within = pt.x >= 0 && pt.x < getWidth() && pt.y >= 0 && pt.y < getHeight();
    		if (within) {
    		    activate();
    		}
            repaint();
        }
	}
	
	/**
	 * Set widget as hovered
	 */
	public void setHovered (boolean hovered)
	{
		this.hovered = hovered;
	}
	
	/**
	 * Returns True if mouse is currently hovering over this widget
	 */
	public boolean isHovered ()
	{
		return hovered;
	}
	
	/**
	 * Returns True if mouse is currently down/pressed on this widget
	 */
	public boolean isPressed ()
	{
		return pressed;
	}
}
