package com.solvalio.core.page.content;

/**
 * Text a page's content shows with one text operator.
 */
public interface TextRun extends ContentElement {

	String getText();
}
