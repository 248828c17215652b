/*
 * Paints a person (a head ring and a shoulder line) plus a second shape chosen by the three-state
 * userAdd flag. The cache key changes with the same flag. paintGlyph scales the 40-unit grid by
 * 25.6, fills the person, then builds the shape for the current state. It restores the caller's
 * transform on both of its return paths.
 */
package com.solvalio.pdfStudio.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;

public class UserIcon extends BaseIcon {
	/**
	 * Boxed Boolean so that null can select a third state; the constructor overwrites this default
	 * with whatever the caller passes, null included.
	 */
	Boolean userAdd = true; // true = question mark, false = '+' sign, null = second user
	
	public UserIcon(int size, Boolean userAdd) {
		this.size = size;
		this.userAdd = userAdd;
	}
	
	@Override
	public String getCacheKey() {//true = anonymize, false = user_add, null = user
		// Null is tested first because the next branch unboxes userAdd and would throw a
		// NullPointerException on null.
		if (userAdd == null) {
			return super.getCacheKey().replace("Anonymize", "User"); 
		} else if (!userAdd){
			return super.getCacheKey().replace("Anonymize", "UserAdd");
		} else {
			return super.getCacheKey();
		}
	}
	
	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {

		LinkedList<AffineTransform> t = new LinkedList<AffineTransform>();

		t.push(g2d.getTransform());
		g2d.transform(new AffineTransform(25.6f, 0, 0, 25.6f, 0, 0));

		GeneralPath p1 = new GeneralPath();
		p1.moveTo(3.0, 37.0);
		p1.curveTo(2.45, 37.0, 2.0, 36.55, 2.0, 36.0);
		p1.curveTo(2.0, 33.37, 2.0, 32.05, 2.35, 30.97);
		p1.curveTo(3.15, 28.22, 5.19, 26.16, 7.81, 25.35);
		p1.curveTo(8.98, 24.99, 10.28, 24.99, 12.89, 24.99);
		p1.lineTo(20.99, 24.99);
		p1.curveTo(21.54, 24.99, 21.99, 25.44, 21.99, 25.99);
		p1.curveTo(21.99, 26.54, 21.54, 26.99, 20.99, 26.99);
		p1.lineTo(12.89, 26.99);
		p1.curveTo(10.48, 26.99, 9.27, 26.99, 8.39, 27.26);
		p1.curveTo(6.4, 27.87, 4.86, 29.43, 4.25, 31.44);
		p1.curveTo(3.98, 32.33, 3.98, 33.55, 3.98, 35.99);
		p1.curveTo(3.98, 36.54, 3.53, 36.99, 2.98, 36.99);
		p1.closePath();
		// The head is two circles around (20,11), of radius 9 and 7, traced in opposite
		// directions. Under GeneralPath's default non-zero winding rule this leaves the inner disk
		// unfilled, giving a ring 2 units thick.
		p1.moveTo(20.0, 20.0);
		p1.curveTo(15.04, 20.0, 11.0, 15.96, 11.0, 11.0);
		p1.curveTo(11.0, 6.04, 15.03, 2.0, 20.0, 2.0);
		p1.curveTo(24.97, 2.0, 29.0, 6.04, 29.0, 11.0);
		p1.curveTo(29.0, 15.96, 24.96, 20.0, 20.0, 20.0);
		p1.closePath();
		p1.moveTo(20.0, 4.0);
		p1.curveTo(16.14, 4.0, 13.0, 7.14, 13.0, 11.0);
		p1.curveTo(13.0, 14.86, 16.14, 18.0, 20.0, 18.0);
		p1.curveTo(23.86, 18.0, 27.0, 14.86, 27.0, 11.0);
		p1.curveTo(27.0, 7.14, 23.86, 4.0, 20.0, 4.0);
		p1.closePath();
		// Groups as enabled ? (highlighted ? accent : base) : disabled.
		g2d.setPaint(enabled ? highlighted ? accentForegroundColor : baseIconColor : disabledIconColor);
		g2d.fill(p1);

		GeneralPath p2 = new GeneralPath();
		if (userAdd == null){
			// Mirror of p1's shoulder line about x=20, with each x replaced by 40 minus x: 3.0
			// becomes 37.0 and 21.99 becomes 18.01.
			p2.moveTo(37.0, 37.0);
			p2.curveTo(37.55, 37.0, 38.0, 36.55, 38.0, 36.0);
			p2.curveTo(38.0, 33.37, 38.0, 32.05, 37.65, 30.97);
			p2.curveTo(36.85, 28.22, 34.81, 26.16, 32.19, 25.35);
			p2.curveTo(31.02, 24.99, 29.72, 24.99, 27.11, 24.99);
			p2.lineTo(19.01, 24.99);
			p2.curveTo(18.46, 24.99, 18.01, 25.44, 18.01, 25.99);
			p2.curveTo(18.01, 26.54, 18.46, 26.99, 19.01, 26.99);
			p2.lineTo(27.11, 26.99);
			p2.curveTo(29.52, 26.99, 30.73, 26.99, 31.61, 27.26);
			p2.curveTo(33.6, 27.87, 35.14, 29.43, 35.75, 31.44);
			p2.curveTo(36.02, 32.33, 36.02, 33.55, 36.02, 35.99);
			p2.curveTo(36.02, 36.54, 36.47, 36.99, 37.02, 36.99);
			p2.closePath();
			// No setPaint comes first, so the second person is drawn in the same paint as the
			// first, including the highlight color.
			g2d.fill(p2);
			
			// This branch returns early, so it has to restore the transform itself.
			g2d.setTransform(t.pop());
			return;
		} else if (userAdd) {
			p2.moveTo(31.19, 30.07);
			p2.curveTo(33.43, 30.07, 34.87, 29.279999, 34.9, 27.4);
			p2.curveTo(34.9, 25.82, 33.93, 24.73, 32.120003, 24.71);
			p2.curveTo(30.090002, 24.64, 29.320004, 26.31, 29.340002, 27.779999);
			p2.lineTo(27.310001, 27.779999);
			p2.curveTo(27.2, 25.88, 28.240002, 22.939999, 32.100002, 22.899998);
			p2.curveTo(35.13, 22.859997, 37.070004, 24.819998, 37.000004, 27.369997);
			p2.curveTo(36.980003, 29.489998, 35.440002, 31.169996, 33.200005, 31.459997);
			p2.lineTo(33.180004, 33.309998);
			p2.lineTo(31.210005, 33.309998);
			p2.lineTo(31.190004, 30.059998);
			p2.closePath();
			// A 2.64 by 2.6 rectangle below the upper shape, left open here and closed by the
			// shared closePath after the branches.
			p2.moveTo(30.87, 35.4);
			p2.lineTo(33.510002, 35.4);
			p2.lineTo(33.510002, 38.0);
			p2.lineTo(30.870003, 38.0);
			p2.lineTo(30.870003, 35.4);
		} else {
			// Two bars 2 units wide crossing at (32,32), each running from 24 to 40.
			p2.moveTo(32.0, 40.0);
			p2.curveTo(31.45, 40.0, 31.0, 39.55, 31.0, 39.0);
			p2.lineTo(31.0, 33.0);
			p2.lineTo(25.0, 33.0);
			p2.curveTo(24.45, 33.0, 24.0, 32.55, 24.0, 32.0);
			p2.curveTo(24.0, 31.45, 24.45, 31.0, 25.0, 31.0);
			p2.lineTo(31.0, 31.0);
			p2.lineTo(31.0, 25.0);
			p2.curveTo(31.0, 24.45, 31.45, 24.0, 32.0, 24.0);
			p2.curveTo(32.55, 24.0, 33.0, 24.45, 33.0, 25.0);
			p2.lineTo(33.0, 31.0);
			p2.lineTo(39.0, 31.0);
			p2.curveTo(39.55, 31.0, 40.0, 31.45, 40.0, 32.0);
			p2.curveTo(40.0, 32.55, 39.55, 33.0, 39.0, 33.0);
			p2.lineTo(33.0, 33.0);
			p2.lineTo(33.0, 39.0);
			p2.curveTo(33.0, 39.55, 32.55, 40.0, 32.0, 40.0);
		}
		p2.closePath();
		g2d.setPaint(enabled ? color : disabledIconColor);
		g2d.fill(p2);

		g2d.setTransform(t.pop());
	}
}
