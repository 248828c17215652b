package com.solvalio.pdf.annotation;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.forms.FormField2;
import com.solvalio.pdf.support.PdfMessages;

/**
 * The widget of a list box field.
 */
public class ListBoxWidget extends WidgetAnnotation {

	public ListBoxWidget(double pageHeight, FormField2 field, ResourceContext docContext) {
		super(pageHeight, field, docContext);
	}

	@Override
	public String getDisplayName() {
		return PdfMessages.bundle.getString("ListBox");
	}

	/**
	 * The appearance streams come from the file; the DA font is written to the normal
	 * appearance's resources.
	 */
	@Override
	public void updateAppearance() throws PDFException {
		updateNormalAppearance();
	}
}
