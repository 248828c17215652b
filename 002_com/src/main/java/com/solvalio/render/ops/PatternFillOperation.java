package com.solvalio.render.ops;

import com.solvalio.pdf.render.RenderContext;
import com.solvalio.render.shading.ShadingPaint;

import java.awt.Paint;

/**
 * Gives an uncoloured pattern the colour it is painted in, from the components given with scn or
 * SCN.
 */
public class PatternFillOperation extends Operation {

	private ShadingPaint pattern;
	private Paint color;

	public PatternFillOperation(ShadingPaint pattern, Paint color) {
		this.pattern = pattern;
		this.color = color;
	}

	@Override
	public void render(RenderContext canvas) {
		pattern.setColor(color);
	}
}
