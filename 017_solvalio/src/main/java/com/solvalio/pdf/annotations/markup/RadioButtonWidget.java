package com.solvalio.pdf.annotations.markup;

import com.solvalio.pdf.annotations.WidgetRadioButton;
import com.solvalio.pdf.annotations.support.RadioButtonComponent;
import com.solvalio.pdf.document.page.PageContext;
import com.solvalio.pdf.form.fields.BaseField;
import com.solvalio.pdf.form.fields.RadioButtonField;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdfViewer.actions.IPDFActionHandler;

import java.awt.geom.Point2D;

import javax.swing.JComponent;

/**
 * Widget annotation representing a radio button.
 */
public class RadioButtonWidget extends WidgetAnnotation implements WidgetRadioButton {

	/**
	 * Construct a new RadioButtonWidget.
	 * @param pageRotation
	 * @param field
	 * @param pageInfo
	 */
	public RadioButtonWidget (double pageRotation, BaseField field, PageContext pageInfo) {		
		super(pageRotation, field, pageInfo);
	}
	
	@Override
	public JComponent createComponent(Point2D desiredLocation, IPDFActionHandler actionHandler) {
		// Each call creates a new Swing component bound to this widget.
		return new RadioButtonComponent(this, desiredLocation, actionHandler);
	}

	/**
	 * Called when the value of the field changes.
	 */
	public void fieldValueChanged(){
		
		// Get the field's current value
		String fieldVal = getRadioField().getValue();
		
		// Turn on if it's the on value (i.e. field value matches widget on value)
		if (fieldVal != null &&  ColorUtil.isEqual(fieldVal, getOnValue()))
			setAppearanceState(fieldVal);
		else
			setAppearanceState("Off");		 //$NON-NLS-1$
		
		// Repaint the dirty state...
		if (getComponent() != null)
			getComponent().repaint();
	}
	
	/**
	 * Convenience method to get the radio button field.
	 * @return
	 */
	public RadioButtonField getRadioField(){
		// Throws ClassCastException if the widget's field is not a RadioButtonField.
		return (RadioButtonField)formField;
	}
}
