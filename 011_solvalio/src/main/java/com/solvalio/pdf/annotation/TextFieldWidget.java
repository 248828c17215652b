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
	 * The field's value changed: the appearance shows the new value.
	 */
	@Override
	public void refresh() {
		if (formField instanceof com.solvalio.pdf.forms.TextFieldWidget) {
			writeTextAppearance(((com.solvalio.pdf.forms.TextFieldWidget) formField).getValue());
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
