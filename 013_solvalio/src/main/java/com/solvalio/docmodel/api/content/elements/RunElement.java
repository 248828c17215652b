package com.solvalio.docmodel.api.content.elements;

import com.solvalio.k.attributes.Caption;
import com.solvalio.layout3.render.FieldContext;

/**
 * An element that stands for a whole run: the run and its style.
 */
public interface RunElement {

	public Caption getAttributes();

	public FieldContext getRun();
}
