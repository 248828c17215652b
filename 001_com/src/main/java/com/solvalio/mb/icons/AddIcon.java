/*
 * Paints a filled frame glyph, optionally topped by a plus sign, scaled by 25.6 onto the graphics
 * passed to paintGlyph, then restores the caller's transform. The frame takes color3 and the plus
 * takes the inherited color; both switch to disabledIconColor when not selected. getCacheKey
 * encodes the plus flag and any non-default frame color, so each variant gets its own key.
 */
package com.solvalio.mb.icons;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.pdf.dialogs.ColorUtil;

public class AddIcon extends BaseIcon {
	private boolean plus = false;
	private Color color3 = baseIconColor;
	
	
	/*
	 * Frame only
	 */
	public AddIcon(int size) {
		this.size = size;
	}
	
	
	/*
	 * Frame in a custom color
	 */
	public AddIcon(int size, Color color3) {
		this.size = size;
		this.color3 = color3;
	}
	
	
	/*
	 * Frame with optional plus sign
	 */
	public AddIcon(int size, boolean plus) {
		this.size = size;
		this.plus = plus;
	}
	
	
	@Override
	public String getCacheKey() {
		// For example, a plus icon with a red frame appends "Plus#ffff0000", because
		// Color.RED.getRGB() is 0xFFFF0000; a null or base frame color adds nothing.
		return super.getCacheKey() + (plus ? "Plus" : "")
				+ (color3 == null || color3.equals(baseIconColor) ? "" : "#" + Integer.toHexString(color3.getRGB()));
	}

		
	@Override
	protected void paintGlyph(Graphics2D g, boolean selected) {
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		// Saved so that the final setTransform undoes the 25.6 scale and later painting is not
		// affected.
		transforms.push(g.getTransform());
		
		// Frame
		AffineTransform mt = new AffineTransform(25.6f, 0, 0, 25.6f, 0, 0);
		g.transform(mt);
		g.setPaint(selected ? color3 : disabledIconColor);
		g.fill(getFramePath());

		if (plus) {
			// Plus sign
			GeneralPath sp = new GeneralPath();
			sp.moveTo(27.0, 30.0);
			sp.lineTo(27.0, 30.0);
			sp.curveTo(26.45, 30.0, 26.0, 29.55, 26.0, 29.0);
			sp.lineTo(26.0, 23.0);
			sp.lineTo(20.0, 23.0);
			sp.curveTo(19.45, 23.0, 19.0, 22.55, 19.0, 22.0);
			sp.lineTo(19.0, 22.0);
			sp.curveTo(19.0, 21.45, 19.45, 21.0, 20.0, 21.0);
			sp.lineTo(26.0, 21.0);
			sp.lineTo(26.0, 15.0);
			sp.curveTo(26.0, 14.45, 26.45, 14.0, 27.0, 14.0);
			sp.lineTo(27.0, 14.0);
			sp.curveTo(27.55, 14.0, 28.0, 14.45, 28.0, 15.0);
			sp.lineTo(28.0, 21.0);
			sp.lineTo(34.0, 21.0);
			sp.curveTo(34.55, 21.0, 35.0, 21.45, 35.0, 22.0);
			sp.lineTo(35.0, 22.0);
			sp.curveTo(35.0, 22.55, 34.55, 23.0, 34.0, 23.0);
			sp.lineTo(28.0, 23.0);
			sp.lineTo(28.0, 29.0);
			sp.curveTo(28.0, 29.55, 27.55, 30.0, 27.0, 30.0);
			sp.closePath();
			
			// Outline in the background color (white on black) to separate the sign from the frame
			Color c = g.getBackground();
			g.setPaint(ColorUtil.colorsMatch(g.getBackground(), Color.BLACK) ? Color.white : c);
			// The 6-unit stroke is centered on the outline, so it spreads 3 units past the plus
			// edge; the fill drawn after it covers the inner half and leaves a halo.
			g.setStroke(new BasicStroke(6.0f));
			g.draw(sp);
			
			g.setPaint(selected ? color : disabledIconColor);
			g.fill(sp);
		}
		
		g.setTransform(transforms.pop());
	}
}
