package com.solvalio.pdf.content.operators;

/**
 * The start of a marked-content sequence of a content stream (BMC, or BDC without properties),
 * with its tag. Each sequence is its own object, so sequences with the same tag stay apart.
 */
public class PdfMarkedContentBegin {

	private final String tag;

	public PdfMarkedContentBegin(String tag) {
		this.tag = tag;
	}

	/**
	 * @return the tag, such as Span or Artifact.
	 */
	public String getTag() {
		return tag;
	}

	@Override
	public String toString() {
		return "/" + tag + " BMC"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
