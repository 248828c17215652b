package com.solvalio.engine.text.items;

import com.solvalio.pdf.content.operators.PdfMarkedContentBegin;

import java.util.List;

/**
 * An item drawn inside marked-content sequences.
 */
public interface MarkedTextItem extends TextItem {

	/**
	 * @return the sequences the item is drawn in, outermost first.
	 */
	List<PdfMarkedContentBegin> getMarkedContents();
}
