package com.solvalio.pdf.dialogs;

/**
 * The page labels of a document as the page label dialog edits them.
 */
public class PageLabelSet {

	private PageLabelSet() {
	}

	/**
	 * The label of a page: the number its range starts at, its prefix and its numbering style
	 * ("D" decimal, "R" and "r" roman, "A" and "a" letters, null for the prefix alone).
	 */
	public static class Entry {
		private final int start;
		private final String prefix;
		private final String style;

		public Entry(int start, String prefix, String style) {
			this.start = start;
			this.prefix = prefix;
			this.style = style;
		}

		public int getStart() {
			return start;
		}

		public String getPrefix() {
			return prefix;
		}

		public String getStyle() {
			return style;
		}
	}
}
