package com.solvalio.pdf;

import com.solvalio.xml.XmlElement;

/**
 * The print defaults node of the settings (the values the print dialog starts with). The node is
 * kept as read, so settings written back hold the same values; without one it is empty.
 */
public class PrintDefaults {

	private static final String NODE_NAME = "PrintDefaults"; //$NON-NLS-1$

	private static XmlElement node = new XmlElement(NODE_NAME);

	private PrintDefaults() {
	}

	public static void setFromXML(String xml) {
		XmlElement read = new XmlElement();
		read.parse(xml);
		read.setName(NODE_NAME);
		node = read;
	}

	public static String toXMLString() {
		return node.toString();
	}
}
