package com.solvalio.font;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfString;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Common part of the CMaps: reads the CMap from an embedded stream or from a predefined one on
 * the classpath under /cmaps/, and leaves the syntax to parseCMap.
 */
public abstract class CMapBase {

	protected String cmapName;

	/**
	 * Character code to its mapped value, for the subclasses that keep one per code.
	 */
	protected Map<Integer, Object> codeMappings = new HashMap<Integer, Object>();

	/**
	 * Reads an embedded CMap; its own WMode entry counts.
	 */
	public CMapBase(InputStream is) throws PDFException {
		this(is, true);
	}

	public CMapBase(InputStream is, boolean mustBeEmbedded) throws PDFException {
		parseCMap(is, mustBeEmbedded);
	}

	/**
	 * Reads the predefined CMap of that name, if the classpath holds it under /cmaps/. A name with
	 * no resource, such as Identity-H, gives a CMap without mappings.
	 */
	public CMapBase(String name) throws PDFException {
		cmapName = name;
		InputStream is = getClass().getResourceAsStream("/cmaps/" + name);
		if (is != null) {
			try {
				parseCMap(is, false);
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					// nothing more to read
				}
			}
		}
	}

	/**
	 * Reads the CMap syntax up to endcmap or the end of the data. mustBeEmbedded is false for a
	 * predefined CMap, whose WMode does not count.
	 */
	protected abstract void parseCMap(InputStream is, boolean mustBeEmbedded) throws PDFException;

	/**
	 * The bytes of a code string read as one big-endian number, e.g. &lt;0102&gt; gives 0x102.
	 */
	protected long toCode(PdfString str) {
		long code = 0;
		for (byte b : str.getBytes()) {
			code = (code << 8) + (b & 0xFF);
		}
		return code;
	}

	/**
	 * @return the value mapped to code, or null
	 */
	public Object getMapping(int code) {
		return codeMappings.get(code);
	}
}
