package com.solvalio.pdf.forms.widgets;

import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.document.fields.CheckBoxField;
import com.solvalio.pdf.forms.annotation.CheckBoxAnnotation;
import com.solvalio.pdf.forms.annotation.FieldAnnotation;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.viewer.actions.ActionHandler;

import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;

import javax.swing.JComponent;

/**
 * Check box whose checked state is the field value equalling this widget's on value.
 */
public class CheckBoxWidget extends ButtonWidget {
	
	private static final long serialVersionUID = -5618806238146171321L;
	
	public CheckBoxWidget(FieldAnnotation annotation, Point2D origin, ActionHandler viewer) {
		super(annotation, origin, viewer);
		// The annotation must be a CheckBoxAnnotation, or the cast throws.
		setOnValue(((CheckBoxAnnotation)annotation).getOnValue());
	}
	
	/**
	 * Turn the check box on/off.
	 */
	@Override
	public void activate() {
		// Toggles via the field controller rather than setting the value directly.
		getFieldController().setButtonState(this, !isChecked());
	}
	
	@Override
	public JComponent createEditorComponent() {
		return null;
	}
	
	/**
	 * @return true if the field value equals the on value of this check box.
	 */
	@Override
	public boolean isChecked() {
		return ColorUtil.isEqual(getFieldAnnotation().getValue(), getOnValue());
	}
	

	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
	 */
	@Override
	public void keyPressed(KeyEvent e) {
		if((e.getKeyCode() == KeyEvent.VK_SPACE || e.getKeyCode() == KeyEvent.VK_ENTER)
				&& getFieldAnnotation().isEditable() && getFieldAnnotation().isInteractive()) {
			// Toggle between the on an off states for the check box.
			activate();
			repaint();
			e.consume();
		}
	}
	
	/**
	 * @param state
	 */
	@Override
	public void applyValue(boolean state)  {
		try {
			if ( state)
				((CheckBoxField)getFieldAnnotation().getField()).setCheckedValue(getOnValue());
			else
				((CheckBoxField)getFieldAnnotation().getField()).setCheckedValue("Off"); //$NON-NLS-1$
		} catch (PDFException e) {
			// Failures are passed to the caller; the stack trace prints only when tracing is on.
			if(Logger.isTraceEnabled())
				e.printStackTrace();
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void updateEditor() {
	}

	@Override
	public Object getEditorValue() {
		return null;
	}
}
