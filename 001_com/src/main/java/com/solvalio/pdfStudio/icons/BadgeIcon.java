/*
 * Fills a circle and centres a text label on it, as a BaseIcon glyph whose cache key also carries
 * the label. paintGlyph scales a 40-unit glyph space by 25.6, to 1024 units. It picks circle and
 * text paints from the inherited highlighted and ribbonsEnabled flags and draws the label in a
 * font twice the current size. It then restores both the transform and the font it changed.
 */
package com.solvalio.pdfStudio.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;

public class BadgeIcon extends BaseIcon {
	private String labelText = "";
	
	public BadgeIcon(int iSize, String sLabel) {
		size = iSize;
		labelText = sLabel;
	}
	
	public BadgeIcon(int iSize, String sLabel, Color fillColor) {
		size = iSize;
		labelText = sLabel;
		// A null fill leaves the colour inherited from BaseIcon in place rather than clearing it.
		if (fillColor != null) {
			color = fillColor;
		}
	}
	
	/**
	 * Appends the label, so badges of the same size with other text keep separate cache keys.
	 */
	@Override
	public String getCacheKey() {
		return super.getCacheKey() + labelText;
	}
	
	@Override
	protected void paintGlyph(Graphics2D g2, boolean bEnabled) {
		// Save original transform
		AffineTransform original = g2.getTransform();
		LinkedList<AffineTransform> transformStack = new LinkedList<AffineTransform>();
		transformStack.push(original);
		
		// Scale
		g2.transform(new AffineTransform(25.6f, 0, 0, 25.6f, 0, 0));
		
		// When highlighted, the two paints swap: the circle takes accentForegroundColor and the
		// text takes color.
		g2.setPaint(highlighted ? accentForegroundColor : color);
		g2.fillOval(0, 0, 40, 40);
		
		g2.setPaint(highlighted ? color : (ribbonsEnabled ? accentForegroundColor : Color.white));
		java.awt.Font originalFont = g2.getFont();
		g2.setFont(originalFont.deriveFont(2 * originalFont.getSize2D()));
		
		double width = g2.getFontMetrics().stringWidth(labelText);
		// This centres the label across the 40-unit circle. A label 10 units wide starts at x =
		// (40 - 10) / 2 = 15.
		float x = (float) ((40d - width) / 2d);
		float fontHeight = g2.getFont().getSize2D();
		// This is a baseline, not a top edge. For a 24-unit font, y = 20 + (40 - 24) / 2 = 28.
		float y = 20f + (40f - fontHeight) / 2f;
		
		g2.drawString(labelText, x, y);
		
		// Restore original transform and font
		g2.setTransform(transformStack.pop());
		// Restoring the font as well keeps the doubled size from carrying over into later painting
		// on the same Graphics2D.
		g2.setFont(originalFont);
	}
}
