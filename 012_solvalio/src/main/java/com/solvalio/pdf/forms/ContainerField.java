/*
 * Represents a form field that only groups child fields and has no widget on a page. Reading and
 * writing XML, the PDF field object and XFDF are each passed to every child in turn. The value,
 * appearance and binding methods return null or false, or do nothing. createContainer builds a
 * container from a dictionary that holds only its name.
 */
package com.solvalio.pdf.forms;

import com.solvalio.document.Destinations;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.form.FormField;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.fonts.ParseContext;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.util.PdfWriter;
import com.solvalio.xml.XmlElement;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * A FormField that is a container for other FormFields. Does not have a representation on the page
 */
public class ContainerField extends FormField2 {

	public static final String CONTAINER_TYPE = "Container";
	/**
	 * Set by setLabel and returned by getLabel; no other method here reads it.
	 */
	private String label = null;
	
	/**
	 * Creates a container field from its field dictionary.
	 */
	protected ContainerField(AcroForm acroform, FormField2 parent, PdfDictionary node, ParseContext doc, int index, int pageIndex, Destinations namedDests) throws PDFException {
		super(acroform, parent, node, doc, index, pageIndex, namedDests);
	}

	@Override
	protected void appendXml(XmlElement fieldElem) {
		// All children write into the same element, so their XML sits side by side under the
		// caller's element.
		if (children != null) {
			for(int i = 0; i < children.size(); i++) {
				FormField2 kid  = (FormField2) children.get(i);
				kid.writeXml(fieldElem);
			}
		}
	}
	
	@Override
	protected void readXmlState(XmlElement dataElement, boolean includeAppearance) {
		XmlElement elemParent = dataElement;
		// With appearance included, the children's state goes into a new element named by
		// getSafeName, nested in dataElement. Without it, children write straight into
		// dataElement.
		if (includeAppearance) {
			elemParent = new XmlElement(getSafeName());
			dataElement.addChild(elemParent);
		}
		if (children != null) {
			for(int i = 0; i < children.size(); i++) {
				FormField2 kid  = (FormField2) children.get(i);
				kid.readXmlState(elemParent, includeAppearance);
			}
		}
	}

	@Override
	protected void writeObject(PdfWriter pw) throws PDFException, IOException {
		if (children != null) {
			// Each child is written as an inline dictionary inside /Kids rather than as a
			// reference. With no children, nothing at all is written.
			pw.writeString("/Kids [\n");
			for(int i = 0; i < children.size(); i++) {
				FormField2 kid  = (FormField2) children.get(i);
				pw.writeString("<<\n");
				kid.writeFieldObject(pw);					
				pw.writeString(">>\n");
			}
			pw.writeString("]\n");
		} 		
	}
	
	@Override
	protected void readXml(XmlElement dataElement) throws PDFException {
		// convert elements to the PdfDocument
		Vector<XmlElement> elements = dataElement.getChildren("field");
		if (elements != null && elements.size() > 0) {
			for(int i = 0; i < elements.size(); i++) {
				dataElement = elements.elementAt(i);
				if (dataElement == null) {
					continue;
				}
				// save the new values in the PdfDocument
				String n = ColorUtil.asString(dataElement.getAttribute("name"));
				if (n != null) {
					FormField2 kid = (FormField2) findChild(n);
					if (kid != null) {
						kid.readFromXml(dataElement);
					}
				}
			}
		}
	}
	
	@Override
	protected void appendXfdf(StringBuffer buf, boolean excludeNonPrint) throws UnsupportedEncodingException {
		// Children that shouldDisplay rejects are skipped. The added flag puts '&' only between
		// written children: for kids a, hidden b and c, the output is a's text, '&', then c's
		// text, with no leading or trailing '&'.
		boolean added = false;
		if (children != null && children.size() > 0) {
			for(int i = 0; i < children.size(); i++) {
				FormField2 field = (FormField2) children.get(i);
				if (!field.shouldDisplay(excludeNonPrint)) {
					continue;
				}
				if (added) {
					buf.append('&');
				}
				field.appendXfdf(buf, excludeNonPrint);
				added = true;
			}
		}
	}
	
	protected String getFieldValue() {
		return null;
	}
	@Override
	public String getFieldType() {
		return null;
	}
	@Override
	protected boolean isInteractive() {
		return false;
	}
	@Override
	protected String getValueText() {
		return null;
	}
	@Override
	protected void bindKid(FormField2 kid, PdfDictionary dict) {
	}
	@Override
	protected void applyBindingNodes(XmlElement binding, XmlElement dataElement) throws PDFException {
	}
	@Override
	protected void applyBindingRef(XmlElement binding, XmlElement dataElement, String bindRef) throws PDFException {
	}

	@Override
	protected void applyBinding(XmlElement dataElement, String bindRef) {
	}
	@Override
	protected void refreshAppearance() throws PDFException {
	}
	
	public String getTypeName() {
		return CONTAINER_TYPE;
	}

	public boolean hasValue() {
		return false;
	}

	@Override
	protected void setValue(Object value) throws PDFException {
	}
	
	/**
	 * The new dictionary holds only the /T name entry. Default resources come from the form, and
	 * no named destinations are passed.
	 */
	public static ContainerField createContainer(AcroForm acroform, FormField2 parent, String name) throws PDFException {
		PdfDictionary dictionary = new PdfDictionary();
		dictionary.put("T", new PdfString(name));
		return new ContainerField(acroform, parent, dictionary, acroform.getDefaultResources(), 0, 0, null);
	}

	public void setLabel(String label) {
		this.label = label;
	}
	
	public String getLabel() {
		return label;
	}
	
	@Override
	public XmlElement toXml() throws PDFException {
		XmlElement xml = super.toXml();
		if (children != null) {
			for (FormField kid: children) {
				xml.addChild(((FormField2) kid).toXml());
			}
		}
		return xml;
	}
	
}
