/*
 * Draws a ribbon with a V-notched lower edge, scaled by 25.6 from a design grid of about 0 to 40.
 * Depending on flags fixed at construction, it adds a plus sign at the upper right and a half-size
 * copy of WarningIcon's triangle and exclamation shapes at the lower right, each laid over
 * background-coloured pixels so it stands apart from the ribbon. Transforms are pushed on a local
 * stack and popped in reverse, and getCacheKey folds the same flags into the key.
 */
package com.solvalio.mb.icons;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;

import com.solvalio.pdf.dialogs.ColorUtil;

public class BookmarkIcon extends BaseIcon {
	/**
	 * All flags start false, and each constructor sets only the ones it takes, so plus is never
	 * combined with highlight or warning.
	 */
	private boolean plus = false;
	private boolean highlight = false;
	private boolean warning = false;
	
	public BookmarkIcon(int size, boolean highlight) {
		this.size = size;
		this.highlight = highlight;
	}
	
	public BookmarkIcon(int size, boolean highlight, boolean warning) {
		this.size = size;
		this.highlight = highlight;
		this.warning = warning;
	}
	
	public BookmarkIcon(boolean plus, int size) {
		this.size = size;
		this.plus = plus;
	}
	
	@Override
	public String getCacheKey() {
		// Adds one suffix per set flag in fixed order, so each flag combination gives a distinct
		// key; for example, highlight with warning appends "HighlightWarning" to the base key.
		return super.getCacheKey() + (plus ? "Plus" : "") + (highlight ? "Highlight" : "") + (warning ? "Warning" : "");
	}

	@Override
	protected void paintGlyph(Graphics2D g2, boolean enabled) {
		LinkedList<AffineTransform> transformStack = new LinkedList<AffineTransform>();
		
		transformStack.push(g2.getTransform());
		// A design coordinate of 40 becomes 1024 units.
		g2.transform(new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0, 0));
		GeneralPath gp = new GeneralPath();
		gp.moveTo(31.0, 38.0);
		gp.curveTo(30.77, 38.0, 30.55, 37.92, 30.37, 37.77);
		gp.lineTo(20.0, 29.29);
		gp.lineTo(9.63, 37.77);
		gp.curveTo(9.33, 38.010002, 8.92, 38.06, 8.57, 37.9);
		gp.curveTo(8.219999, 37.730003, 8.0, 37.38, 8.0, 37.0);
		gp.lineTo(8.0, 9.0);
		gp.curveTo(8.0, 7.35, 9.349999, 6.0, 11.0, 6.0);
		gp.lineTo(29.01, 6.0);
		gp.curveTo(29.01, 6.0, 32.01, 7.35, 32.01, 9.0);
		gp.lineTo(32.01, 37.0);
		gp.curveTo(32.01, 37.39, 31.789999, 37.74, 31.439999, 37.9);
		gp.curveTo(31.3, 37.97, 31.159998, 38.0, 31.009998, 38.0);
		gp.closePath();
		gp.moveTo(29.01, 8.0);
		gp.lineTo(11.0, 8.0);
		gp.curveTo(10.45, 8.0, 10.0, 8.45, 10.0, 9.0);
		gp.lineTo(10.0, 34.89);
		gp.lineTo(19.369999, 27.23);
		gp.curveTo(19.74, 26.93, 20.269999, 26.93, 20.64, 27.23);
		gp.lineTo(30.01, 34.89);
		gp.lineTo(30.01, 9.0);
		gp.curveTo(29.56, 9.0, 29.01, 8.55, 29.01, 8.0);
		gp.closePath();
		// Highlight swaps baseIconColor for the accent color, and the disabled colour takes
		// precedence over both.
		g2.setPaint(enabled ? (highlight ? color : baseIconColor) : disabledIconColor);
		g2.fill(gp);
		
		if (plus) {
			GeneralPath gp2 = new GeneralPath();
			gp2.moveTo(30.0, 18.0);
			gp2.curveTo(29.45, 18.0, 29.0, 17.55, 29.0, 17.0);
			gp2.lineTo(29.0, 11.0);
			gp2.lineTo(23.0, 11.0);
			gp2.curveTo(22.45, 11.0, 22.0, 10.55, 22.0, 10.0);
			gp2.curveTo(22.0, 9.45, 22.45, 9.0, 23.0, 9.0);
			gp2.lineTo(29.0, 9.0);
			gp2.lineTo(29.0, 3.0);
			gp2.curveTo(29.0, 2.45, 29.45, 2.0, 30.0, 2.0);
			gp2.curveTo(30.55, 2.0, 31.0, 2.45, 31.0, 3.0);
			gp2.lineTo(31.0, 9.0);
			gp2.lineTo(37.0, 9.0);
			gp2.curveTo(37.55, 9.0, 38.0, 9.45, 38.0, 10.0);
			gp2.curveTo(38.0, 10.55, 37.55, 11.0, 37.0, 11.0);
			gp2.lineTo(31.0, 11.0);
			gp2.lineTo(31.0, 17.0);
			gp2.curveTo(31.0, 17.55, 30.55, 18.0, 30.0, 18.0);
			gp2.closePath();
			
			// The stroke is 5 design units wide (128 after scaling) and uses the background
			// colour, or white on black. It is drawn before the fill, so the plus, which spans x
			// 22 to 38 and crosses the ribbon's right edge at 32, stays distinct.
			g2.setPaint(ColorUtil.colorsMatch(g2.getBackground(), Color.BLACK) ? Color.WHITE : g2.getBackground());
			g2.setStroke(new BasicStroke(5));
			g2.draw(gp2);
			
			g2.setPaint(enabled ? color : disabledIconColor);
			g2.fill(gp2);
		}
			
		if (warning) {
			transformStack.push(g2.getTransform());
			// A warning point (x, y) lands at (20 + x/2, 20 + y/2) in ribbon units.
			g2.transform(new AffineTransform(0.5f, 0.0f, 0.0f, 0.5f, 20.0f, 20.0f));

			g2.setPaint(ColorUtil.colorsMatch(g2.getBackground(), Color.BLACK) ? Color.WHITE : g2.getBackground());
			
			// Guarantees a square opaque bg on the warning icon
			Rectangle2D r = new Rectangle2D.Double(5, -5, 35, 45);
			// In ribbon units this rectangle covers x 22.5 to 40 and y 17.5 to 40.
			g2.fill(r);

			g2.setPaint(enabled ? color : disabledIconColor);
			
			GeneralPath gp1 = WarningIcon.triangleOutline();
			g2.fill(gp1);
			
			gp1 = WarningIcon.exclamationMark();
			g2.fill(gp1);

			// Pops only the warning transform; the final pop then restores the caller's transform,
			// so pushes and pops must stay paired.
			g2.setTransform(transformStack.pop());
		}
			
		g2.setTransform(transformStack.pop());
	}
}
