package com.solvalio.pdf.xfa.text;

/**
 * Marks an annotation that always takes part in keyboard traversal, in every mode.
 */
public interface FocusableAnnotation {
}
