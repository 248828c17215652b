package com.solvalio.content.model;

import com.solvalio.pdf.xfa.text.TextSource;

/**
 * Text of the page content (as opposed to the text of an annotation or field) whose format is
 * being edited.
 */
public interface TextContent extends TextSource {
}
