package com.solvalio.ocr.edit.content;

import com.solvalio.document.OcrDocument;
import com.solvalio.document.PageItems;
import com.solvalio.ocr.layout.items.MarkedItem;
import com.solvalio.ocr.layout.items.PageItem;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.operators.PdfMarkedContentBegin;
import com.solvalio.pdf.content.operators.PdfMarkedContentEnd;
import com.solvalio.pdf.objects.PdfObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the content of a page for the content tree: its items in drawing order, each
 * marked-content sequence opened by a PdfMarkedContentBegin before its first item and closed by
 * a PdfMarkedContentEnd after its last one.
 */
public class ContentParser {

	private final OcrDocument page;
	private final ItemChangeListener listener;

	/**
	 * @param listener told of changes to the items listed, or null
	 */
	public ContentParser(OcrDocument page, ItemChangeListener listener) {
		this.page = page;
		this.listener = listener;
	}

	/**
	 * @param contents the page's Contents entry: a stream, an array of streams, or null
	 */
	public List<Object> parse(PdfObject contents) throws PDFException {
		List<PageItem> items = PageItems.collect(page, contents);
		List<Object> list = new ArrayList<Object>();
		List<PdfMarkedContentBegin> open = new ArrayList<PdfMarkedContentBegin>();
		for (PageItem item : items) {
			List<PdfMarkedContentBegin> marks = item instanceof MarkedItem ? ((MarkedItem) item).getMarkedContent()
					: Collections.<PdfMarkedContentBegin> emptyList();
			// The sequences the item shares with the previous one stay open; the others close,
			// innermost first, and the item's own open after them.
			int common = 0;
			while (common < open.size() && common < marks.size() && open.get(common) == marks.get(common)) {
				common++;
			}
			for (int i = open.size() - 1; i >= common; i--) {
				list.add(new PdfMarkedContentEnd());
				open.remove(i);
			}
			for (int i = common; i < marks.size(); i++) {
				list.add(marks.get(i));
				open.add(marks.get(i));
			}
			if (listener != null && item instanceof ContentItem) {
				((ContentItem) item).addItemListener(listener);
			}
			list.add(item);
		}
		for (int i = open.size() - 1; i >= 0; i--) {
			list.add(new PdfMarkedContentEnd());
		}
		return list;
	}
}
