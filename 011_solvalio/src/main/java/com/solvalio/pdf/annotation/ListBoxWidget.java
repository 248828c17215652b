package com.solvalio.pdf.annotation;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.forms.ChoiceField;
import com.solvalio.pdf.forms.FormField2;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.support.PdfMessages;

/**
 * The widget of a list box field.
 */
public class ListBoxWidget extends WidgetAnnotation {

	public ListBoxWidget(double pageHeight, FormField2 field, ResourceContext docContext) {
		super(pageHeight, field, docContext);
	}

	/**
	 * The field's items or choice changed: the marked text of the normal appearance (made as the
	 * text's is) is written again.
	 */
	@Override
	public void refresh() {
		if (!(formField instanceof ChoiceField) || ((ChoiceField) formField).getExportValues() == null) {
			return;
		}
		writeTextAppearance(null);
	}

	/**
	 * The items that fit, one a line in the DA font, the chosen ones on a highlight; the list
	 * starts where the first chosen item is in view.
	 */
	@Override
	protected String markedText(String value, String daText, float size, double w, double h) {
		if (!(formField instanceof ChoiceField) || ((ChoiceField) formField).getExportValues() == null) {
			return super.markedText(value, daText, size, w, h);
		}
		ChoiceField field = (ChoiceField) formField;
		java.util.List<String> items = field.getDisplayValues() != null ? field.getDisplayValues() : field.getExportValues();
		int[] chosen = field.getIndices(field.getSelectedValues());
		double line = size * 1.15;
		int top = chosen.length > 0 ? Math.max(0, chosen[0] - (int) ((h - 2) / line) + 1) : 0;
		StringBuilder body = new StringBuilder();
		for (int i = top; i < items.size() && (i - top) * line < h - 2; i++) {
			double y = h - 1 - (i - top + 1) * line;
			for (int c : chosen) {
				if (c == i) {
					body.append(" 0.6 0.75 0.85 rg 1 " + y + " " + (w - 2) + " " + line + " re f");
				}
			}
			body.append(" BT " + daText + " 2 " + (y + (line - size * 0.7) / 2) + " Td "
					+ PdfString.encodeString(items.get(i).toCharArray(), true, false) + " Tj ET");
		}
		return body.toString().trim();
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
