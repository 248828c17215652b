/*
 * Contract for field elements: render applies an element to a FieldContext, and accept dispatches
 * it to its visitor method.
 */
package com.solvalio.layout3.document.elements;

import com.solvalio.layout3.render.FieldContext;
import com.solvalio.word.WordException;

public interface Element2 {

	public void render(FieldContext renderer) throws WordException;

	public void accept(ElementVisitor visitor) throws WordException;

}
