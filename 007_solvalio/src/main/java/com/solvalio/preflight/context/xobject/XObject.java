package com.solvalio.preflight.context.xobject;

import com.solvalio.pdf.objects.PdfStream;

import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * One XObject stream of a page's resources.
 */
public class XObject {
	private PdfStream stream;

	public XObject(PdfStream stream) {
		this.stream = stream;
	}

	public PdfStream getDictionary() {
		return stream;
	}

	/**
	 * Makes the given operators, one a line, the XObject's whole content.
	 */
	public void replaceContent(Vector<String> operators) {
		StringBuilder content = new StringBuilder();
		for (int i = 0; i < operators.size(); i++) {
			content.append(operators.get(i)).append('\n');
		}
		// The operators are written as they are, so the old filters no longer apply.
		stream.remove("Filter"); //$NON-NLS-1$
		stream.remove("DecodeParms"); //$NON-NLS-1$
		stream.setData(content.toString().getBytes(StandardCharsets.ISO_8859_1));
	}
}
