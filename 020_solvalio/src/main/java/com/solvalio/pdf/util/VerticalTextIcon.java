package com.solvalio.pdf.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * VerticalTextIcon draws the text string in vertical alignment.
 */
public class VerticalTextIcon implements Icon{
	/**
	 * Font metrics of the text
	 */
	private FontMetrics metrics;
	
	/**
	 * Text of this icon
	 */
	private String text;
	
	/**
	 * Height of the icon
	 */
	private int iconHeight;
	
	/**
	 * Width of the icon
	 */
	private int iconWidth;
	
	/**
	 * Horizontal padding
	 */
	private int horizontalPadding;
	
	/**
	 * Vertical padding
	 */
	private int verticalPadding;
	
	/**
	 * Whether the text is rotated clockwise or counter-clockwise
	 */
	private boolean rotateClockwise;
	
	/**
	 * Create Vertical Text Icon
	 * 
	 * @param c
	 * @param text
	 */
	public VerticalTextIcon(JComponent c, String text, boolean rotateClockwise, int hPad, int vPad){
		this.text = text;
		metrics = c.getFontMetrics(c.getFont());
		
		this.horizontalPadding = hPad;
		this.verticalPadding = vPad;
		
		// The text runs vertically, so the string's advance width becomes the icon height and the
		// line height becomes its width. Padding is counted on both ends: 80-pixel text with hPad
		// 4 gives a height of 88.
		iconHeight = SwingUtilities.computeStringWidth(metrics, text);
		iconWidth = metrics.getHeight();
		
		iconHeight += horizontalPadding * 2;
		iconWidth += verticalPadding * 2;
		
		this.rotateClockwise = rotateClockwise;
	}
	
	public void paintIcon(Component c, Graphics g, int x, int y) {
		// Draws on a copy so the font, colour, translate and rotate changes stay out of the
		// caller's Graphics.
		Graphics2D g2 = (Graphics2D)g.create();
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		
		if (c != null)
			g2.setFont(c.getFont());
		
		g2.setColor(Color.black);
		
		//rotate the text
		if (rotateClockwise){
			// Clockwise: the origin moves to the top right, inside the padding, and a quarter turn
			// makes the text read downward.
			g2.translate(x + getIconWidth() - verticalPadding, y + horizontalPadding);
			g2.rotate(Math.PI / 2);
		} else{
			// Counter-clockwise: the origin moves to the bottom left so the text reads upward.
			g2.translate(x + verticalPadding, y + getIconHeight() - horizontalPadding);
			g2.rotate(- Math.PI / 2);
		}
		
		// The baseline sits leading plus ascent from the rotated origin, so the glyphs stay inside
		// the icon. It uses the metrics captured at construction, not the component's current
		// font.
		g2.drawString(text, 0, metrics.getLeading() + metrics.getAscent());
		g2.dispose();
	}

	public int getIconWidth() {
		return iconWidth;
	}

	public int getIconHeight() {
		return iconHeight;
	}
}
