package com.solvalio.xml;

import com.solvalio.settings.ActionSettings;

import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;

/**
 * Writes an XMP packet's body, read into a settings tree, as XML text: one element per node with
 * its values as attributes and its text inside it.
 */
public class XmpWriter {

	private final Writer out;

	public XmpWriter(Writer out) {
		this.out = out;
	}

	/**
	 * @param indent whether each element goes on a line of its own, indented by depth with spaces
	 * @param padding the number of blank lines written after the body, which leave room for the
	 *            packet to grow where it stands; with some, the body ends with a line break, so a
	 *            packet trailer added after it starts a line of its own
	 */
	public void write(ActionSettings root, boolean indent, int padding) throws IOException {
		writeNode(root, indent, 0);
		for (int i = 0; i < padding; i++) {
			out.write('\n');
		}
	}

	private void writeNode(ActionSettings node, boolean indent, int depth) throws IOException {
		if (indent) {
			if (depth > 0) {
				out.write('\n');
			}
			for (int i = 0; i < depth; i++) {
				out.write("  "); //$NON-NLS-1$
			}
		}
		out.write('<');
		out.write(node.getName());
		for (Enumeration<String> keys = node.getPropertyNames(); keys.hasMoreElements();) {
			String key = keys.nextElement();
			out.write(' ');
			out.write(key);
			out.write("=\""); //$NON-NLS-1$
			out.write(escape(node.get(key), true));
			out.write('"');
		}
		if (node.getText().length() == 0 && node.getChildCount() == 0) {
			out.write("/>"); //$NON-NLS-1$
			return;
		}
		out.write('>');
		out.write(escape(node.getText(), false));
		for (int i = 0; i < node.getChildCount(); i++) {
			writeNode(node.getChild(i), indent, depth + 1);
		}
		if (indent && node.getChildCount() > 0) {
			out.write('\n');
			for (int i = 0; i < depth; i++) {
				out.write("  "); //$NON-NLS-1$
			}
		}
		out.write("</"); //$NON-NLS-1$
		out.write(node.getName());
		out.write('>');
	}

	private static String escape(String s, boolean attribute) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break; //$NON-NLS-1$
			case '<': sb.append("&lt;"); break; //$NON-NLS-1$
			case '>': sb.append("&gt;"); break; //$NON-NLS-1$
			case '"': sb.append(attribute ? "&quot;" : "\""); break; //$NON-NLS-1$ //$NON-NLS-2$
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
