package com.solvalio.settings;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import com.solvalio.xml.XmlElement;

/**
 * A node of settings: a named element with string values under keys and child nodes, saved as XML.
 * The values are the attributes of the element and the children its child elements, so
 * <code>&lt;root&gt;&lt;tsa url="..." user="..."/&gt;&lt;/root&gt;</code> is a root node holding one
 * child. Reading and writing go through {@link XmlElement}.
 */
public class ActionSettings {
	private String name;
	private String text;
	private final Map<String, String> values = new LinkedHashMap<String, String>();
	private final Vector<ActionSettings> children = new Vector<ActionSettings>();

	/** A node without a name, to be named or filled by load or parse. */
	public ActionSettings() {
	}

	public ActionSettings(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The text inside the element ("" when there is none). */
	public String getText() {
		return text != null ? text : "";
	}

	// ------------------------------------------------------------------ values

	/** The value under a key, or null when there is none. */
	public String get(String key) {
		return values.get(key);
	}

	public String getString(String key, String def) {
		String v = values.get(key);
		return v != null ? v : def;
	}

	/** The value as a whole number; 0 when it is missing or not a number. */
	public int getInt(String key) {
		return getInt(key, 0);
	}

	/** The value as a whole number; def when it is missing or not a number. */
	public int getInt(String key, int def) {
		String v = values.get(key);
		if (v != null) {
			try {
				return Integer.parseInt(v.trim());
			} catch (NumberFormatException e) {
				// not a number
			}
		}
		return def;
	}

	public long getLong(String key, long def) {
		String v = values.get(key);
		if (v != null) {
			try {
				return Long.parseLong(v.trim());
			} catch (NumberFormatException e) {
				// not a number
			}
		}
		return def;
	}

	public double getDouble(String key, double def) {
		String v = values.get(key);
		if (v != null) {
			try {
				return Double.parseDouble(v.trim());
			} catch (NumberFormatException e) {
				// not a number
			}
		}
		return def;
	}

	/** True when the value is trueValue, false when it is falseValue, def otherwise; case is ignored. */
	public boolean getBoolean(String key, String trueValue, String falseValue, boolean def) {
		String v = values.get(key);
		if (v != null) {
			if (v.equalsIgnoreCase(trueValue)) {
				return true;
			}
			if (v.equalsIgnoreCase(falseValue)) {
				return false;
			}
		}
		return def;
	}

	/** Sets the value under a key to the text of a value (true/false for booleans); null removes it. */
	public void put(String key, Object value) {
		if (value == null) {
			values.remove(key);
		} else {
			values.put(key, value.toString());
		}
	}

	public void putInt(String key, int value) {
		values.put(key, Integer.toString(value));
	}

	/** The keys in the order they were set or read. */
	public Enumeration<String> getPropertyNames() {
		return Collections.enumeration(new Vector<String>(values.keySet()));
	}

	// ------------------------------------------------------------------ children

	public void addChild(ActionSettings child) {
		children.add(child);
	}

	/** Removes the child itself, not a child equal to it. */
	public void removeChild(ActionSettings child) {
		for (int i = 0; i < children.size(); i++) {
			if (children.get(i) == child) {
				children.remove(i);
				return;
			}
		}
	}

	public int getChildCount() {
		return children.size();
	}

	public ActionSettings getChild(int index) {
		return children.get(index);
	}

	/** The first child with a name, or null. */
	public ActionSettings getChild(String name) {
		for (ActionSettings c : children) {
			if (name.equals(c.name)) {
				return c;
			}
		}
		return null;
	}

	public Vector<ActionSettings> getChildren() {
		return new Vector<ActionSettings>(children);
	}

	/** The children with a name. */
	public Vector<ActionSettings> getChildren(String name) {
		Vector<ActionSettings> v = new Vector<ActionSettings>();
		for (ActionSettings c : children) {
			if (name.equals(c.name)) {
				v.add(c);
			}
		}
		return v;
	}

	/** The first node with a name at any depth below this one, searching depth first; or null. */
	public ActionSettings findElement(String name) {
		for (ActionSettings c : children) {
			if (name.equals(c.name)) {
				return c;
			}
			ActionSettings found = c.findElement(name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	// ------------------------------------------------------------------ XML form

	/** Replaces this node with the root element of an XML text. */
	public void parse(String xml) {
		XmlElement e = new XmlElement();
		e.parse(xml);
		fromXml(e);
	}

	/** Replaces this node with the settings saved in a file. */
	public void load(File file) throws IOException {
		XmlElement e = new XmlElement();
		e.read(file);
		fromXml(e);
	}

	public void load(InputStream in) throws IOException {
		XmlElement e = new XmlElement();
		e.read(in);
		fromXml(e);
	}

	private void fromXml(XmlElement e) {
		name = e.getName();
		String t = e.getText();
		text = t.length() > 0 ? t : null;
		values.clear();
		children.clear();
		for (Enumeration<String> keys = e.getAttributeNames(); keys.hasMoreElements();) {
			String key = keys.nextElement();
			values.put(key, e.getAttribute(key));
		}
		for (XmlElement c : e.getChildren()) {
			ActionSettings child = new ActionSettings();
			child.fromXml(c);
			children.add(child);
		}
	}

	private XmlElement toXml() {
		XmlElement e = new XmlElement(name);
		for (Map.Entry<String, String> v : values.entrySet()) {
			e.setAttribute(v.getKey(), v.getValue());
		}
		if (text != null) {
			e.setText(text);
		}
		for (ActionSettings c : children) {
			e.addChild(c.toXml());
		}
		return e;
	}

	/** Writes the settings as a UTF-8 XML document. */
	public void write(OutputStream out) throws IOException {
		toXml().write(out);
	}

	public void write(File file) throws IOException {
		toXml().write(file);
	}

	/** The XML of this node and everything below it. */
	@Override
	public String toString() {
		return toXml().toString();
	}
}
