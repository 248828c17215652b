package com.solvalio.pdfStudio.features.defaults;

import com.solvalio.xml.XmlElement;

import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The default values the features keep between sessions, by name, stored in the settings file
 * under a node of their own. With no value set the node is empty and the settings leave it out.
 */
public class FeatureDefaults {

	public static final String NODE_NAME = "FeatureDefaults"; //$NON-NLS-1$

	private static final Map<String, String> values = new LinkedHashMap<String, String>();

	private FeatureDefaults() {
	}

	/**
	 * The stored values as a node: one child per value, its name the value's name and its text the
	 * value.
	 */
	public static synchronized XmlElement toXML() {
		XmlElement node = new XmlElement(NODE_NAME);
		for (Map.Entry<String, String> e : values.entrySet()) {
			XmlElement value = new XmlElement(e.getKey());
			value.setText(e.getValue());
			node.addChild(value);
		}
		return node;
	}

	/**
	 * Replaces the values with those of a node toXML wrote.
	 */
	public static synchronized void fromXML(XmlElement node) {
		values.clear();
		if (node != null) {
			for (XmlElement value : node.getChildren()) {
				values.put(value.getName(), value.getText());
			}
		}
	}
}
