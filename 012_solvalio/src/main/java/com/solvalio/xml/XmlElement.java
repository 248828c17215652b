package com.solvalio.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A node of an XML tree, as used for XMP metadata, XFA forms, XFDF and the settings files.
 * <p>
 * An element has a qualified name ("rdf:Description"), attributes in the order they were set, and
 * child nodes. A child is an element or a text node; a text node has no name and holds text only.
 * Names are not namespace resolved: xmlns declarations are plain attributes. Text is held
 * unescaped and escaped when written, so a title "A &amp; B" is written as A &amp;amp; B and read
 * back as "A &amp; B".
 * <p>
 * Parsing uses the JDK's DOM parser. White space between elements is dropped when an element holds
 * elements and white space only; in mixed content every text node is kept.
 */
public class XmlElement {
	private String name;
	private String text;
	private final Map<String, String> attributes = new LinkedHashMap<String, String>();
	private final Vector<XmlElement> children = new Vector<XmlElement>();

	/** An element without a name, to be filled by one of the parse or read methods. */
	public XmlElement() {
	}

	public XmlElement(String name) {
		this.name = name;
	}

	private static XmlElement textNode(String text) {
		XmlElement t = new XmlElement();
		t.text = text;
		return t;
	}

	private boolean isTextNode() {
		return name == null && text != null;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	// ------------------------------------------------------------------ text

	/** The text of a text node, or the text directly inside an element ("" when there is none). */
	public String getText() {
		if (isTextNode()) {
			return text;
		}
		StringBuilder sb = new StringBuilder();
		for (XmlElement c : children) {
			if (c.isTextNode()) {
				sb.append(c.text);
			}
		}
		return sb.toString();
	}

	/** Replaces the text directly inside the element; child elements stay. */
	public void setText(String value) {
		if (isTextNode()) {
			text = value;
			return;
		}
		for (int i = children.size() - 1; i >= 0; i--) {
			if (children.get(i).isTextNode()) {
				children.remove(i);
			}
		}
		if (value != null) {
			children.add(0, textNode(value));
		}
	}

	/** Replaces the children with the elements and text of an XML fragment. */
	public void setInnerXml(String xml) {
		XmlElement wrapper = new XmlElement();
		wrapper.parse("<r>" + stripDeclaration(xml) + "</r>");
		children.clear();
		children.addAll(wrapper.children);
	}

	private static String stripDeclaration(String xml) {
		String s = xml.trim();
		if (s.startsWith("\uFEFF")) {
			s = s.substring(1);
		}
		if (s.startsWith("<?xml")) {
			int end = s.indexOf("?>");
			if (end >= 0) {
				s = s.substring(end + 2);
			}
		}
		return s;
	}

	// ------------------------------------------------------------------ attributes

	/** The attribute's value, or null when the element does not have it. */
	public String getAttribute(String name) {
		return attributes.get(name);
	}

	public String getString(String name, String def) {
		String v = getAttribute(name);
		return v != null ? v : def;
	}

	/** The attribute names in the order the attributes were set or read. */
	public Enumeration<String> getAttributeNames() {
		return Collections.enumeration(new Vector<String>(attributes.keySet()));
	}

	/** Sets an attribute to the text of a value; null removes it. */
	public void setAttribute(String name, Object value) {
		if (value == null) {
			attributes.remove(name);
		} else {
			attributes.put(name, value.toString());
		}
	}

	public void removeAttribute(String name) {
		attributes.remove(name);
	}

	/** The attribute as a whole number; def when it is missing or not a number. */
	public int getInt(String name, int def) {
		String v = getAttribute(name);
		if (v != null) {
			try {
				return Integer.parseInt(v.trim());
			} catch (NumberFormatException e) {
				// not a number
			}
		}
		return def;
	}

	/** The attribute as a number; 0 when it is missing or not a number. */
	public double getDoubleAttribute(String name) {
		return getDouble(name, 0);
	}

	/** True when the attribute is trueValue, false when it is falseValue, def otherwise; case is ignored. */
	public boolean getBoolean(String name, String trueValue, String falseValue, boolean def) {
		String v = getAttribute(name);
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

	// ------------------------------------------------------------------ settings stored in attributes

	public void setInt(String key, int value) {
		setAttribute(key, Integer.toString(value));
	}

	public void putDouble(String key, double value) {
		setAttribute(key, Double.toString(value));
	}

	public long getLong(String key, long def) {
		String v = getAttribute(key);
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
		String v = getAttribute(key);
		if (v != null) {
			try {
				return Double.parseDouble(v.trim());
			} catch (NumberFormatException e) {
				// not a number
			}
		}
		return def;
	}

	// ------------------------------------------------------------------ children

	public void addChild(XmlElement child) {
		children.add(child);
	}

	/** Removes the child itself, not a child equal to it. */
	public void removeChild(XmlElement child) {
		for (int i = 0; i < children.size(); i++) {
			if (children.get(i) == child) {
				children.remove(i);
				return;
			}
		}
	}

	/** Removes every child, elements and text. */
	public void removeChildren() {
		children.clear();
	}

	/** The number of child nodes, text nodes included. */
	public int getChildCount() {
		return children.size();
	}

	/** Child node i, text nodes included. */
	public XmlElement getChild(int index) {
		return children.get(index);
	}

	/** The child nodes, text nodes included. */
	public Vector<XmlElement> getChildNodes() {
		return new Vector<XmlElement>(children);
	}

	/** The child elements. */
	public Vector<XmlElement> getChildren() {
		Vector<XmlElement> v = new Vector<XmlElement>();
		for (XmlElement c : children) {
			if (!c.isTextNode()) {
				v.add(c);
			}
		}
		return v;
	}

	/** The child elements with a name. */
	public Vector<XmlElement> getChildren(String name) {
		Vector<XmlElement> v = new Vector<XmlElement>();
		for (XmlElement c : children) {
			if (name.equals(c.name)) {
				v.add(c);
			}
		}
		return v;
	}

	/** The first child element with a name, or null. */
	public XmlElement getChild(String name) {
		for (XmlElement c : children) {
			if (name.equals(c.name)) {
				return c;
			}
		}
		return null;
	}

	/** The first element with a name at any depth below this one, searching depth first; or null. */
	public XmlElement findElement(String name) {
		for (XmlElement c : children) {
			if (name.equals(c.name)) {
				return c;
			}
			XmlElement found = c.findElement(name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	// ------------------------------------------------------------------ data paths

	/**
	 * The element at a data path below this one: names separated by dots, each optionally with an
	 * index among the children of that name, as in "address.line[1]". A leading "$record.",
	 * "$data." or "$." is skipped. With create, missing elements are added.
	 */
	private XmlElement elementAt(String path, boolean create) {
		String p = path.trim();
		for (String prefix : new String[] { "$record.", "$data.", "$." }) {
			if (p.startsWith(prefix)) {
				p = p.substring(prefix.length());
				break;
			}
		}
		XmlElement e = this;
		for (String part : p.split("\\.")) {
			if (part.length() == 0 || part.equals("$")) {
				continue;
			}
			int index = 0;
			int bracket = part.indexOf('[');
			if (bracket > 0 && part.endsWith("]")) {
				try {
					index = Integer.parseInt(part.substring(bracket + 1, part.length() - 1).trim());
				} catch (NumberFormatException ex) {
					index = 0;
				}
				part = part.substring(0, bracket);
			}
			Vector<XmlElement> same = e.getChildren(part);
			if (index < same.size()) {
				e = same.get(index);
			} else if (create) {
				XmlElement added = null;
				for (int i = same.size(); i <= index; i++) {
					added = new XmlElement(part);
					e.addChild(added);
				}
				e = added;
			} else {
				return null;
			}
		}
		return e;
	}

	/** The text of the element at a data path, "" when there is none. */
	public String getValueAt(String path) {
		XmlElement e = elementAt(path, false);
		return e != null ? e.getText() : "";
	}

	/** Sets the text of the element at a data path, adding the elements that are missing. */
	public void setTextAt(String path, String value) {
		elementAt(path, true).setText(value);
	}

	// ------------------------------------------------------------------ parsing

	/** Replaces this element with the root element of an XML text. */
	public void parse(String xml) {
		parse(new InputSource(new StringReader(stripDeclaration(xml))));
	}

	/**
	 * Parses the element that starts at a position of a text, up to its matching end tag; text
	 * before and after it, such as an XMP packet wrapper, is left out.
	 */
	public void parseFrom(String text, int start) {
		int nameEnd = start + 1;
		while (nameEnd < text.length() && !Character.isWhitespace(text.charAt(nameEnd)) && text.charAt(nameEnd) != '>'
				&& text.charAt(nameEnd) != '/') {
			nameEnd++;
		}
		String tag = text.substring(start + 1, nameEnd);
		int depth = 0;
		int i = start;
		while (i >= 0 && i < text.length()) {
			int open = text.indexOf("<" + tag, i);
			int close = text.indexOf("</" + tag, i);
			if (open >= 0 && (close < 0 || open < close) && isTagEnd(text, open + 1 + tag.length())) {
				int gt = text.indexOf('>', open);
				if (gt < 0) {
					break;
				}
				if (text.charAt(gt - 1) != '/') {
					depth++;
				} else if (depth == 0) {
					parse(text.substring(start, gt + 1));
					return;
				}
				i = gt + 1;
			} else if (close >= 0 && (open < 0 || close < open) && isTagEnd(text, close + 2 + tag.length())) {
				int gt = text.indexOf('>', close);
				if (gt < 0) {
					break;
				}
				if (--depth == 0) {
					parse(text.substring(start, gt + 1));
					return;
				}
				i = gt + 1;
			} else if (open >= 0 || close >= 0) {
				i = Math.min(open < 0 ? Integer.MAX_VALUE : open, close < 0 ? Integer.MAX_VALUE : close) + 1;
			} else {
				break;
			}
		}
		parse(text.substring(start));
	}

	private static boolean isTagEnd(String text, int pos) {
		if (pos >= text.length()) {
			return false;
		}
		char c = text.charAt(pos);
		return c == '>' || c == '/' || Character.isWhitespace(c);
	}

	public void parse(InputStream in) throws IOException {
		read(in);
	}

	public void parse(File file) throws IOException {
		read(file);
	}

	public void read(InputStream in) throws IOException {
		try {
			parse(new InputSource(in));
		} catch (XmlException e) {
			if (e.getCause() instanceof IOException) {
				throw (IOException) e.getCause();
			}
			throw e;
		}
	}

	public void read(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			read(in);
		} finally {
			in.close();
		}
	}

	private void parse(InputSource source) {
		Document doc;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(false);
			f.setValidating(false);
			f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			f.setFeature("http://xml.org/sax/features/external-general-entities", false);
			f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			f.setXIncludeAware(false);
			DocumentBuilder b = f.newDocumentBuilder();
			b.setErrorHandler(null);
			doc = b.parse(source);
		} catch (SAXException e) {
			throw new XmlException(e.getMessage(), e);
		} catch (IOException e) {
			throw new XmlException(e.getMessage(), e);
		} catch (ParserConfigurationException e) {
			throw new XmlException(e.getMessage(), e);
		}
		name = null;
		text = null;
		attributes.clear();
		children.clear();
		fill(this, doc.getDocumentElement());
	}

	private static void fill(XmlElement e, Node node) {
		e.name = node.getNodeName();
		NamedNodeMap attrs = node.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Node a = attrs.item(i);
			e.attributes.put(a.getNodeName(), a.getNodeValue());
		}
		NodeList list = node.getChildNodes();
		boolean hasElements = false, hasText = false;
		for (int i = 0; i < list.getLength(); i++) {
			Node n = list.item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				hasElements = true;
			} else if (isText(n) && n.getNodeValue().trim().length() > 0) {
				hasText = true;
			}
		}
		// Layout white space between elements is dropped; mixed content keeps all its text.
		boolean keepBlank = hasText || !hasElements;
		StringBuilder run = null;
		for (int i = 0; i < list.getLength(); i++) {
			Node n = list.item(i);
			if (isText(n)) {
				if (run == null) {
					run = new StringBuilder();
				}
				run.append(n.getNodeValue());
			} else if (n.getNodeType() == Node.ELEMENT_NODE) {
				addText(e, run, keepBlank);
				run = null;
				XmlElement child = new XmlElement();
				fill(child, n);
				e.children.add(child);
			}
		}
		addText(e, run, keepBlank);
	}

	private static boolean isText(Node n) {
		return n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE;
	}

	private static void addText(XmlElement e, StringBuilder run, boolean keepBlank) {
		if (run != null && (keepBlank || run.toString().trim().length() > 0)) {
			e.children.add(textNode(run.toString()));
		}
	}

	// ------------------------------------------------------------------ writing

	/** The XML of this element and everything inside it, without line breaks or a declaration. */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		append(sb, -1);
		return sb.toString();
	}

	/**
	 * The XML of this element, indented with tabs from the given level. Only elements holding
	 * elements alone are broken over lines, so text and mixed content are kept exactly.
	 */
	public String toXmlString(int level) {
		StringBuilder sb = new StringBuilder();
		append(sb, level);
		return sb.toString();
	}

	private void append(StringBuilder sb, int level) {
		if (isTextNode()) {
			escape(sb, text, false);
			return;
		}
		sb.append('<').append(name);
		for (Map.Entry<String, String> a : attributes.entrySet()) {
			sb.append(' ').append(a.getKey()).append("=\"");
			escape(sb, a.getValue(), true);
			sb.append('"');
		}
		if (children.isEmpty()) {
			sb.append("/>");
			return;
		}
		sb.append('>');
		boolean elementsOnly = level >= 0;
		for (XmlElement c : children) {
			if (c.isTextNode()) {
				elementsOnly = false;
			}
		}
		for (XmlElement c : children) {
			if (elementsOnly) {
				newLine(sb, level + 1);
			}
			c.append(sb, elementsOnly ? level + 1 : -1);
		}
		if (elementsOnly) {
			newLine(sb, level);
		}
		sb.append("</").append(name).append('>');
	}

	private static void newLine(StringBuilder sb, int level) {
		sb.append('\n');
		for (int i = 0; i < level; i++) {
			sb.append('\t');
		}
	}

	private static void escape(StringBuilder sb, String s, boolean attribute) {
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"':
				sb.append(attribute ? "&quot;" : "\"");
				break;
			case '\n':
				sb.append(attribute ? "&#10;" : "\n");
				break;
			case '\r':
				sb.append("&#13;");
				break;
			case '\t':
				sb.append(attribute ? "&#9;" : "\t");
				break;
			default:
				sb.append(c);
			}
		}
	}

	/** Writes the element as a UTF-8 XML document, with an XML declaration and indented. */
	public void write(OutputStream out) throws IOException {
		write(out, true);
	}

	/** Writes the element as UTF-8 XML, indented; declaration adds the XML declaration first. */
	public void write(OutputStream out, boolean declaration) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (declaration) {
			sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		}
		append(sb, 0);
		sb.append('\n');
		out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	public void write(File file) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			write(out);
		} finally {
			out.close();
		}
	}
}
