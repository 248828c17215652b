package com.solvalio.pdf.content.operators;

import com.solvalio.document.PageItems;
import com.solvalio.pdf.content.ContentLexer;
import com.solvalio.pdf.PDFException;
import com.solvalio.document.OcrDocument;
import com.solvalio.ocr.layout.items.PageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * An operator of a page's content that draws: an image's Do, a shading's sh, the operator that
 * paints a path, told apart by its kind and its place among the operators of that kind (as
 * PageItems counts them), with the item it draws.
 */
public class GraphicsOperator {

	private final String kind;
	private final int index;
	final List<PageItems.Item> items = new ArrayList<PageItems.Item>();

	protected GraphicsOperator(String kind, int index) {
		this.kind = kind;
		this.index = index;
	}

	/**
	 * The drawing operators of the page's content, in drawing order. The text operators of one
	 * text object (BT ... ET) carry its place among the page's text objects.
	 */
	public static List<GraphicsOperator> collect(OcrDocument page) throws PDFException {
		// read again only when the page's items were (its content changed)
		List<PageItem> items = PageItems.collect(page);
		synchronized (cache) {
			Object[] entry = cache.get(page);
			if (entry != null && entry[0] == items) {
				@SuppressWarnings("unchecked")
				List<GraphicsOperator> operators = (List<GraphicsOperator>) entry[1];
				return operators;
			}
		}
		List<GraphicsOperator> operators = new ArrayList<GraphicsOperator>();
		List<Integer> textObjects = textObjects(page);
		TextOperator text = null;
		for (PageItem item : items) {
			if (item instanceof PageItems.Text && ((PageItems.Text) item).getOperatorIndex() >= 0) {
				int op = ((PageItems.Text) item).getOperatorIndex();
				if (op < textObjects.size() && textObjects.get(op).intValue() == WATERMARK) {
					continue;
				}
				// a TJ shows its strings as runs of their own, all of one operator
				if (text == null || text.getIndex() != op) {
					text = new TextOperator(op, op < textObjects.size() ? textObjects.get(op).intValue() : -1);
					operators.add(text);
				}
				text.items.add((PageItems.Item) item);
			} else if (item instanceof PageItems.Painted && ((PageItems.Painted) item).getOperatorIndex() >= 0) {
				String kind = item instanceof PageItems.Image ? "image" : item instanceof PageItems.Shading ? "shading" : "path"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				GraphicsOperator g = new GraphicsOperator(kind, ((PageItems.Painted) item).getOperatorIndex());
				g.items.add((PageItems.Item) item);
				operators.add(g);
			}
		}
		synchronized (cache) {
			cache.put(page, new Object[] { items, operators });
		}
		return operators;
	}

	/** The operators last read of each page, with the items they were read from. */
	private static final java.util.Map<OcrDocument, Object[]> cache = new java.util.WeakHashMap<OcrDocument, Object[]>();

	/** The text object of the operators of the evaluation watermark, which are left out. */
	private static final int WATERMARK = -2;

	/**
	 * For each text-showing operator of the page's content, the place of the text object it is in,
	 * or WATERMARK for the text objects of the page's evaluation watermark.
	 */
	private static List<Integer> textObjects(OcrDocument page) throws PDFException {
		List<Integer> objects = new ArrayList<Integer>();
		byte[] data = com.solvalio.editing.ContentObjectWriter.read(page);
		// the watermark of an earlier opening, saved with the page, names its font otherwise
		String watermark = page.getWatermark() != null ? withoutFontNames(page.getWatermark()) : null;
		int[] bt = { -1, 0, 0 };
		ContentLexer.forEachOperator(data, "An inline image of the page content cannot be read.", false, (cmd, operands, start, end) -> { //$NON-NLS-1$
			if ("BT".equals(cmd)) { //$NON-NLS-1$
				bt[0]++;
				bt[1] = start;
				bt[2] = objects.size();
			} else if (PageItems.TEXT_SHOWING.contains(cmd)) {
				objects.add(Integer.valueOf(bt[0]));
			} else if ("ET".equals(cmd) && watermark != null //$NON-NLS-1$
					&& watermark.contains(withoutFontNames(new String(data, bt[1], end - bt[1], java.nio.charset.StandardCharsets.ISO_8859_1).trim()))) {
				for (int i = bt[2]; i < objects.size(); i++) {
					objects.set(i, Integer.valueOf(WATERMARK));
				}
			}
			return true;
		});
		return objects;
	}

	private static String withoutFontNames(String content) {
		return content.replaceAll("/\\S+(\\s+[0-9.]+\\s+Tf)", "$1"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String getKind() {
		return kind;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * The items the operator draws (a TJ draws one for each of its strings).
	 */
	public List<PageItems.Item> getItems() {
		return items;
	}

	/**
	 * The marked-content sequences the operator stands in, outermost first.
	 */
	public List<PdfMarkedContentBegin> getMarkedContent() {
		return items.isEmpty() ? new ArrayList<PdfMarkedContentBegin>() : items.get(0).getMarkedContent();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof GraphicsOperator && obj.getClass() == getClass() && ((GraphicsOperator) obj).kind.equals(kind)
				&& ((GraphicsOperator) obj).index == index;
	}

	@Override
	public int hashCode() {
		return kind.hashCode() * 31 + index;
	}
}
