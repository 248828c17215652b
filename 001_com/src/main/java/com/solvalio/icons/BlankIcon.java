/*
 * Keeps only a size; its paintGlyph draws nothing, so it adds no glyph to what BaseIcon paints.
 */
package com.solvalio.icons;

import com.solvalio.mb.icons.BaseIcon;

import java.awt.Graphics2D;

public class BlankIcon extends BaseIcon {
	public BlankIcon(int size){
		this.size = size;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
	}
}
