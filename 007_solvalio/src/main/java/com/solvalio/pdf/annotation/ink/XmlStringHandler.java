/*
 * Rebuilds XML text from SAX events by appending to one string: start tags with their attributes,
 * escaped character data and end tags, read back through getXml. Local names are used throughout.
 */
package com.solvalio.pdf.annotation.ink;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlStringHandler extends DefaultHandler {
	private String xml = "";
	
	public String getXml() {
		return xml;
	}

	@Override
	public void startElement(String namespace, String localname, String qname, Attributes attr) throws SAXException {
		xml += String.format("<%s ", localname);
		
		if(attr.getLength() > 0) {
			for(int i = 0; i < attr.getLength(); i++) {
				xml += String.format("%s=\"%s\" ", attr.getLocalName(i), escape(attr.getValue(i)));
			}
		}
		
		xml += ">";
	}

	/**
	 * The ampersand is replaced first, so the entities added by the later replacements are not
	 * escaped a second time.
	 */
	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
	
	@Override
	public void endElement(String namespace, String localName, String qName) throws SAXException {
		xml += String.format("</%s>", localName);
	}

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        String tmp = new String(ch, start, length);

        xml += escape(tmp);
    }
}
