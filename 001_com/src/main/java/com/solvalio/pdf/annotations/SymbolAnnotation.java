package com.solvalio.pdf.annotations;

/**
 * A symbol placed on the page, such as a check mark or a cross.
 */
public interface SymbolAnnotation {
}
