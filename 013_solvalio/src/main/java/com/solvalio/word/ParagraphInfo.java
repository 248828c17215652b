/*
 * Read-only accessors for a paragraph's text, style name, and starting page and coordinates.
 */
package com.solvalio.word;

import com.solvalio.document.PdfPage;

public interface ParagraphInfo {

	PdfPage getStartPage();

	int getStartY();

	int getStartX();

	String getText();

	String getStyleName();

}
