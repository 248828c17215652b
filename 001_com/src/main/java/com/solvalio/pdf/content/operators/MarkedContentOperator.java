package com.solvalio.pdf.content.operators;

import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;

/**
 * The begin operator (BMC or BDC) of a marked-content sequence of a page's content.
 */
public class MarkedContentOperator extends GraphicsOperator {

	private final PdfMarkedContentBegin begin;
	private final PdfArray hidden;

	/**
	 * @param hidden the optional content groups the document hides (its default configuration's
	 *            OFF array), or null
	 */
	public MarkedContentOperator(PdfMarkedContentBegin begin, int index, PdfArray hidden) {
		super("marked", index); //$NON-NLS-1$
		this.begin = begin;
		this.hidden = hidden;
	}

	public PdfMarkedContentBegin getBegin() {
		return begin;
	}

	/**
	 * False for optional content (/OC) of a group the document hides.
	 */
	public boolean isVisible() {
		if (hidden == null || !"OC".equals(begin.getTag()) || !(begin instanceof MarkedContentWithProperties)) { //$NON-NLS-1$
			return true;
		}
		PdfObject group = ((MarkedContentWithProperties) begin).getProperties();
		try {
			for (int i = 0; i < hidden.size(); i++) {
				PdfObject off = hidden.get(i);
				if (off == group || (off instanceof PdfDictionary && off.equals(group))) {
					return false;
				}
			}
		} catch (com.solvalio.pdf.PDFException e) {
			com.solvalio.logging.Logger.log(e);
		}
		return true;
	}
}
