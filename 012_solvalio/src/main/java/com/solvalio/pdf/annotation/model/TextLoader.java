package com.solvalio.pdf.annotation.model;

import com.solvalio.xml.XmlElement;
import com.solvalio.xml.XmlException;

/**
 * Rich text values (the XHTML body kept under /RV): telling them from plain text and converting
 * between the two.
 */
public class TextLoader {

	private static final String DECLARATION = "<?xml version=\"1.0\"?>"; //$NON-NLS-1$

	private TextLoader() {
	}

	/**
	 * True for a text holding an XML declaration or a closing body tag.
	 */
	public static boolean isRichText(String text) {
		if (text == null) {
			return false;
		}
		return text.contains("<?xml") || text.contains("</body>"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * A plain text as a rich text body with the given CSS style, one paragraph per line.
	 */
	public static String toRichText(String text, String cssStyle) {
		XmlElement body = new XmlElement("body"); //$NON-NLS-1$
		body.setAttribute("xmlns", "http://www.w3.org/1999/xhtml"); //$NON-NLS-1$ //$NON-NLS-2$
		body.setAttribute("xmlns:xfa", "http://www.xfa.org/schema/xfa-data/1.0/"); //$NON-NLS-1$ //$NON-NLS-2$
		body.setAttribute("xfa:spec", "2.0.2"); //$NON-NLS-1$ //$NON-NLS-2$
		if (cssStyle != null && cssStyle.length() > 0) {
			body.setAttribute("style", cssStyle); //$NON-NLS-1$
		}
		String[] lines = (text == null ? "" : text).split("\r\n|\r|\n", -1); //$NON-NLS-1$ //$NON-NLS-2$
		for (int i = 0; i < lines.length; i++) {
			XmlElement p = new XmlElement("p"); //$NON-NLS-1$
			p.setText(lines[i]);
			body.addChild(p);
		}
		return DECLARATION + body.toString();
	}

	/**
	 * The rich text written back in one form (declaration, no layout whitespace); a text that does
	 * not parse is returned as it is.
	 */
	public static String normalize(String richText) {
		XmlElement root = toXml(richText);
		return root == null ? richText : DECLARATION + root.toString();
	}

	/**
	 * The text of a rich text body; paragraphs and line breaks become line ends.
	 */
	public static String toPlainText(String richText) {
		XmlElement root = toXml(richText);
		if (root == null) {
			return richText;
		}
		StringBuilder sb = new StringBuilder();
		appendText(root, sb);
		// no line end after the last paragraph
		if (sb.length() > 0 && sb.charAt(sb.length() - 1) == '\r') {
			sb.setLength(sb.length() - 1);
		}
		return sb.toString();
	}

	private static void appendText(XmlElement element, StringBuilder sb) {
		for (XmlElement node : element.getChildNodes()) {
			String name = node.getName();
			if (name == null) {
				sb.append(node.getText());
			} else if ("br".equals(localName(name))) { //$NON-NLS-1$
				sb.append('\r');
			} else {
				appendText(node, sb);
				String local = localName(name);
				if ("p".equals(local) || "div".equals(local)) { //$NON-NLS-1$ //$NON-NLS-2$
					sb.append('\r');
				}
			}
		}
	}

	private static String localName(String name) {
		int colon = name.indexOf(':');
		return colon >= 0 ? name.substring(colon + 1) : name;
	}

	/**
	 * The root element of a rich text, or null when there is none or it does not parse.
	 */
	public static XmlElement toXml(String richText) {
		if (richText == null || richText.length() == 0) {
			return null;
		}
		try {
			XmlElement root = new XmlElement();
			root.parse(richText);
			return root;
		} catch (XmlException e) {
			return null;
		}
	}
}
