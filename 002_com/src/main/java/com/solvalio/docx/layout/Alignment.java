package com.solvalio.docx.layout;

/**
 * Horizontal alignment of a paragraph's lines; BOTH stretches each line but the last to the full
 * width.
 */
public enum Alignment {
	LEFT, RIGHT, CENTER, BOTH
}
