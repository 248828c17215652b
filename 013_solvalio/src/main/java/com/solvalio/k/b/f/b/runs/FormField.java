/*
 * Wraps a form field's OOXML data as a document element. The constructor builds one
 * CheckBoxStateFactory from the field data and the run parser. getFormField returns that same
 * factory on each call, and accept passes this element to the visitor's matching visit overload.
 */
package com.solvalio.k.b.f.b.runs;

import com.solvalio.docmodel.api.content.elements.ElementVisitor;
import com.solvalio.docmodel.api.content.elements.FormFieldElement;
import com.solvalio.layout3.document.elements.CheckBoxFactory;
import com.solvalio.layout3.document.elements.CheckBoxStateFactory;
import com.solvalio.k.b.paragraph.RunParser;

import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTFFData;

public class FormField implements FormFieldElement {
	private CheckBoxFactory formField;

	public FormField(CTFFData ffdata, RunParser parser) {
		formField = new CheckBoxStateFactory(ffdata, parser);
	}

	@Override
	public CheckBoxFactory getFormField() {
		return formField;
	}

	@Override
	public void accept(ElementVisitor ev) {
		ev.visit(this);
	}
}
