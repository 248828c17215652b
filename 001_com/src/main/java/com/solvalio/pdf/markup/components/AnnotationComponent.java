package com.solvalio.pdf.markup.components;

import com.solvalio.pdf.markup.AnnotationItem;

import java.util.List;
import java.util.Vector;

/**
 * A selected annotation component read as the shape of its annotation (a line, polyline or
 * polygon gives its measurement).
 */
public class AnnotationComponent extends AnnotationItem {

	public AnnotationComponent(com.solvalio.pdf.annotation.support.AnnotationComponent component) {
		super(component);
	}

	/**
	 * The components of a list of selected annotation components, in their order; entries that
	 * are no annotation components are left out.
	 */
	public static Vector<AnnotationComponent> wrap(List<?> components) {
		Vector<AnnotationComponent> wrapped = new Vector<AnnotationComponent>();
		if (components != null) {
			for (Object c : components) {
				if (c instanceof com.solvalio.pdf.annotation.support.AnnotationComponent) {
					wrapped.add(new AnnotationComponent((com.solvalio.pdf.annotation.support.AnnotationComponent) c));
				}
			}
		}
		return wrapped;
	}
}
