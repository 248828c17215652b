package com.solvalio.pdf.content.items;

import com.solvalio.pdf.objects.PdfObject;

/**
 * BDC or DP: a marked-content point or sequence with a property list, given inline or by the
 * name of a Properties resource.
 */
public class MarkedContentItem extends PdfContentItem {

	private final String tag;
	private final PdfObject properties;

	public MarkedContentItem(String operator, String tag, PdfObject properties) {
		super(operator);
		this.tag = tag;
		this.properties = properties;
	}

	public String getTag() {
		return tag;
	}

	/**
	 * @return the property list operand: a name of a Properties resource or an inline dictionary.
	 */
	public PdfObject getPropertiesName() {
		return properties;
	}
}
