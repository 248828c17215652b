package com.solvalio.pdf.annotations.model;

import com.solvalio.pdf.annotation.Annotation;

import java.util.Vector;

import javax.swing.JComponent;

/**
 * What the comment menu asks of an annotation: its state replies by state model, whether it can be
 * flattened, whether its pop-up is shown as a component of its own, and its component.
 */
public interface BaseAnnotation {

	Vector<Annotation> getAnnotationsFor(String key);

	boolean isFlattenable();

	boolean hasLinkedComponent();

	JComponent getComponent();
}
