package com.solvalio.pdf.content.rtf;

import com.solvalio.export.rtf.RtfExport;

/**
 * A rich text (RTF) document being written: the body is built up in text, and toString gives the
 * whole document, the header with its font table and title first.
 */
public class RtfDocument {

	/**
	 * The body of the document, as RTF control words and text.
	 */
	public final StringBuilder text = new StringBuilder();

	private final RtfExport.Context context;

	public RtfDocument(RtfExport.Context context) {
		this.context = context;
	}

	public RtfExport.Context getContext() {
		return context;
	}

	/**
	 * Text written as RTF: the backslash and braces are escaped, characters past ASCII are
	 * written as Unicode control words with a question mark for readers without Unicode.
	 */
	public static String escape(String s) {
		StringBuilder out = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' || c == '{' || c == '}') {
				out.append('\\').append(c);
			} else if (c == '\t') {
				out.append("\\tab "); //$NON-NLS-1$
			} else if (c > 127) {
				// the value is written as a signed 16 bit number
				out.append("\\u").append((int) (short) c).append('?'); //$NON-NLS-1$
			} else if (c >= 32) {
				out.append(c);
			}
		}
		return out.toString();
	}

	@Override
	public String toString() {
		StringBuilder doc = new StringBuilder();
		doc.append("{\\rtf1\\ansi\\ansicpg1252\\deff0\\uc1\n"); //$NON-NLS-1$
		doc.append("{\\fonttbl{\\f0\\fswiss ").append(escape(context.getFontName())).append(";}}\n"); //$NON-NLS-1$ //$NON-NLS-2$
		if (context.getTitle() != null) {
			doc.append("{\\info{\\title ").append(escape(context.getTitle())).append("}}\n"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		doc.append(text);
		doc.append("\n}\n"); //$NON-NLS-1$
		return doc.toString();
	}
}
