/*
 * Paints a password glyph: a rounded field frame with three dots, plus a badge in the lower right
 * that is a plus, a cross or a padlock. The tri-state id passed to the constructor picks the
 * badge. getCacheKey folds that choice into the inherited key. paintGlyph scales a 40-unit grid by
 * 25.6, fills the badge, the frame and then the dots, and restores the caller's transform.
 */
package com.solvalio.pdfStudio.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;

public class PasswordIcon extends BaseIcon {
	/**
	 * TRUE selects the plus badge, FALSE the cross and null the padlock; getCacheKey and
	 * paintGlyph branch on it the same way.
	 */
	private Boolean id = null;

	public PasswordIcon(int iSize, Boolean id) {
		super();
		size = iSize;
		this.id = id;
	}

	/**
	 * Each badge variant gets its own suffix, so their cached renderings are kept apart; null adds
	 * an empty suffix and keeps the plain inherited key.
	 */
	@Override
	public String getCacheKey() {
		return super.getCacheKey() + (id == Boolean.TRUE ? "PwordAdd" : (id == Boolean.FALSE ? "PwrdClear" : ""));
	}

	@Override
	protected void paintGlyph(Graphics2D g, boolean selected) {
		LinkedList<AffineTransform> ll = new LinkedList<AffineTransform>();
		ll.push(g.getTransform());
		// With a scale of 25.6, a point at (40, 40) maps to (1024, 1024) before any transform the
		// caller already had.
		AffineTransform at = new AffineTransform(25.6f, 0, 0, 25.6f, 0, 0);
		g.transform(at);

		GeneralPath gp;

		gp = new GeneralPath();

		// Badge in the lower right corner
		if (id == Boolean.TRUE) { // draw +
			gp.moveTo(31, 38);
			gp.curveTo(30.45, 38, 30, 37.55, 30, 37);
			gp.lineTo(30, 31);
			gp.lineTo(24, 31);
			gp.curveTo(23.45, 31, 23, 30.55, 23, 30);
			gp.curveTo(23, 29.45, 23.45, 29, 24, 29);
			gp.lineTo(30, 29);
			gp.lineTo(30, 23);
			gp.curveTo(30, 22.45, 30.45, 22, 31, 22);
			gp.curveTo(31.55, 22, 32, 22.45, 32, 23);
			gp.lineTo(32, 29);
			gp.lineTo(38, 29);
			gp.curveTo(38.55, 29, 39, 29.45, 39, 30);
			gp.curveTo(39, 30.55, 38.55, 31, 38, 31);
			gp.lineTo(32, 31);
			gp.lineTo(32, 37);
			gp.curveTo(32, 37.55, 31.55, 38, 31, 38);
		} else if (id == Boolean.FALSE) { // draw x
			gp.moveTo(38.36f, 39.78f);
			gp.lineTo(32, 33.41f);
			gp.lineTo(25.64f, 39.78f);
			gp.lineTo(24.22f, 38.36f);
			gp.lineTo(30.59f, 32);
			gp.lineTo(24.22f, 25.64f);
			gp.lineTo(25.64f, 24.22f);
			gp.lineTo(32, 30.59f);
			gp.lineTo(38.36f, 24.22f);
			gp.lineTo(39.78f, 25.64f);
			gp.lineTo(33.41f, 32);
			gp.lineTo(39.78f, 38.36f);
			gp.lineTo(38.36f, 39.78f);
		} else { // draw lock
			// The body's inner rectangle and the shackle opening run opposite to the outer
			// outline, so GeneralPath's default non-zero winding rule leaves them as holes.
			gp.moveTo(36f, 38f);
			gp.lineTo(25f, 38f);
			gp.curveTo(23.9f, 38f, 23f, 37.1f, 23f, 36f);
			gp.lineTo(23f, 31f);
			gp.curveTo(23f, 29.9f, 23.9f, 29f, 25f, 29f);
			gp.lineTo(26.34f, 29f);
			gp.lineTo(26.34f, 27.16f);
			gp.curveTo(26.34f, 24.869999f, 28.210001f, 23f, 30.5f, 23f);
			gp.curveTo(32.79f, 23f, 34.66f, 24.87f, 34.66f, 27.16f);
			gp.lineTo(34.66f, 29f);
			gp.lineTo(36f, 29f);
			gp.curveTo(37.1f, 29f, 38f, 29.9f, 38f, 31f);
			gp.lineTo(38f, 36f);
			gp.curveTo(38f, 37.1f, 37.1f, 38f, 36f, 38f);
			gp.closePath();
			gp.moveTo(25f, 31f);
			gp.lineTo(25f, 36f);
			gp.lineTo(36f, 36f);
			gp.lineTo(36f, 31f);
			gp.lineTo(25f, 31f);
			gp.closePath();
			gp.moveTo(28.34f, 29f);
			gp.lineTo(32.66f, 29f);
			gp.lineTo(32.66f, 27.16f);
			gp.curveTo(32.66f, 25.97f, 31.69f, 25f, 30.5f, 25f);
			gp.curveTo(29.31f, 25f, 28.34f, 25.97f, 28.34f, 27.16f);
			gp.lineTo(28.34f, 29f);
		}
		// Closes the last open subpath of whichever badge was built; for the padlock this is the
		// shackle opening.
		gp.closePath();

		// The badge takes the inherited color when selected is true and disabledIconColor
		// otherwise.
		g.setPaint(selected ? color : disabledIconColor);
		g.fill(gp);

		gp = new GeneralPath();

		// Outline
		gp.moveTo(20, 28);
		// The frame is a ring 2 units wide whose bottom edge stops at x 20 and right edge at y 22,
		// leaving the lower right corner free for the badge.
		gp.lineTo(5, 28);
		gp.curveTo(3.35, 28, 2, 26.65, 2, 25);
		gp.lineTo(2, 11);
		gp.curveTo(2, 9.35, 3.35, 8, 5, 8);
		gp.lineTo(35, 8);
		gp.curveTo(36.65, 8, 38, 9.35, 38, 11);
		gp.lineTo(38, 22);
		gp.lineTo(36, 22);
		gp.lineTo(36, 11);
		gp.curveTo(36, 10.45, 35.55, 10, 35, 10);
		gp.lineTo(5, 10);
		gp.curveTo(4.45, 10, 4, 10.45, 4, 11);
		gp.lineTo(4, 25);
		gp.curveTo(4, 25.55, 4.45, 26, 5, 26);
		gp.lineTo(20, 26);
		gp.lineTo(20, 28);
		gp.closePath();

		g.setPaint(selected ? baseIconColor : disabledIconColor);
		g.fill(gp);

		gp = new GeneralPath();

		// Dot 1
		gp.moveTo(14, 18);
		gp.curveTo(14, 19.1, 13.1, 20, 12, 20);
		gp.curveTo(10.9, 20, 10, 19.1, 10, 18);
		gp.curveTo(10, 16.9, 10.9, 16, 12, 16);
		gp.curveTo(13.1, 16, 14, 16.9, 14, 18);
		gp.closePath();

		// Dot 2
		gp.moveTo(20, 16);
		gp.curveTo(18.9, 16, 18, 16.9, 18, 18);
		gp.curveTo(18, 19.1, 18.9, 20, 20, 20);
		gp.curveTo(21.1, 20, 22, 19.1, 22, 18);
		gp.curveTo(22, 16.9, 21.1, 16, 20, 16);
		gp.closePath();

		// Dot 3
		gp.moveTo(28, 16);
		gp.curveTo(26.9, 16, 26, 16.9, 26, 18);
		gp.curveTo(26, 19.1, 26.9, 20, 28, 20);
		gp.curveTo(29.1, 20, 30, 19.1, 30, 18);
		gp.curveTo(30, 16.9, 29.1, 16, 28, 16);
		gp.closePath();

		// The dots keep the paint set for the frame, so they follow the same selected or disabled
		// choice.
		g.fill(gp);

		g.setTransform(ll.pop());
	}
}
