package com.solvalio.ocr.layout.items;

/**
 * Text shown by one text operator.
 */
public interface TextRun extends PageItem {

	String getText();
}
