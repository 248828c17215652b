package com.solvalio.pdfStudio.gui;

import com.solvalio.pdf.TextPosition;

import java.util.regex.Pattern;

/**
 * The link a word of the page text stands for: a web address ("http://...", "https://...",
 * "ftp://..." or "www....") gives its URL, an e-mail address its "mailto:" link.
 */
public class LinkFinder {
	private static final Pattern WEB = Pattern.compile("(?i)((https?|ftp)://|www\\.)[^\\s]+\\.[^\\s]+"); //$NON-NLS-1$
	private static final Pattern MAIL = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+"); //$NON-NLS-1$

	/**
	 * @return the URL of the word, or null when it is neither a web nor an e-mail address
	 */
	public static String findLink(TextPosition position) {
		String text = trim(position.getText());
		if (isWebAddress(text)) {
			return text.toLowerCase().startsWith("www.") ? "http://" + text : text; //$NON-NLS-1$ //$NON-NLS-2$
		} else if (isEmailAddress(text)) {
			return "mailto:" + text; //$NON-NLS-1$
		}
		return null;
	}

	public static boolean isWebAddress(String text) {
		return WEB.matcher(trim(text)).matches();
	}

	public static boolean isEmailAddress(String text) {
		return MAIL.matcher(trim(text)).matches();
	}

	/**
	 * The address without the punctuation that ends the sentence around it.
	 */
	private static String trim(String text) {
		String t = text == null ? "" : text.trim(); //$NON-NLS-1$
		while (t.length() > 0 && ".,;:!?".indexOf(t.charAt(t.length() - 1)) >= 0) { //$NON-NLS-1$
			t = t.substring(0, t.length() - 1);
		}
		return t;
	}
}
