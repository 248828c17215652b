/*
 * Gives FormField2 subclasses that carry no value a shared set of empty overrides: the value text
 * is null, and the XML, XFDF, binding, value-setting, appearance-refresh and writing hooks do
 * nothing. SignatureField and UnknownField build on it and supply their own type, interactivity
 * and kid binding.
 */
package com.solvalio.pdf.forms;

import com.solvalio.document.Destinations;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.fonts.ParseContext;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.util.PdfWriter;
import com.solvalio.xml.XmlElement;

/**
 * A field that holds no value of its own: it has no value text, and reading, writing, binding,
 * XFDF export and value updates do nothing.
 */
public abstract class ValuelessField extends FormField2 {

	/**
	 * Passes everything straight to FormField2 and adds no state of its own.
	 */
	public ValuelessField(AcroForm form, FormField2 parent, PdfDictionary dictionary, ParseContext decodeParams, int objnum, int gennum, Destinations dests) throws PDFException {
		super(form, parent, dictionary, decodeParams, objnum, gennum, dests);
	}

	@Override
	protected String getValueText() {
		// Null for every subclass, since none of these fields has a value text of its own.
		return null;
	}

	@Override
	protected void refreshAppearance() throws PDFException {
	}

	@Override
	protected void appendXml(XmlElement root) {
	}

	@Override
	protected void readXml(XmlElement root) throws PDFException {
	}

	@Override
	protected void readXmlState(XmlElement field, boolean safe) {
	}

	@Override
	protected void writeObject(PdfWriter ps) {
	}

	@Override
	protected void applyBinding(XmlElement bindingNode, String value) {
	}

	@Override
	protected void applyBindingNodes(XmlElement node, XmlElement boundI) {
	}

	@Override
	protected void applyBindingRef(XmlElement ref, XmlElement node, String value) {
	}

	/**
	 * Values set on these fields are dropped; SignatureField puts its signature in /V through
	 * setReferences instead.
	 */
	@Override
	protected void setValue(Object value) {
	}

	@Override
	protected void appendXfdf(StringBuffer buff, boolean xdp) {
	}
}
