package com.solvalio.pdf.content.text;

/**
 * The lines of a paragraph or column of text, top to bottom.
 */
public class TextBlock extends TextGroup {
}
