/*
 * A MarkupStyle whose stroke and fill color setters also write the same color to a wrapped style,
 * so the two stay in step.
 */
package com.solvalio.pdfStudio.util;

import java.awt.Color;

import com.solvalio.pdf.style.MarkupStyle;

public class MirroredColorStyle extends MarkupStyle {
	final MarkupStyle delegate;
	
	public MirroredColorStyle(MarkupStyle delegate) {
		// delegate is assigned first because the overridden setters below write to it; the two
		// calls copy the delegate's colors into this style and write the same values back to it.
		this.delegate = delegate;
		setStrokeColor(delegate.getStrokeColor());
		setFillColor(delegate.getFillColor());
	}
	
	@Override
	public void setStrokeColor(Color color) {
		super.setStrokeColor(color);
		delegate.setStrokeColor(color);
	}
	
	@Override
	public void setFillColor(Color color) {
		super.setFillColor(color);
		delegate.setFillColor(color);
	}
}
