/*
 * Paints a two-tone glyph of four panels split by rounded divider strokes, each panel holding
 * short bars like lines of text. paintGlyph saves the caller's transform, scales the grid by 25.6,
 * fills the bars in color and the dividers in baseIconColor, then restores the transform. When
 * disabled, both parts use disabledIconColor. The cover flag is fixed at construction. It drops
 * the upper-left divider and bars, and it changes the cache key so the two variants never share
 * one.
 */
package com.solvalio.pdfStudio.icons;

import com.solvalio.mb.icons.BaseIcon;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

@SuppressWarnings("serial")
public class BookIcon extends BaseIcon {
	/**
	 * cover should be true to paint the glyph without its upper left parts
	 */
	boolean cover = false;

	/**
	 * Leaves cover false, so the full glyph including its upper-left pieces is painted.
	 */
	public BookIcon(int size) {
		this.size = size;
	}

	/**
	 * BookIcon
	 * 
	 * @param size
	 * @param cover
	 *            - true to paint the glyph without its upper left parts
	 */
	public BookIcon(int size, boolean cover) {
		this.size = size;
		this.cover = cover;
	}

	@Override
	public String getCacheKey() {
		// With a base key K, the full icon keeps K and the cover variant gets KCover, so the two
		// variants map to different keys.
		return super.getCacheKey() + (cover ? "Cover" : "");
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		// A one-entry stack holding the caller's transform; popping it at the end keeps the
		// scaling below from leaking into later painting on g2d.
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		transforms.push(g2d.getTransform());
		// Glyph coordinates lie in roughly a 0 to 40 grid; scaling by 25.6 puts x = 37 at 947.2 in
		// the caller's space.
		g2d.transform(new AffineTransform(25.6f, 0, 0, 25.6f, 0, 0));

		GeneralPath path = new GeneralPath();

		// Right-column bars are 2 units high and run from a rounded left end at x 28 to a square
		// end at x 37, at y 35, 30, 25, 10 and 5. Nothing is drawn there at y 15 to 22, where the
		// horizontal dividers run.
		path.moveTo(37.0, 37.0);
	    path.lineTo(29.0, 37.0);
	    path.curveTo(28.45, 37.0, 28.0, 36.55, 28.0, 36.0);
	    path.curveTo(28.0, 35.45, 28.45, 35.0, 29.0, 35.0);
	    path.lineTo(37.0, 35.0);
	    path.closePath();
	    // Lower-left bars start square at x 3 and end rounded at x 5, 11 and 5 going up from y 35,
	    // so their lengths alternate.
	    path.moveTo(5.0, 37.0);
	    path.lineTo(3.0, 37.0);
	    path.lineTo(3.0, 35.0);
	    path.lineTo(5.0, 35.0);
	    path.curveTo(5.55, 35.0, 6.0, 35.45, 6.0, 36.0);
	    path.curveTo(6.0, 36.55, 5.55, 37.0, 5.0, 37.0);
	    path.closePath();
	    path.moveTo(37.0, 32.0);
	    path.lineTo(29.0, 32.0);
	    path.curveTo(28.45, 32.0, 28.0, 31.55, 28.0, 31.0);
	    path.curveTo(28.0, 30.45, 28.45, 30.0, 29.0, 30.0);
	    path.lineTo(37.0, 30.0);
	    path.closePath();
	    path.moveTo(11.0, 32.0);
	    path.lineTo(3.0, 32.0);
	    path.lineTo(3.0, 30.0);
	    path.lineTo(11.0, 30.0);
	    path.curveTo(11.55, 30.0, 12.0, 30.45, 12.0, 31.0);
	    path.curveTo(12.0, 31.55, 11.55, 32.0, 11.0, 32.0);
	    path.closePath();
	    path.moveTo(37.0, 27.0);
	    path.lineTo(29.0, 27.0);
	    path.curveTo(28.45, 27.0, 28.0, 26.55, 28.0, 26.0);
	    path.curveTo(28.0, 25.45, 28.45, 25.0, 29.0, 25.0);
	    path.lineTo(37.0, 25.0);
	    path.closePath();
	    path.moveTo(5.0, 27.0);
	    path.lineTo(3.0, 27.0);
	    path.lineTo(3.0, 25.0);
	    path.lineTo(5.0, 25.0);
	    path.curveTo(5.55, 25.0, 6.0, 25.45, 6.0, 26.0);
	    path.curveTo(6.0, 26.55, 5.55, 27.0, 5.0, 27.0);
	    path.closePath();
	    path.moveTo(37.0, 12.0);
	    path.lineTo(29.0, 12.0);
	    path.curveTo(28.45, 12.0, 28.0, 11.55, 28.0, 11.0);
	    path.curveTo(28.0, 10.45, 28.45, 10.0, 29.0, 10.0);
	    path.lineTo(37.0, 10.0);
	    path.closePath();
	    path.moveTo(37.0, 7.0);
	    path.lineTo(29.0, 7.0);
	    path.curveTo(28.45, 7.0, 28.0, 6.55, 28.0, 6.0);
	    path.curveTo(28.0, 5.45, 28.45, 5.0, 29.0, 5.0);
	    path.lineTo(37.0, 5.0);
	    path.closePath();

		g2d.setPaint(enabled ? color : disabledIconColor);
		g2d.fill(path);

		path = new GeneralPath();

		// Divider strokes are 2 units wide with rounded inner corners. The lower-right and
		// lower-left L shapes bend at the horizontal gap at y 20 to 22, and the upper-right one
		// rises from y 17 to the top edge at y 3.
		path.moveTo(37.0, 22.0);
	    path.lineTo(26.0, 22.0);
	    path.curveTo(25.45, 22.0, 25.0, 22.45, 25.0, 23.0);
	    path.lineTo(25.0, 37.0);
	    path.lineTo(23.0, 37.0);
	    path.lineTo(23.0, 23.0);
	    path.curveTo(23.0, 21.35, 24.35, 20.0, 26.0, 20.0);
	    path.lineTo(37.0, 20.0);
	    path.closePath();
	    path.moveTo(17.0, 37.0);
	    path.lineTo(15.0, 37.0);
	    path.lineTo(15.0, 23.0);
	    path.curveTo(15.0, 22.45, 14.55, 22.0, 14.0, 22.0);
	    path.lineTo(3.0, 22.0);
	    path.lineTo(3.0, 20.0);
	    path.lineTo(14.0, 20.0);
	    path.curveTo(15.65, 20.0, 17.0, 21.35, 17.0, 23.0);
	    path.closePath();
	    path.moveTo(37.0, 17.0);
	    path.lineTo(26.0, 17.0);
	    path.curveTo(24.35, 17.0, 23.0, 15.65, 23.0, 14.0);
	    path.lineTo(23.0, 3.0);
	    path.lineTo(25.0, 3.0);
	    path.lineTo(25.0, 14.0);
	    path.curveTo(25.0, 14.55, 25.45, 15.0, 26.0, 15.0);
	    path.lineTo(37.0, 15.0);
	    path.closePath();

		g2d.setPaint(enabled ? baseIconColor : disabledIconColor);
		g2d.fill(path);

		// In the cover variant the upper-left divider and both upper-left bars are skipped,
		// leaving that panel empty.
		if (!cover) {
			path = new GeneralPath();

			path.moveTo(14.0, 17.0);
		    path.lineTo(3.0, 17.0);
		    path.lineTo(3.0f, 15.0f);
		    path.lineTo(14.0, 15.0);
		    path.curveTo(14.55, 15.0, 15.0, 14.55, 15.0, 14.0);
		    path.lineTo(15.0, 3.0);
		    path.lineTo(17.0, 3.0);
		    path.lineTo(17.0, 14.0);
		    path.curveTo(17.0, 15.65, 15.65, 17.0, 14.0, 17.0);
		    path.closePath();

			// Still uses the divider paint set above, because the paint only switches back to the
			// bar color further down. Moving this fill after that switch would colour this corner
			// like a bar.
			g2d.fill(path);

			path = new GeneralPath();

			path.moveTo(5.0, 12.0);
		    path.lineTo(3.0, 12.0);
		    path.lineTo(3.0, 10.0);
		    path.lineTo(5.0, 10.0);
		    path.curveTo(5.55, 10.0, 6.0, 10.45, 6.0, 11.0);
		    path.curveTo(6.0, 11.55, 5.55, 12.0, 5.0, 12.0);
		    path.closePath();
		    path.moveTo(11.0, 7.0);
		    path.lineTo(3.0, 7.0);
		    path.lineTo(3.0, 5.0);
		    path.lineTo(11.0, 5.0);
		    path.curveTo(11.55, 5.0, 12.0, 5.45, 12.0, 6.0);
		    path.curveTo(12.0, 6.55, 11.55, 7.0, 11.0, 7.0);
		    path.closePath();

			g2d.setPaint(enabled ? color : disabledIconColor);
			g2d.fill(path);
		}

		g2d.setTransform(transforms.pop());
	}
}
