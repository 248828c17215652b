/*
 * Sized shapes that take a fill colour and paint onto a DrawContext.
 */
package com.solvalio.pdf.icons2;

import com.solvalio.pdf.util.DrawContext;

import java.awt.Color;

public interface Icon {
	public void setColor(Color color);
	
	public double getWidth();
	
	public double getHeight();
	
	public void draw(DrawContext canvas);
}
