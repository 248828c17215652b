package com.solvalio.pdf.xfa.text;

/**
 * An annotation whose appearance is written into a new appearance form the size of its
 * rectangle, rather than rebuilt by the annotation itself.
 */
public interface FormAnnotation extends PdfAnnotation {
}
