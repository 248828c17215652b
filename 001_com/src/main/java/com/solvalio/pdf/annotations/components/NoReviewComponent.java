package com.solvalio.pdf.annotations.components;

/**
 * The component of an annotation that takes no review state or checkmark.
 */
public interface NoReviewComponent {
}
