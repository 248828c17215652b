/*
 * A tab stop whose width is the gap to a left-aligned tab or the fallback zero gap; its renderer
 * is a Spacer that receives this stop.
 */
package com.solvalio.layout.text3;

import com.solvalio.layout.text2.Spacer;
import com.solvalio.layout.text2.LayoutItem;

public class LeftTab extends TabStop {

	private float width;

	public LeftTab(float width) {
		this.width = width;
	}

	@Override
	public float getWidth() {
		return width;
	}

	@Override
	public LayoutItem createRenderer() {
		return new Spacer(this);
	}
}
