package com.solvalio.pdf.annotation;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.forms.ChoiceField;
import com.solvalio.pdf.forms.FormField2;
import com.solvalio.pdf.support.PdfMessages;

/**
 * The widget of a combo box field.
 */
public class ComboBoxWidget extends WidgetAnnotation {

	public ComboBoxWidget(double pageHeight, FormField2 field, ResourceContext docContext) {
		super(pageHeight, field, docContext);
	}

	/**
	 * The field's choice changed: the appearance shows the chosen item's display text.
	 */
	@Override
	public void refresh() {
		if (formField instanceof ChoiceField) {
			ChoiceField field = (ChoiceField) formField;
			String value = field.getSelectedValue();
			int index = field.getExportValues() == null ? -1 : field.getExportValues().indexOf(value);
			writeTextAppearance(index >= 0 && field.getDisplayValues() != null ? field.getDisplayValues().get(index) : value);
		}
	}

	@Override
	public String getDisplayName() {
		return PdfMessages.bundle.getString("ComboBox");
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
