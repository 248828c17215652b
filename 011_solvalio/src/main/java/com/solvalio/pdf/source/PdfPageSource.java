package com.solvalio.pdf.source;

/**
 * The page content an element of a page layout was taken from (an image or a form of the page);
 * the layout keeps it so the element can be written out again from its source.
 */
public interface PdfPageSource {
}
