package com.solvalio.viewer;

import javax.swing.AbstractButton;

/**
 * A document view with a button that shows the annotation tools.
 */
public interface AnnotationDocumentView {

	public AbstractButton getAnnotationButton();
}
