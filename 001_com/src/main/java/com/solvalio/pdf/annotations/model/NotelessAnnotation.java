package com.solvalio.pdf.annotations.model;

/**
 * An annotation that has no note to open.
 */
public interface NotelessAnnotation {
}
