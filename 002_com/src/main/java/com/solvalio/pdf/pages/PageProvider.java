package com.solvalio.pdf.pages;

/**
 * Marks a document whose pages can be shown page by page.
 */
public interface PageProvider {
}
