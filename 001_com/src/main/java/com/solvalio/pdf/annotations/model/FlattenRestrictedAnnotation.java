package com.solvalio.pdf.annotations.model;

/**
 * An annotation that may refuse to be flattened.
 */
public interface FlattenRestrictedAnnotation {

	boolean isFlattenRestricted();
}
