/*
 * Marks a selected form field; it adds only its type to SelectionItem.
 */
package com.solvalio.pdf.xfa.fields;

import com.solvalio.pdf.xfa.SelectionItem;
import com.solvalio.pdf.xfa.text.PageComponent;

/**
 * A selected form field.
 */
public class FieldSelectionItem extends SelectionItem {

	public FieldSelectionItem(PageComponent component) {
		super(component);
	}
}
