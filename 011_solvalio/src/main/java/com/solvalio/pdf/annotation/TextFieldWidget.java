package com.solvalio.pdf.annotation;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.forms.FormField2;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.support.PdfMessages;

/**
 * The widget of a text field.
 */
public class TextFieldWidget extends WidgetAnnotation {

	public TextFieldWidget(double pageHeight, FormField2 field, ResourceContext docContext) {
		super(pageHeight, field, docContext);
	}

	@Override
	public String getDisplayName() {
		return PdfMessages.bundle.getString("TextField");
	}

	/**
	 * The appearance streams come from the file; the DA font is written to the normal
	 * appearance's resources.
	 */
	@Override
	public void updateAppearance() throws PDFException {
		updateNormalAppearance();
	}

	/**
	 * The field's value changed: the appearance shows the new value, formatted.
	 */
	@Override
	public void refresh() {
		if (formField instanceof com.solvalio.pdf.forms.TextFieldWidget) {
			writeTextAppearance(formatted(((com.solvalio.pdf.forms.TextFieldWidget) formField).getValue()));
		}
	}

	/**
	 * The value as the field's format script shows it (a number with its decimals, a date); the
	 * value itself where the script fails.
	 */
	private String formatted(String value) {
		try {
			return value == null || value.isEmpty() ? value : runFormatScript(value);
		} catch (PDFException e) {
			return value;
		}
	}

	/**
	 * Sets the widget's MaxLen, the largest number of characters its text may hold, and marks the
	 * appearance for rebuilding.
	 */
	public void setMaxLength(int maxLength) {
		getDictionary().put("MaxLen", new PdfNumber(maxLength));
		invalidate();
	}
}
