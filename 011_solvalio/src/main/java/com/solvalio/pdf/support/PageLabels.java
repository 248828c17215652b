package com.solvalio.pdf.support;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.word.layout.NumberFormats;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The page labels of a document, read from the number tree of the catalog's PageLabels entry. Each
 * range starts at a page index and numbers its pages from St (default 1) in the style S (D
 * decimal, R and r roman, A and a letters, none for the prefix alone), after the prefix P.
 */
public class PageLabels {

	/**
	 * One range of pages labelled alike.
	 */
	public static class LabelRange {
		private final int startIndex;
		private final String style;
		private final String prefix;
		private final int firstNumber;

		LabelRange(int startIndex, String style, String prefix, int firstNumber) {
			this.startIndex = startIndex;
			this.style = style;
			this.prefix = prefix;
			this.firstNumber = firstNumber;
		}

		String getLabel(int pageIndex) {
			int num = firstNumber + pageIndex - startIndex;
			if ("D".equals(style)) { //$NON-NLS-1$
				return prefix + num;
			} else if ("R".equals(style) || "r".equals(style)) { //$NON-NLS-1$ //$NON-NLS-2$
				String roman = num >= 1 && num <= 3999 ? NumberFormats.toRoman(num) : Integer.toString(num);
				return prefix + ("r".equals(style) ? roman.toLowerCase() : roman); //$NON-NLS-1$
			} else if ("A".equals(style) || "a".equals(style)) { //$NON-NLS-1$ //$NON-NLS-2$
				String letters = num >= 1 ? NumberFormats.repeatedLetters(num) : Integer.toString(num);
				return prefix + ("a".equals(style) ? letters.toLowerCase() : letters); //$NON-NLS-1$
			}
			return prefix;
		}
	}

	private final List<LabelRange> ranges = new ArrayList<LabelRange>();
	private final int pageCount;

	/**
	 * @param numberTree the root of the PageLabels number tree.
	 * @param pageCount ranges that start at or after this index are left out.
	 */
	public PageLabels(PdfDictionary numberTree, int pageCount) throws PDFException {
		this.pageCount = pageCount;
		readNode(numberTree);
		Collections.sort(ranges, new Comparator<LabelRange>() {
			public int compare(LabelRange a, LabelRange b) {
				return a.startIndex - b.startIndex;
			}
		});
	}

	private void readNode(PdfDictionary node) throws PDFException {
		PdfObject nums = node.get("Nums"); //$NON-NLS-1$
		if (nums instanceof PdfArray) {
			PdfArray pairs = (PdfArray) nums;
			for (int i = 0; i + 1 < pairs.size(); i += 2) {
				PdfObject key = pairs.get(i);
				PdfObject value = pairs.get(i + 1);
				if (key instanceof PdfNumber && value instanceof PdfDictionary) {
					int start = ((PdfNumber) key).intValue();
					if (start >= 0 && start < pageCount) {
						ranges.add(readRange(start, (PdfDictionary) value));
					}
				}
			}
		}
		PdfObject kids = node.get("Kids"); //$NON-NLS-1$
		if (kids instanceof PdfArray) {
			for (int i = 0; i < ((PdfArray) kids).size(); i++) {
				PdfObject kid = ((PdfArray) kids).get(i);
				if (kid instanceof PdfDictionary) {
					readNode((PdfDictionary) kid);
				}
			}
		}
	}

	private static LabelRange readRange(int start, PdfDictionary label) throws PDFException {
		PdfObject s = label.get("S"); //$NON-NLS-1$
		PdfObject p = label.get("P"); //$NON-NLS-1$
		PdfObject st = label.get("St"); //$NON-NLS-1$
		return new LabelRange(start, s instanceof PdfName ? ((PdfName) s).getName() : null,
				p instanceof PdfString ? ((PdfString) p).getText(true) : "", //$NON-NLS-1$
				st instanceof PdfNumber ? ((PdfNumber) st).intValue() : 1);
	}

	/**
	 * @return the range the page belongs to, or null before the first range.
	 */
	public LabelRange getRange(int pageIndex) {
		LabelRange found = null;
		for (LabelRange range : ranges) {
			if (range.startIndex > pageIndex) {
				break;
			}
			found = range;
		}
		return found;
	}

	/**
	 * @return the label of the page; a page before the first range is labelled with its 1-based
	 *         number.
	 */
	public String getLabel(int pageIndex) {
		LabelRange range = getRange(pageIndex);
		return range != null ? range.getLabel(pageIndex) : Integer.toString(pageIndex + 1);
	}

	/**
	 * @return the index of the first page with this label, or -1 when no page has it.
	 */
	public int getPageIndex(String label) {
		for (int i = 0; i < pageCount; i++) {
			if (getLabel(i).equals(label)) {
				return i;
			}
		}
		return -1;
	}
}
