package com.solvalio.pdf.annotations.model;

/**
 * Markup over text (highlight, underline, strike-out, squiggly), whose marked text can be copied.
 */
public interface TextMarkupAnnotation {
}
