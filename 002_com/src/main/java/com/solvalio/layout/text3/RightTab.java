/*
 * A tab stop whose width is the gap to a right-aligned tab; its renderer is a BorderedBox that
 * receives this stop.
 */
package com.solvalio.layout.text3;

import com.solvalio.layout.text2.BorderedBox;
import com.solvalio.layout.text2.LayoutItem;

public class RightTab extends TabStop {

	private float width;

	public RightTab(float width) {
		this.width = width;
	}

	@Override
	public float getWidth() {
		return width;
	}

	@Override
	public LayoutItem createRenderer() {
		return new BorderedBox(this);
	}
}
