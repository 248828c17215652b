package com.solvalio.xml;

import com.solvalio.settings.ActionSettings;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes settings trees as XML documents to a stream.
 */
public class XmlWriter {

	private final OutputStream out;

	public XmlWriter(OutputStream out) {
		this.out = out;
	}

	/**
	 * Writes the tree as a UTF-8 XML document, one element per node with its values as
	 * attributes.
	 *
	 * @param indent whether the elements go on lines of their own, indented by depth; the settings
	 *            writer always lays them out so
	 */
	public void write(ActionSettings settings, boolean indent) throws IOException {
		settings.write(out);
	}
}
