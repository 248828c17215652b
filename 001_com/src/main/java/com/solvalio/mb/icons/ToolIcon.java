/*
 * Paints a toolbar glyph: a folder outline drawn from fixed path coordinates, optionally overlaid
 * with one of eight symbols chosen by a type code, and names each variant for caching. getCacheKey
 * appends a per-type label to the inherited key, so icons of different types get different keys.
 * paintGlyph saves the incoming transform on a stack and scales by 25.6, so the 0–40 design grid
 * spans 1024 units (40 × 25.6). It then fills the folder, draws the overlay for the type and
 * restores the saved transform at the end. Size, colors and the monochrome helpers come from
 * BaseIcon, and the highlighted argument picks between the normal colors and disabledIconColor.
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

public class ToolIcon extends BaseIcon {
	/**
	 * Type codes passed to the (size, type) constructor; each selects one overlay in paintGlyph
	 * and one label in getCacheKey.
	 */
	public static final int ADD = 0;
	public static final int OTHERS = 1;
	public static final int URL = 2;
	public static final int CLOSE = 3;
	public static final int CLOSE_ALL = 4;
	public static final int USER = 5;
	public static final int TEAM = 6;
	public static final int NO_ACCESS = 7;

	/**
	 * -1, kept by the first two constructors, means no overlay: the folder alone is painted in
	 * this.color when highlighted, and getCacheKey adds nothing to the base key.
	 */
	private int type = -1;

	public ToolIcon(int size) {
		this.size = size;
	}

	/**
	 * Only this constructor sets color; icons built with a type draw their overlays in the
	 * inherited color.
	 */
	public ToolIcon(int size, Color color) {
		this.size = size;
		this.color = color;
	}

	public ToolIcon(int size, int type) {
		this.size = size;
		this.type = type;
	}

	@Override
	public String getCacheKey() {
		// Any code outside 0–7, including -1, leaves the label empty, so such icons get exactly
		// the base key.
		String label = "";
		switch (type) {
		case ADD:
			label = "Add";
			break;
		case OTHERS:
			label = "Others";
			break;
		case URL:
			label = "URL";
			break;
		case CLOSE:
			label = "Close";
			break;
		case CLOSE_ALL:
			label = "CloseAll";
			break;
		case USER:
			label = "User";
			break;
		case TEAM:
			label = "Team";
			break;
		case NO_ACCESS:
			label = "NoAccess";
			break;
		}
		return super.getCacheKey() + label;
	}

	@Override
	protected void paintGlyph(Graphics2D g, boolean highlighted) {
		// Used as a stack holding the caller's transform; the final pop restores it so the scaling
		// and offsets applied below don't carry over to later painting.
		LinkedList list = new LinkedList();
		list.push(g.getTransform());
		
		// A design coordinate of 40 maps to 40 × 25.6 = 1024 units of the incoming space.
		AffineTransform transformer = new AffineTransform(25.6f, 0, 0, 25.6f, 0, 0);
		g.transform(transformer);

		GeneralPath path = new GeneralPath();

		// CLOSE_ALL first draws a second folder behind the front one. The extra (2, 2) translation
		// stays in force for the front folder and the X drawn later, so the back folder, traced
		// from x -2, lands at 0..36, while the front one ends up 4 units right and down at 4..40.
		if (type == ToolIcon.CLOSE_ALL) {
			transformer = new AffineTransform(1, 0, 0, 1, 2, 2);
			g.transform(transformer);
		
			path.moveTo(31, 5);
			path.lineTo(18.88, 5 );
			path.curveTo(18.58, 5, 18.28, 4.86, 18.1, 4.62);
			path.lineTo(15.38, 1.16 );
			path.curveTo(14.82, 0.42, 13.96, 0, 13.02, 0 );
			path.lineTo(1, 0);
			path.curveTo(-0.66, 0, -2, 1.34, -2, 3);
			path.lineTo(-2, 29);
			path.curveTo(-2, 30.66, -0.66, 32, 1, 32);
			path.lineTo(31, 32);
            path.curveTo(32.66, 32, 34, 30.66, 34, 29);
			path.lineTo(34, 8);
			path.curveTo(34, 6.34, 32.66, 5, 31, 5);
			path.closePath();
			path.moveTo(32, 29);
			path.curveTo(32, 29.56, 31.56, 30, 31, 30);
			path.lineTo(1, 30);
			path.curveTo(0.44, 30, 0, 29.56, 0, 29);
			path.lineTo(0, 13);
			path.lineTo(32, 13);
			path.closePath();
			path.moveTo(32, 11);
			path.lineTo(0, 11);
			path.lineTo(0, 3);
			path.curveTo(0, 2.44, 0.44, 2, 1, 2);
			path.lineTo(13.02, 2);
			path.curveTo(13.34, 2, 13.62, 2.14, 13.82, 2.38);
			path.lineTo(16.52, 5.84);
			path.curveTo(17.1, 6.58, 17.96, 7, 18.88, 7);
			path.lineTo(31, 7);
			path.curveTo(31.56, 7, 32, 7.44, 32, 8);
			
			g.setPaint(highlighted ? baseIconColor : disabledIconColor);
			g.fill(path);

			// clear the area covered by the front folder
			g.setPaint(ColorUtil.colorsMatch(g.getBackground(), Color.BLACK) ? Color.white
					: g.getBackground());
			// In translated units the rectangle spans x 2..40 and y 11..40, so of the back folder
			// only its left strip and the band above y 11 stay visible.
			g.fill(new Rectangle2D.Double(2, 11, 35 + 3, 31 - 2));

			// A fresh path, so the back folder's contours aren't filled again with the front
			// folder.
			path = new GeneralPath();
		}
		
		
		// Front folder: one outer contour and two inner ones traced in the opposite direction.
		// Under GeneralPath's default non-zero winding rule the inner areas stay unfilled, leaving
		// an outline with a bar between y 15 and 17 that separates the tab from the body.
		path.moveTo(35, 9);
		path.lineTo(22.88, 9 );
		path.curveTo(22.58, 9, 22.28, 8.86, 22.1, 8.62);
		path.lineTo(19.38, 5.16 );
		path.curveTo(18.82, 4.42, 17.96, 4, 17.02, 4 );
		path.lineTo(5, 4);
		path.curveTo(3.34, 4, 2, 5.34, 2, 7);
		path.lineTo(2, 33);
		path.curveTo(2, 34.66, 3.34, 36, 5, 36);
		path.lineTo(35, 36);
        path.curveTo(36.66, 36, 38, 34.66, 38, 33);
		path.lineTo(38, 12);
		path.curveTo(38, 10.34, 36.66, 9, 35, 9);
		path.closePath();
		
		path.moveTo(36, 33);
		path.curveTo(36, 33.56, 35.56, 34, 35, 34);
		path.lineTo(5, 34);
		path.curveTo(4.44, 34, 4, 33.56, 4, 33);
		path.lineTo(4, 17);
		path.lineTo(36, 17 );
		path.lineTo(36, 33);
		path.closePath();
		
		path.moveTo(36, 15);
		path.lineTo(4, 15);
		path.lineTo(4, 7);
		path.curveTo(4, 6.44, 4.44, 6, 5, 6);
		path.lineTo(17.02, 6);
		path.curveTo(17.34, 6, 17.62, 6.14, 17.82, 6.38);
		path.lineTo(20.52, 9.84);
		path.curveTo(21.1, 10.58, 21.96, 11, 22.88, 11);
		path.lineTo(35, 11);
		path.curveTo(35.56, 11, 36, 11.44, 36, 12);
		path.lineTo(36, 15);
		path.closePath();
		
		// The bare folder (type -1) takes this.color; typed icons paint the folder in
		// baseIconColor and use color mainly for the overlay.
		g.setPaint(highlighted ? (type == -1 ? this.color : baseIconColor) : disabledIconColor);
		g.fill(path);

		// ADD, OTHERS and CLOSE stay within the folder body (y 17..33); the other overlays reach
		// past its right or bottom edge. Each overlay is filled after the folder so it lies on
		// top.
		if (type == ToolIcon.ADD) {
			GeneralPath p = new GeneralPath();
			
			// A plus sign centred on (20, 25.5), with arms from x 14 to 26 and y 19.5 to 31.5, two
			// units thick, with rounded ends.
			p.moveTo(20, 31.5);
			p.curveTo( 19.45,  31.5, 19, 31.05, 19, 30.5 );
			p.lineTo(19, 26.5 );
			p.lineTo(15, 26.5 );
			p.curveTo( 14.45, 26.5, 14, 26.05, 14, 25.5 );
			p.curveTo( 14, 24.95, 14.45, 24.5, 15, 24.5 );
			p.lineTo(19, 24.5 );
			p.lineTo(19, 20.5 );
			p.curveTo( 19, 19.95, 19.45, 19.5, 20, 19.5 );
			p.curveTo( 20.55, 19.5, 21, 19.95, 21, 20.5 );
			p.lineTo( 21, 24.5);
			p.lineTo(25, 24.5 );
			p.curveTo( 25.55, 24.5, 26, 24.95, 26, 25.5 );
			p.curveTo( 26, 26.05, 25.55, 26.5, 25, 26.5 );
			p.lineTo(21, 26.5 );
			p.lineTo(21, 30.5 );
			p.curveTo( 21, 31.05, 20.55, 31.5, 20, 31.5 );
			p.closePath();
			
			g.setPaint(highlighted ? color : disabledIconColor);
			g.fill(p);
		} else if (type == ToolIcon.OTHERS) {
			GeneralPath p = new GeneralPath();
		
			// Three dots of radius 2, centred at x 12, 20 and 28 on y 25.
			p.moveTo(14, 25);
			p.curveTo( 14, 26.1, 13.1, 27, 12, 27);
			p.curveTo( 10.9, 27, 10, 26.1, 10, 25);
			p.curveTo( 10, 23.9, 10.9, 23, 12, 23);
			p.curveTo( 13.1, 23, 14, 23.9, 14, 25);
			p.closePath();
			p.moveTo(20, 23);
			p.curveTo( 18.9, 23, 18, 23.9, 18, 25);
			p.curveTo( 18, 26.1, 18.9, 27, 20, 27);
			p.curveTo( 21.1, 27, 22, 26.1, 22, 25);
			p.curveTo( 22, 23.9, 21.1, 23, 20, 23);
			p.closePath();
			p.moveTo(28, 23);
			p.curveTo( 26.9, 23, 26, 23.9, 26, 25);
			p.curveTo( 26, 26.1, 26.9, 27, 28, 27);
			p.curveTo( 29.1, 27, 30, 26.1, 30, 25);
			p.curveTo( 30, 23.9, 29.1, 23, 28, 23);
			p.closePath();
			
			g.setPaint(highlighted ? color : disabledIconColor);
			g.fill(p);
		} else if (type == ToolIcon.URL) {
			GeneralPath p = new GeneralPath();
			
			p.moveTo(23.81,  39 );
			p.curveTo( 22.539999,  39, 21.27, 38.52, 20.3, 37.55 );
			p.curveTo( 19.359999,  36.61, 18.849998, 35.36, 18.849998, 34.04 );
			p.curveTo( 18.849998,  32.72, 19.359999, 31.480001, 20.3, 30.54 );
			p.lineTo(23.72, 27.12 );
			p.lineTo(25.13, 28.53 );
			p.lineTo( 21.71,  31.95 );
			p.curveTo( 21.15,  32.510002, 20.839998, 33.25, 20.849998, 34.04 );
			p.curveTo( 20.849998,  34.84, 21.149998, 35.58, 21.71, 36.14 );
			p.curveTo( 22.83,  37.26, 24.779999, 37.26, 25.9, 36.14 );
			p.lineTo(29.32, 32.72 );
			p.lineTo(30.73, 34.13 );
			p.lineTo( 27.31,  37.550003 );
			p.curveTo( 26.34,  38.520004, 25.07, 39.000004, 23.8, 39.000004 );
			p.closePath();
			p.moveTo(34.13,  30.75 );
			p.lineTo(32.72, 29.34 );
			p.lineTo( 36.14,  25.92 );
			p.curveTo( 36.7,  25.36, 37.01, 24.62, 37.0, 23.83 );
			p.curveTo( 37.0,  23.03, 36.7, 22.29, 36.14, 21.73 );
			p.curveTo( 35.02,  20.609999, 33.07, 20.609999, 31.949999, 21.73 );
			p.lineTo(28.529999, 25.15 );
			p.lineTo(27.119999, 23.74 );
			p.lineTo( 30.539999,  20.32 );
			p.curveTo( 32.469997,  18.39, 35.62, 18.38, 37.559998, 20.32 );
			p.curveTo( 38.499996,  21.26, 39.01, 22.51, 39.01, 23.83 );
			p.curveTo( 39.01,  25.15, 38.5, 26.4, 37.559998, 27.33 );
			p.lineTo(34.14, 30.75 );
			p.closePath();
			p.moveTo(25.75,  33.1 );
			p.curveTo( 25.49, 33.1, 25.24, 33.0, 25.04, 32.809998 );
			p.curveTo( 24.650002, 32.42, 24.650002, 31.789997, 25.04, 31.399998 );
			p.lineTo(31.400002, 25.039997 );
			p.curveTo( 31.79,  24.649998, 32.420002, 24.649998, 32.81,  25.039997 );
			p.curveTo( 33.2,  25.429996, 33.2, 26.059998, 32.81, 26.449997 );
			p.lineTo(26.45, 32.809998 );
			p.curveTo( 26.25,  33.01, 26.0, 33.1, 25.740002, 33.1 );
			p.closePath();
			
			// background-colored outline separates the link glyph from the folder
			g.setPaint(ColorUtil.colorsMatch(g.getBackground(), Color.BLACK) ? Color.white : g.getBackground());
			// Width 7 in design units (7 × 25.6 = 179.2 outer units) puts a 3.5-unit halo on each
			// side of every contour; the fill that follows covers the inner half, so a
			// background-colored ring remains outside the glyph.
			g.setStroke(new BasicStroke(7));
			g.draw(p);
			
			g.setPaint(highlighted ? color : disabledIconColor);
			g.fill(p);
		} else if (type == ToolIcon.CLOSE || type == ToolIcon.CLOSE_ALL) {
			GeneralPath p = new GeneralPath();

			// An X centred on (20, 25.5); for CLOSE_ALL the earlier translation moves it along
			// with the front folder.
			p.moveTo(24.36, 31.28);
			p.lineTo(20, 26.91);
			p.lineTo(15.64, 31.28 );
			p.lineTo(14.22, 29.86 );
			p.lineTo(18.59, 25.5 );
			p.lineTo(14.22, 21.14 );
			p.lineTo(15.64, 19.72 );
			p.lineTo(20, 24.09 );
			p.lineTo(24.36, 19.72 );
			p.lineTo(25.78, 21.14 );
			p.lineTo(21.41, 25.5 );
			p.lineTo(25.78, 29.86 );
			p.closePath();
			
			g.setPaint(highlighted ? color : disabledIconColor);
			g.fill(p);

		} else if (type == ToolIcon.USER) {
			// The two rectangles, x 21..40 by y 6..23 and x 14..40 by y 27..40, blank out the
			// folder where the head and shoulders go, so its lines don't show through the figure.
			g.setPaint(ColorUtil.colorsMatch(g.getBackground(), Color.BLACK) ? Color.white
					: g.getBackground());
			g.fill(new Rectangle2D.Double(21, 6, 19, 17));
			g.fill(new Rectangle2D.Double(14, 27, 26, 13));

			GeneralPath p = new GeneralPath();

			p.moveTo(16.5, 40);
			p.curveTo( 15.95, 40, 15.5, 39.55, 15.5, 39 );
			p.curveTo( 15.5, 36.37, 15.5, 35.05, 15.85, 33.97 );
			p.curveTo( 16.65, 31.22, 18.99, 29.16, 21.31, 28.35 );
			p.curveTo( 22.48, 27.99, 23.78, 27.99, 26.39, 27.99 );
			p.lineTo(40, 27.99 );
			p.lineTo(40, 29.99 );
			p.lineTo(26.39, 29.99 );
			p.curveTo( 23.98, 29.99, 22.77, 29.99, 21.89, 30.26 );
			p.curveTo( 19.9, 30.87, 18.36, 32.43, 17.75, 34.44 );
			p.curveTo( 17.48, 35.33, 17.48, 36.55, 17.5, 39 );
			p.curveTo( 17.48, 39.54, 17.03, 39.99, 16.5, 40 );
			p.closePath();
			// Head ring: an outer circle of radius 9 and an inner one of radius 7 around (31, 14),
			// traced in opposite directions so the centre is left unfilled.
			p.moveTo(31, 23);
			p.curveTo( 26.04, 23, 22, 18.96, 22, 14 );
			p.curveTo( 22, 9.04, 26.03, 5, 31, 5 );
			p.curveTo( 35.97, 5, 40, 9.04, 40, 14 );
			p.curveTo( 40, 18.96, 35.96, 23, 31, 23 );
			p.closePath();
			p.moveTo(31, 7);
			p.curveTo( 27.14, 7, 24, 10.14, 24, 14 );
			p.curveTo( 24, 17.86, 27.14, 21, 31, 21 );
			p.curveTo( 34.86, 21, 38, 17.86, 38, 14 );
			p.curveTo( 38, 10.14, 34.86, 7, 31, 7 );
			p.closePath();
			
			g.setPaint(highlighted ? color : disabledIconColor);
			g.fill(p);

		} else if (type == ToolIcon.TEAM) {
			// Pops the caller's transform and pushes it back, replacing the 25.6 scale with 0.1.
			// Since 10240 × 0.1 = 1024 = 40 × 25.6, this glyph's coordinates are the design grid
			// times 256. The push keeps one entry for the pop at the end.
			g.setTransform((AffineTransform) list.pop());
			list.push(g.getTransform());
			
			transformer = new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0);
			g.transform(transformer);

			g.setPaint(ColorUtil.colorsMatch(g.getBackground(), Color.BLACK) ? Color.white
					: g.getBackground());
			// Blanks x 4320..11320 and y 3840..11840, about 16.9..44.2 and 15..46.25 in folder
			// units, behind the glyph.
			g.fill(new Rectangle2D.Double(4320, 3840, 7000, 8000));

			GeneralPath p = new GeneralPath();

			// A 960 × 1440 rectangle at the bottom of the outline, filled in baseIconColor like
			// the outline.
			p.moveTo(6160, 8800);
			p.lineTo(7120, 8800);
			p.lineTo(7120, 10240);
			p.lineTo(6160, 10240);
			p.closePath();
			
			g.setPaint(highlighted ? baseIconColor : disabledIconColor);
			g.fill(p);

			// Ten 480 × 960 rectangles in rows at y 4480, 5920, 7360 and 8800. In monochrome mode
			// they take getDarkIconColor() instead of color.
			p = new GeneralPath();

			p.moveTo(7840, 8800);
			p.lineTo(8320, 8800);
			p.lineTo(8320, 9760);
			p.lineTo(7840, 9760);
			p.closePath();

			p.moveTo(5920, 4480);
			p.lineTo(6400, 4480);
			p.lineTo(6400, 5440);
			p.lineTo(5920, 5440);
			p.closePath();

			p.moveTo(6880, 4480);
			p.lineTo(7360, 4480);
			p.lineTo(7360, 5440);
			p.lineTo(6880, 5440);
			p.closePath();

			p.moveTo(5920, 5920);
			p.lineTo(6400, 5920);
			p.lineTo(6400, 6880);
			p.lineTo(5920, 6880);
			p.closePath();

			p.moveTo(6880, 5920);
			p.lineTo(7360, 5920);
			p.lineTo(7360, 6880);
			p.lineTo(6880, 6880);
			p.closePath();

			p.moveTo(5920, 7360);
			p.lineTo(6400, 7360);
			p.lineTo(6400, 8320);
			p.lineTo(5920, 8320);
			p.closePath();

			p.moveTo(6880, 7360);
			p.lineTo(7360, 7360);
			p.lineTo(7360, 8320);
			p.lineTo(6880, 8320);
			p.closePath();

			p.moveTo(7840, 7360);
			p.lineTo(8320, 7360);
			p.lineTo(8320, 8320);
			p.lineTo(7840, 8320);
			p.closePath();

			p.moveTo(8800, 7360);
			p.lineTo(9280, 7360);
			p.lineTo(9280, 8320);
			p.lineTo(8800, 8320);
			p.closePath();

			p.moveTo(8800, 8800);
			p.lineTo(9280, 8800);
			p.lineTo(9280, 9760);
			p.lineTo(8800, 9760);
			p.closePath();
			
			g.setPaint(highlighted ? (isMonochrome() ? getDarkIconColor() : color)
					: disabledIconColor);
			g.fill(p);

			p = new GeneralPath();

			// A single contour outlining a narrow block (x 4960..8400, from y 3520) and a wider
			// one to its right (up to x 10240, from y 6400). It is open in the bottom band between
			// x 5920 and 7360, where the first rectangle sits.
			p.moveTo(5192.7275, 3520);
			p.lineTo(8175.45, 3520);
			p.curveTo( 8303.45, 3520, 8400, 3632.7283, 8400, 3770.91 );
			p.lineTo(8400, 6400);
			p.lineTo(10003.637, 6400);
			p.curveTo( 10131.637, 6400, 10240, 6522.001, 10240, 6668.91 );
			p.lineTo(10240, 10240);
			p.lineTo(7360, 10240);
			p.lineTo(7360, 10000);
			p.lineTo(9760, 10000);
			p.lineTo(9760, 6880);
			p.lineTo(7920, 6880);
			p.lineTo(7920, 4000);
			p.lineTo(5440, 4000);
			p.lineTo(5440, 10000);
			p.lineTo(5920, 10000);
			p.lineTo(5920, 10240);
			p.lineTo(4960, 10240);
			p.lineTo(4960, 3970.91);
			p.curveTo( 4960, 3632.7283, 5024.7275, 3520, 5192.7275, 3520 );
			p.closePath();

			g.setPaint(highlighted ? baseIconColor : disabledIconColor);
			g.fill(p);
		} else if (type == ToolIcon.NO_ACCESS) {
			GeneralPath p = new GeneralPath();

			// A padlock spanning x 25..40 and y 25..40: the outer shape, the body's cut-out and
			// the shackle's hollow are separate subpaths.
			p.moveTo(38, 40);
			p.lineTo(27, 40);
			p.curveTo( 25.9, 40, 25, 39.1, 25, 38 );
			p.lineTo(25, 33);
			p.curveTo( 25, 31.9, 25.9, 31, 27, 31 );
			p.lineTo(28.34, 31);
			p.lineTo(28.34, 29.16);
			p.curveTo( 28.34, 26.87, 30.21, 25, 32.5, 25 );
			p.curveTo( 34.79, 25, 36.66, 26.87, 36.66, 29.16 );
			p.lineTo(36.66, 31);
			p.lineTo(38, 31);
			p.curveTo( 39.1, 31, 40, 31.9, 40, 33 );
			p.lineTo(40, 38);
			p.curveTo( 40, 39.1, 39.1, 40, 38, 40 );
			p.closePath();
			p.moveTo(27, 33);
			p.lineTo(27, 38 );
			p.lineTo(38, 38 );
			p.lineTo(38, 33);
			p.closePath();
			p.moveTo(30.34, 31 );
			p.lineTo(34.66, 31);
			p.lineTo(34.66, 29.16);
			p.curveTo( 34.66, 27.97, 33.69, 27, 32.5, 27 );
			p.curveTo( 31.31, 27, 30.34, 27.97, 30.34, 29.16 );
			p.closePath();

			g.setPaint(ColorUtil.colorsMatch(g.getBackground(), Color.BLACK) ? Color.white
					: g.getBackground());
			// A 5-unit stroke gives a 2.5-unit background halo, narrower than the link glyph's
			// 3.5.
			g.setStroke(new BasicStroke(5));
			g.draw(p);

			g.setPaint(highlighted ? color : disabledIconColor);
			g.fill(p);
		}


		// Restores the transform saved at the start; the TEAM branch pushed it back after popping,
		// so the stack holds exactly one entry here on every path.
		g.setTransform((AffineTransform)list.pop());
	}

	public void setLastEnabled(boolean b) {
		this.lastEnabled = b;
	}	
}
