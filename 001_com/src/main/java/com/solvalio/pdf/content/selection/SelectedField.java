package com.solvalio.pdf.content.selection;

import com.solvalio.pdf.content.objects.PageObject;

/**
 * A selected widget of a form field and the page it lies on.
 */
public class SelectedField extends SelectedObject {

	public SelectedField(PageObject object, int pageIndex) {
		super(object, pageIndex);
	}
}
