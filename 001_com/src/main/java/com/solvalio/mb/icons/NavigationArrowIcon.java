/*
 * Paints a chevron arrow pointing right, left, down or up by drawing one right-pointing path and
 * reorienting it with transforms chosen from direction. The constructors pass the size through
 * CursorIcons before storing it, getCacheKey folds the direction into the inherited key, and
 * paintGlyph restores the caller's transform when done.
 */
package com.solvalio.mb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.pdf.dialogs.CursorIcons;

public class NavigationArrowIcon extends SizedIcon {
	public static final int NEXT = 0;
	public static final int PREVIOUS = 1;
	public static final int DOWN = 2;
	public static final int UP = 3;

	private int direction = NEXT;

	public NavigationArrowIcon(int aIconSize, int dir) {
		size = CursorIcons.getIconPadding(aIconSize);
		direction = dir;
	}

	public NavigationArrowIcon(int aIconSize, int dir, Color fgColor) {
		size = CursorIcons.getIconPadding(aIconSize);
		color = fgColor;
		direction = dir;
	}
	
	@Override
	public String getCacheKey() {
		String s = super.getCacheKey();
		// Replaces NextPrevSVG in the base key with a direction name; 0, 1 and 2 give Next,
		// Previous and Down, and anything else gives Up.
		s = s.replace("NextPrevSVG", direction == 0 ? "NextSVG" : direction == 1 ? "PreviousSVG" : direction == 2 ? "DownSVG" : "UpSVG");
		return s;
	}

	@Override
	protected void paintGlyph(Graphics2D g, boolean activeDocument) {
		LinkedList<AffineTransform> tStack = new LinkedList<AffineTransform>();
		tStack.push(g.getTransform());

		// Scaling by 25.6 turns the 40-unit design box into 1024 units; the 40 in the mirror below
		// is that box width.
		g.transform(new AffineTransform(25.6f, 0, 0, 25.6f, 0, 0));
		GeneralPath p0, p1;
		// the glyph is drawn as a "next" arrow; rotate and/or mirror it for the other directions
		if (direction == UP || direction == DOWN) {
			g.transform(new AffineTransform(0, 1, 1, 0, 0, 0));
		}
		if (direction == PREVIOUS || direction == UP) {
			// Maps x to 40 minus x, moving the tip from (28.59, 20) to (11.41, 20). Because
			// g.transform concatenates, this mirror acts on points before the swap, so UP ends
			// with its tip at (20, 11.41).
			g.transform(new AffineTransform(-1, 0, 0, 1, 40, 0));
		}
		p0 = new GeneralPath();
		p1 = new GeneralPath();
		p1.moveTo(13.12, 36.71);
		p1.lineTo(11.71, 35.3);
		p1.lineTo(26.3, 20.71);
		p1.curveTo(26.49, 20.519999, 26.59, 20.269999, 26.590000, 20);
		p1.curveTo(26.59, 19.730001, 26.49, 19.48, 26.300000, 19.290000);
		p1.lineTo(11.71, 4.710000);
		p1.lineTo(13.120000, 3.3000002);
		p1.lineTo(27.71, 17.89);
		p1.curveTo(28.279999, 18.46, 28.589998, 19.21, 28.589998, 20.009998);
		p1.curveTo(28.589998, 20.809998, 28.279999, 21.559998, 27.71, 22.129997);
		p1.lineTo(13.119999, 36.719997);
		p1.closePath();
		
		g.setPaint(activeDocument ? color : disabledIconColor);
		g.fill(p1);

		g.setTransform(tStack.pop());
	}
}
