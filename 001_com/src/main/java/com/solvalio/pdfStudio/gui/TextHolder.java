package com.solvalio.pdfStudio.gui;

/**
 * Mutable holder for one string. The text is null until set.
 */
public class TextHolder {
	private String m_sText;

	/**
	 * @return the text
	 */
	public String getText() {
		return m_sText;
	}

	/**
	 * @param text the text to set
	 */
	public void setText(String text) {
		m_sText = text;
	}
}
