package com.solvalio.pdf.content.text;

/**
 * Makes text safe to put in HTML (a Swing label or tool tip that starts with "<html>"): the
 * characters HTML reads as markup are written as entities, so the text shows as it is.
 */
public class HtmlEscaper {

	private HtmlEscaper() {
	}

	/**
	 * @return the text with &amp;, &lt;, &gt;, &quot; and &#39; written as entities; null for null
	 */
	public static String escape(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;"); //$NON-NLS-1$
				break;
			case '<':
				sb.append("&lt;"); //$NON-NLS-1$
				break;
			case '>':
				sb.append("&gt;"); //$NON-NLS-1$
				break;
			case '"':
				sb.append("&quot;"); //$NON-NLS-1$
				break;
			case '\'':
				sb.append("&#39;"); //$NON-NLS-1$
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
