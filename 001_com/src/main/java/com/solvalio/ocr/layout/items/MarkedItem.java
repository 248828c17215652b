package com.solvalio.ocr.layout.items;

import com.solvalio.pdf.content.operators.PdfMarkedContentBegin;

import java.util.List;

/**
 * An item drawn inside marked-content sequences.
 */
public interface MarkedItem extends PageItem {

	/**
	 * @return the sequences the item is drawn in, outermost first.
	 */
	List<PdfMarkedContentBegin> getMarkedContent();
}
