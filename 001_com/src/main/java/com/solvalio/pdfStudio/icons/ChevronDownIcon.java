/*
 * Strokes a chevron as a BaseIcon glyph: two legs run down from the upper corners and meet in a
 * small rounded tip. Its coordinates lie in a 40-unit space scaled by 25.6, shifted down by an
 * optional whole number of units. The caller's transform is put back afterwards.
 */
package com.solvalio.pdfStudio.icons;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;

public class ChevronDownIcon extends BaseIcon {
	/**
	 * This is added to every y coordinate before the scale, so an offset of 2 moves the chevron
	 * down 2 × 25.6 = 51.2 units of the caller's space.
	 */
	private int yOffset = 0;
	
	public ChevronDownIcon(int iSize) {
		size = iSize;
	}
	
	public ChevronDownIcon(int iSize, int iYOffset) {
		size = iSize;
		yOffset = iYOffset;
	}
	
	@Override
	protected void paintGlyph(Graphics2D g2, boolean bEnabled) {
		// Save original transform
		AffineTransform original = g2.getTransform();
		LinkedList<AffineTransform> transformStack = new LinkedList<AffineTransform>();
		transformStack.push(original);
		
		// Scale
		g2.transform(new AffineTransform(25.6f, 0, 0, 25.6f, 0, 0));

		// Draw
		GeneralPath arrow = new GeneralPath();
		arrow.moveTo(28.25d, 3.25d + yOffset);
		arrow.lineTo(16.85515d, 14.2888d + yOffset);
		// This short curve rounds the tip between the two straight legs, centred near x = 15.75.
		arrow.curveTo(16.24595d, 14.87895d + yOffset, 15.25405d, 14.87895d + yOffset, 14.6449d, 14.2888d + yOffset);
		arrow.lineTo(3.250005d, 3.25d + yOffset);
		
		g2.setPaint(bEnabled ? color : disabledIconColor);
		// The width of 4 is in glyph units, so it becomes 102.4 after the scale. Round caps and
		// joins soften the ends and the tip.
		g2.setStroke(new BasicStroke(4, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 4f));
		g2.draw(arrow);
		
		// Restore original transform
		g2.setTransform(transformStack.pop());
	}

}
