package com.solvalio.document.content;

/**
 * The kinds of page content a whole-page operation (such as the colour conversion) can be limited
 * to.
 */
public enum ContentType {
	Images, Text, VectorGraphics
}
