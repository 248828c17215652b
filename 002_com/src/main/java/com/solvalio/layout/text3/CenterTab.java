/*
 * A tab stop whose width is the gap to a center-aligned tab; its renderer is a CenteredBox that
 * receives this stop.
 */
package com.solvalio.layout.text3;

import com.solvalio.layout.text2.CenteredBox;
import com.solvalio.layout.text2.LayoutItem;

public class CenterTab extends TabStop {

	private float width;

	public CenterTab(float width) {
		this.width = width;
	}

	@Override
	public float getWidth() {
		return width;
	}

	@Override
	public LayoutItem createRenderer() {
		return new CenteredBox(this);
	}
}
