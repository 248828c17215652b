package com.solvalio.pdf.common;

import java.util.Vector;

/**
 * A range of 1-based page numbers, as typed in a page range field: "5", "2-7", or "3-" for page 3
 * to the last page (an end of 0).
 */
public class PageRange {
	private final int start;
	private final int end;

	public PageRange(int start, int end) {
		this.start = start;
		this.end = end;
	}

	public int getStart() {
		return start;
	}

	/** The last page, or 0 for a range that runs to the end of the document. */
	public int getEnd() {
		return end;
	}

	/**
	 * Parses ranges separated by commas, such as "1-3, 5, 8-". Blank text gives an empty list; a
	 * part that is not a page number or a range throws NumberFormatException.
	 */
	public static Vector<PageRange> parse(String text) {
		Vector<PageRange> ranges = new Vector<PageRange>();
		if (text == null) {
			return ranges;
		}
		for (String part : text.split(",")) { //$NON-NLS-1$
			part = part.trim();
			if (part.isEmpty()) {
				continue;
			}
			int dash = part.indexOf('-');
			if (dash < 0) {
				int page = Integer.parseInt(part);
				ranges.add(new PageRange(page, page));
			} else {
				String first = part.substring(0, dash).trim();
				String last = part.substring(dash + 1).trim();
				int start = first.isEmpty() ? 1 : Integer.parseInt(first);
				int end = last.isEmpty() ? 0 : Integer.parseInt(last);
				if (end != 0 && end < start) {
					throw new NumberFormatException("Page range ends before it starts: " + part); //$NON-NLS-1$
				}
				ranges.add(new PageRange(start, end));
			}
		}
		return ranges;
	}

	@Override
	public String toString() {
		if (end == 0) {
			return start + "-"; //$NON-NLS-1$
		}
		return start == end ? Integer.toString(start) : start + "-" + end; //$NON-NLS-1$
	}
}
