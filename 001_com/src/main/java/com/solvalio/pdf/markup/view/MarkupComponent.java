package com.solvalio.pdf.markup.view;

import com.solvalio.pdf.annotation.support.AnnotationComponent;

/**
 * The component that shows a markup annotation (a comment) on a page of the view.
 */
public interface MarkupComponent extends AnnotationComponent {
}
