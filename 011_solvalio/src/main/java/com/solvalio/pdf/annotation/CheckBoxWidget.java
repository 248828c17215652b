package com.solvalio.pdf.annotation;

import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.forms.FormField2;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.support.PdfMessages;

import java.util.Enumeration;

/**
 * The widget of a check box. It is on when the field's value names its on state, the state of
 * its normal appearance other than Off.
 */
public class CheckBoxWidget extends WidgetAnnotation {
	private String onValue;

	public CheckBoxWidget(double pageHeight, FormField2 field, ResourceContext docContext) {
		super(pageHeight, field, docContext);
	}

	@Override
	public String getDisplayName() {
		return PdfMessages.bundle.getString("CheckBox");
	}

	/**
	 * The on and Off appearances come from the file; the check state picks one and the DA font
	 * is written to the normal appearance's resources.
	 */
	@Override
	public void updateAppearance() throws PDFException {
		updateCheckState();
		updateNormalAppearance();
	}

	/**
	 * The field's value changed: the appearance state follows it.
	 */
	@Override
	public void refresh() {
		updateCheckState();
	}

	/**
	 * @return the name of the on state; without one set, the first key of the normal appearance
	 *         dictionary that is not Off, or null.
	 */
	public String getOnValue() {
		if (onValue == null) {
			onValue = findOnState(getDictionary());
		}
		return onValue;
	}

	public void setOnValue(String onValue) {
		this.onValue = onValue;
	}

	/**
	 * Sets the appearance state to the on state when the field's V names it, else to Off.
	 */
	public void updateCheckState() {
		try {
			PdfObject value = formField.getDictionary().get("V");
			String on = getOnValue();
			if (value != null && on != null && on.equals(value.asString())) {
				setAppearanceState(on);
			} else {
				setAppearanceState("Off");
			}
		} catch (PDFException e) {
			Logger.error(e);
		}
	}

	static String findOnState(PdfDictionary widgetDict) {
		try {
			PdfObject ap = widgetDict != null ? widgetDict.get("AP") : null;
			PdfObject normal = ap instanceof PdfDictionary ? ((PdfDictionary) ap).get("N") : null;
			if (normal instanceof PdfDictionary) {
				for (Enumeration<String> keys = ((PdfDictionary) normal).keys(); keys.hasMoreElements();) {
					String key = keys.nextElement();
					if (!"Off".equals(key)) {
						return key;
					}
				}
			}
		} catch (PDFException e) {
			Logger.error(e);
		}
		return null;
	}
}
