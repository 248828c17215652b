package com.solvalio.ocr.edit.content;

/**
 * A content item that the property actions can edit.
 */
public interface ContentObject extends ContentItem {
}
