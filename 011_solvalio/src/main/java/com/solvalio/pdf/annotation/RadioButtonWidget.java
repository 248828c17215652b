package com.solvalio.pdf.annotation;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.forms.FormField2;
import com.solvalio.pdf.forms.RadioButtonGroup;
import com.solvalio.pdf.support.PdfMessages;

/**
 * One button of a radio button group. Its on state names the option it stands for.
 */
public class RadioButtonWidget extends WidgetAnnotation {
	private String onValue;
	private int borderShape = 0;

	public RadioButtonWidget(double pageHeight, FormField2 field, ResourceContext docContext) {
		super(pageHeight, field, docContext);
	}

	/**
	 * The group's value changed: the button shows its on state when the value names it, else Off.
	 */
	@Override
	public void refresh() {
		String on = getOnValue();
		String value = formField instanceof RadioButtonGroup ? ((RadioButtonGroup) formField).getSelectedValue() : null;
		setAppearanceState(on != null && on.equals(value) ? on : "Off"); //$NON-NLS-1$
	}

	@Override
	public String getDisplayName() {
		return PdfMessages.bundle.getString("RadioButton");
	}

	@Override
	public void updateAppearance() throws PDFException {
		updateNormalAppearance();
	}

	/**
	 * @return the name of the on state; without one set, the normal appearance state that is
	 *         not Off, or null.
	 */
	public String getOnValue() {
		if (onValue == null) {
			onValue = CheckBoxWidget.findOnState(getDictionary());
		}
		return onValue;
	}

	public void setOnValue(String onValue) {
		this.onValue = onValue;
	}

	/**
	 * @return the shape of the button's border: 0 for a circle, 1 for a square
	 */
	public int getBorderShape() {
		return borderShape;
	}

	public void setBorderShape(int borderShape) {
		this.borderShape = borderShape;
	}
}
