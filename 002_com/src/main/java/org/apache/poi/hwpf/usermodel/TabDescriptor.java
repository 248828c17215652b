package org.apache.poi.hwpf.usermodel;

/**
 * A tab stop's alignment (jc) and leader (tlc). A descriptor for a stop the paragraph does not
 * define stays left aligned with no leader.
 */
public class TabDescriptor extends org.apache.poi.hwpf.model.TabDescriptor {

	public TabDescriptor() {
	}

	/**
	 * The character the leader repeats: a space for none, then dots, hyphens, underscores (also
	 * for the heavy line) and middle dots.
	 */
	public char getTlcChar() {
		switch (getTlc()) {
		case 1:
			return '.';
		case 2:
			return '-';
		case 3:
		case 4:
			return '_';
		case 5:
			return '\u00B7';
		default:
			return ' ';
		}
	}
}
