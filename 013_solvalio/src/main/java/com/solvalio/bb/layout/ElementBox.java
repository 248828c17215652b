/*
 * Typed box built from a delegating element: it takes the element's delegate as its typed content
 * but paints by asking the element itself to draw.
 */
package com.solvalio.bb.layout;

import com.solvalio.layout.DelegatingElement;
import com.solvalio.layout.LayoutException;
import com.solvalio.word.WordException;

import java.awt.Graphics2D;

public class ElementBox<T extends LayoutBox> extends TypedBox<T> {
	
	private DelegatingElement<T> source;

	public ElementBox(DelegatingElement<T> source) {
		super(source.getDelegate());
		this.source = source;
	}
	
	@Override
	public void paint(Graphics2D g2d) throws LayoutException, WordException {
		source.draw(g2d);
	}

}
