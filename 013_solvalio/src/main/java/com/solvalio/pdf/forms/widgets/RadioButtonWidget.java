/*
 * Radio buttons take their on value from the radio annotation and count as checked when the
 * field's value equals it. activate asks the field controller to turn the button on only when it
 * is not already checked, so clicking a selected button never clears it. applyValue writes the on
 * value into the radio field for true and does nothing for false. Space or Enter activates from
 * the keyboard when the field is editable and interactive.
 */
package com.solvalio.pdf.forms.widgets;

import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.document.fields.RadioButtonField;
import com.solvalio.pdf.forms.annotation.FieldAnnotation;
import com.solvalio.pdf.forms.annotation.RadioButtonAnnotation;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.viewer.actions.ActionHandler;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.JComponent;

public class RadioButtonWidget extends ButtonWidget {
	
	private static final long serialVersionUID = -5618806238146171321L;

	public RadioButtonWidget(FieldAnnotation annotation, Point2D origin, ActionHandler viewer) {
		super(annotation, origin, viewer);
		// The cast needs a RadioButtonAnnotation; any other FieldAnnotation throws
		// ClassCastException here.
		setOnValue(((RadioButtonAnnotation)annotation).getOnValue());
	}
	
	@Override
	public boolean isChecked() {
		return ColorUtil.isEqual(getFieldAnnotation().getValue(), getOnValue());
	}
	
	@Override
	public void applyValue(boolean state)  {
		// A false state leaves the field untouched.
		if ( state) {
			try {
				((RadioButtonField)getFieldAnnotation().getField()).setSelectedValue(getOnValue());
			} catch (PDFException e) {
				// Failures are passed to the caller; the stack trace prints only when debugging is on.
				if(Logger.isDebugEnabled())
					e.printStackTrace();
				// Wrapping in an unchecked exception keeps the no-throws signature of
				// ButtonWidget.applyValue.
				throw new IllegalStateException(e);
			}
		}
	}

	
	/* (non-Javadoc)
	 * @see com.solvalio.pdf.forms.widgets.ButtonWidget#activate()
	 */
	@Override
	public void activate() {
		//if it is already checked, explicitly prevent change.
		if (!isChecked())
			getFieldController().setButtonState(this, true);
	}
	
	@Override
	public JComponent createEditorComponent() {
		return null;
	}

	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
	 */
	@Override
	public void keyPressed(KeyEvent e) {
		if((e.getKeyCode() == KeyEvent.VK_SPACE || e.getKeyCode() == KeyEvent.VK_ENTER)
				&& getFieldAnnotation().isEditable() && getFieldAnnotation().isInteractive()) {
			// Select this radio button.
			activate();
			repaint();
			// Consuming stops the key from also being handled by the other listeners.
			e.consume();
		}
	}
	
	@Override
	public void mouseClicked(MouseEvent e) {}

	@Override
	public void updateEditor() {
	}

	@Override
	public Object getEditorValue() {
		return null;
	}
}
