package com.solvalio.ocr.edit.content;

/**
 * Text shown by one text operator.
 */
public interface TextRun extends ContentObject {

	String getText();
}
