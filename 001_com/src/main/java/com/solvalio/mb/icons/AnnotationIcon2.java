/*
 * Draws a family of speech-bubble icons that share one outlined box frame, with a kind code
 * choosing the glyph drawn inside it or across its edge. The constructors fix the size, the kind
 * and one of two colours: a per-instance frame colour, set only by the sticky-note constructor, or
 * the inherited glyph colour. getCacheKey builds a key for each kind so each variant is cached
 * apart. paintGlyph scales the graphics, fills the frame, builds the glyph path for the kind,
 * fills it and then restores the caller's transform.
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

public class AnnotationIcon2 extends BaseIcon {
	/**
	 * The Import icon
	 */
	public static final int IMPORT = 0;
	/**
	 * The Export icon
	 */
	public static final int EXPORT = 1;
	/**
	 * The Ellipsis icon
	 */
	public static final int ELLIPSIS = 2;
	/**
	 * The Plus icon
	 */
	public static final int PLUS = 3;
	/**
	 * The Help icon
	 */
	public static final int HELP = 4;
	/**
	 * The Sticky Note icon
	 */
	public static final int STICKY_NOTE = 5;

	public static final int RECENT = 6;

	public static final int BUBBLE = 7;

	public static final int TAG = 8;

	/**
	 * Selects the glyph drawn by paintGlyph and the suffix used in getCacheKey; a value that
	 * matches no constant draws only the frame and leaves the inherited key as it is.
	 */
	private int kind = -1;

	/**
	 * Frame fill colour when selected; null falls back to baseIconColor. Only the sticky-note
	 * constructor sets it, and it is also folded into that kind's cache key.
	 */
	private Color color4 = null;

	public AnnotationIcon2(int iSize, int iKind) {
		super();
		size = iSize;
		kind = iKind;
	}

	/**
	 * Sticky-note form: the colour tints the frame rather than the glyph, and the inherited glyph
	 * colour keeps whatever the base class holds.
	 */
	public AnnotationIcon2(int iSize, Color iColor) {
		super();
		size = iSize;
		color4 = iColor;
		kind = STICKY_NOTE;
	}

	/**
	 * The colour goes to the inherited glyph colour, which fills the inner glyph and the
	 * import/export arrows; the frame keeps baseIconColor, or black for BUBBLE.
	 */
	public AnnotationIcon2(int iSize, int iKind, Color iColor) {
		super();
		size = iSize;
		kind = iKind;
		color = iColor;
	}

	/**
	 * Return unique key that can identify this icon
	 *
	 * @return key that identifies icon
	 */
	@Override
	public String getCacheKey() {
		String s = "";

		switch (kind) {
		case IMPORT:
			s = "Import"; //$NON-NLS-1$
			break;
		case EXPORT:
			s = "Export"; //$NON-NLS-1$
			break;
		case ELLIPSIS:
			s = "Ellipsis"; //$NON-NLS-1$
			break;
		case PLUS:
			s = "Plus"; //$NON-NLS-1$
			break;
		case HELP:
			s = "Help"; //$NON-NLS-1$
			break;
		case STICKY_NOTE:
			// The frame colour is appended in hex so notes with different frame colours get
			// separate keys; Color.red has getRGB 0xFFFF0000, so the key ends in
			// "StickyNoteffff0000".
			s = "StickyNote" + (color4 == null ? "" : Integer.toHexString(color4.getRGB())); //$NON-NLS-1$ //$NON-NLS-2$
			break;
		case RECENT:
			s = "Recent"; //$NON-NLS-1$
			break;
		case BUBBLE:
			s = "Bubble"; //$NON-NLS-1$
			break;
		case TAG:
			// Returns without the inherited prefix, so the key depends only on the icon height.
			return "TagAnnotationSVG" + getIconHeight(); //$NON-NLS-1$
		}

		return super.getCacheKey() + s;
	}

	@Override
	protected void paintGlyph(Graphics2D g, boolean selected) {
		// Used as a stack with a single entry; every exit path must pop it and restore the
		// transform, or the caller's Graphics2D stays scaled.
		LinkedList <AffineTransform> formerTransforms = new LinkedList <AffineTransform> ();
		formerTransforms.push(g.getTransform());
		// Path coordinates lie roughly in 0..40 and are multiplied by 25.6, so the point (40, 40)
		// maps to (1024, 1024) on top of any transform the caller already set.
		g.transform(new AffineTransform(25.6f, 0f, 0f, 25.6f, 0f, 0f));

		// The outer subpath is a rounded box with a tail at the lower left. The inner subpath runs
		// the opposite way, so even under GeneralPath's default non-zero rule it cuts a hole and
		// leaves an outline 2 units thick.
		GeneralPath framePath = new GeneralPath();
		framePath.moveTo(10.51, 37.48);
		framePath.curveTo(10.28, 37.48, 10.05, 37.43, 9.84, 37.32);
		framePath.curveTo(9.32, 37.06, 9.0, 36.54, 9.01, 35.97);
		framePath.lineTo(9.04, 32.0);
		framePath.lineTo(6.0, 32.0);
		framePath.curveTo(4.35, 32.0, 3.0, 30.65, 3.0, 29.0);
		framePath.lineTo(3.0, 6.0);
		framePath.curveTo(3.0, 4.35, 4.35, 3.0, 6.0, 3.0);
		framePath.lineTo(34.0, 3.0);
		framePath.curveTo(35.65, 3.0, 37.0, 4.35, 37.0, 6.0);
		framePath.lineTo(37.0, 29.0);
		framePath.curveTo(37.0, 30.65, 35.65, 32.0, 34.0, 32.0);
		framePath.lineTo(18.15, 32.0);
		framePath.lineTo(11.42, 37.17);
		framePath.curveTo(11.15, 37.38, 10.83, 37.48, 10.51, 37.48);
		framePath.closePath();
		framePath.moveTo(6.0, 5.0);
		framePath.curveTo(5.45, 5.0, 5.0, 5.45, 5.0, 6.0);
		framePath.lineTo(5.0, 29.0);
		framePath.curveTo(5.0, 29.55, 5.45, 30.0, 6.0, 30.0);
		framePath.lineTo(9.04, 30.0);
		framePath.curveTo(9.58, 30.0, 10.08, 30.21, 10.46, 30.59);
		framePath.curveTo(10.84, 30.97, 11.04, 31.48, 11.04, 32.01);
		framePath.lineTo(11.02, 34.95);
		framePath.lineTo(16.94, 30.41);
		framePath.curveTo(17.29, 30.14, 17.72, 30.0, 18.16, 30.0);
		framePath.lineTo(34.0, 30.0);
		framePath.curveTo(34.55, 30.0, 35.0, 29.55, 35.0, 29.0);
		framePath.lineTo(35.0, 6.0);
		framePath.curveTo(35.0, 5.45, 34.55, 5.0, 34.0, 5.0);
		framePath.closePath();

		// When selected, BUBBLE gets a black frame because its yellow interior is filled later,
		// and other kinds use color4 or baseIconColor; when unselected, the frame uses
		// disabledIconColor.
		g.setPaint(selected ? kind == BUBBLE ? Color.black : (color4 == null ? baseIconColor : color4) : disabledIconColor);
		g.fill(framePath);

		GeneralPath gp = new GeneralPath();
		// Three dots of radius 2 centred at x 12, 20 and 28 on y 18; the last one is left open and
		// is closed by the shared closePath below.
		if (kind == ELLIPSIS) {
			gp.moveTo(14.0, 18.0);
			gp.curveTo(14.0, 19.1, 13.1, 20.0, 12.0, 20.0);
			gp.curveTo(10.9, 20.0, 10.0, 19.1, 10.0, 18.0);
			gp.curveTo(10.0, 16.9, 10.9, 16.0, 12.0, 16.0);
			gp.curveTo(13.1, 16.0, 14.0, 16.9, 14.0, 18.0);
			gp.closePath();

			gp.moveTo(20.0, 16.0);
			gp.curveTo(18.9, 16.0, 18.0, 16.9, 18.0, 18.0);
			gp.curveTo(18.0, 19.1, 18.9, 20.0, 20.0, 20.0);
			gp.curveTo(21.1, 20.0, 22.0, 19.1, 22.0, 18.0);
			gp.curveTo(22.0, 16.9, 21.1, 16.0, 20.0, 16.0);
			gp.closePath();

			gp.moveTo(28.0, 16.0);
			gp.curveTo(26.9, 16.0, 26.0, 16.9, 26.0, 18.0);
			gp.curveTo(26.0, 19.1, 26.9, 20.0, 28.0, 20.0);
			gp.curveTo(29.1, 20.0, 30.0, 19.1, 30.0, 18.0);
			gp.curveTo(30.0, 16.9, 29.1, 16.0, 28.0, 16.0);
		} else if (kind == PLUS) {
			gp.moveTo(20.0, 26.0);
			gp.curveTo(19.45, 26.0, 19.0, 25.55, 19.0, 25.0);
			gp.lineTo(19.0, 19.0);
			gp.lineTo(13.0, 19.0);
			gp.curveTo(12.45, 19.0, 12.0, 18.55, 12.0, 18.0);
			gp.curveTo(12.0, 17.45, 12.45, 17.0, 13.0, 17.0);
			gp.lineTo(19.0, 17.0);
			gp.lineTo(19.0, 11.0);
			gp.curveTo(19.0, 10.45, 19.45, 10.0, 20.0, 10.0);
			gp.curveTo(20.55, 10.0, 21.0, 10.45, 21.0, 11.0);
			gp.lineTo(21.0, 17.0);
			gp.lineTo(27.0, 17.0);
			gp.curveTo(27.55, 17.0, 28.0, 17.45, 28.0, 18.0);
			gp.curveTo(28.0, 18.55, 27.55, 19.0, 27.0, 19.0);
			gp.lineTo(21.0, 19.0);
			gp.lineTo(21.0, 25.0);
			gp.curveTo(21.0, 25.55, 20.55, 26.0, 20.0, 26.0);
		} else if (kind == EXPORT) {
			gp.moveTo(32.12, 24.21);
			gp.lineTo(30.71, 22.8);
			gp.lineTo(35.0, 18.509998);
			gp.lineTo(23.0, 18.509998);
			gp.lineTo(23.0, 16.509998);
			gp.lineTo(35.0, 16.509998);
			gp.lineTo(30.71, 12.219998);
			gp.lineTo(32.12, 10.8099985);
			gp.lineTo(37.41, 16.099998);
			gp.curveTo(38.19, 16.88, 38.19, 18.149998, 37.41, 18.929998);
			gp.lineTo(32.12, 24.219997);

			// A 4 by 19 strip at x 34..38, y 8..27 is painted over the frame's right side in the
			// background colour, or in white when the background matches black. This makes the
			// arrow appear to pass through a gap.
			g.setPaint(ColorUtil.colorsMatch(g.getBackground(), Color.BLACK) ? Color.white : g.getBackground());
			g.fill(new Rectangle2D.Double(34.0, 8.0, 4.0, 19.0));
			g.setPaint(selected ? color : disabledIconColor);
			g.fill(gp);
		} else if (kind == IMPORT) {
			gp.moveTo(28.88, 24.21);
			gp.lineTo(23.59, 18.92);
			gp.curveTo(22.81, 18.14, 22.81, 16.87, 23.59, 16.09);
			gp.lineTo(28.88, 10.8);
			gp.lineTo(30.29, 12.21);
			gp.lineTo(26.0, 16.5);
			gp.lineTo(38.0, 16.5);
			gp.lineTo(38.0, 18.5);
			gp.lineTo(26.0, 18.5);
			gp.lineTo(30.29, 22.79);
			gp.lineTo(28.88, 24.2);

			g.setPaint(ColorUtil.colorsMatch(g.getBackground(), Color.BLACK) ? Color.white : g.getBackground());
			g.fill(new Rectangle2D.Double(34.0, 8.0, 4.0, 19.0));
			g.setPaint(selected ? color : disabledIconColor);
			g.fill(gp);
		} else if (kind == HELP) {
			gp.moveTo(18.95, 16.96);
			gp.curveTo(20.79, 16.98, 22.230001, 16.41, 22.25, 14.73);
			gp.curveTo(22.25, 13.42, 21.51, 12.539999, 19.98, 12.5);
			gp.curveTo(18.17, 12.43, 17.619999, 14.01, 17.619999, 15.1);
			gp.lineTo(15.149999, 15.1);
			gp.curveTo(15.039999, 13.290001, 16.029999, 10.35, 19.899998, 10.290001);
			gp.curveTo(23.049997, 10.250001, 24.949997, 12.240001, 24.859997, 14.750001);
			gp.curveTo(24.819996, 16.85, 23.179996, 18.27, 21.409996, 18.62);
			gp.lineTo(21.409996, 20.26);
			gp.lineTo(18.999996, 20.26);
			gp.lineTo(18.959995, 16.960001);
			gp.closePath();
			gp.moveTo(18.6, 21.95);
			gp.lineTo(21.73, 21.95);
			gp.lineTo(21.73, 24.990002);
			gp.lineTo(18.599998, 24.990002);
			gp.lineTo(18.599998, 21.95);
		} else if (kind == STICKY_NOTE) {
			gp.moveTo(30.5, 17.0);
			gp.curveTo(26.36, 17.0, 23.0, 13.64, 23.0, 9.5);
			gp.curveTo(23.0, 5.3599997, 26.36, 2.0, 30.5, 2.0);
			gp.curveTo(34.64, 2.0, 38.0, 5.3599997, 38.0, 9.5);
			gp.curveTo(38.0, 13.64, 34.64, 17.0, 30.5, 17.0);
			gp.closePath();
			gp.moveTo(30.5, 4.0);
			gp.curveTo(27.47, 4.0, 25.0, 6.4700003, 25.0, 9.5);
			gp.curveTo(25.0, 12.53, 27.47, 15.0, 30.5, 15.0);
			gp.curveTo(33.53, 15.0, 36.0, 12.53, 36.0, 9.5);
			gp.curveTo(36.0, 6.4700003, 33.53, 4.0, 30.5, 4.0);

			// The ring outline is first stroked 5 units wide in the background colour, clearing a
			// margin where it crosses the frame; the shared code below then fills the ring in the
			// glyph colour.
			g.setPaint(ColorUtil.colorsMatch(g.getBackground(), Color.BLACK) ? Color.white : g.getBackground());
			g.setStroke(new BasicStroke(5.0f));
			g.draw(gp);
		} else if (kind == RECENT) {
			gp.moveTo(22.0, 20.0);
			gp.curveTo(21.83, 20.0, 21.65, 19.95, 21.49, 19.86);
			gp.lineTo(19.0, 18.38);
			gp.lineTo(19.0, 13.0);
			gp.curveTo(19.0, 12.45, 19.45, 12.0, 20.0, 12.0);
			gp.curveTo(20.55, 12.0, 21.0, 12.45, 21.0, 13.0);
			gp.lineTo(21.0, 17.24);
			gp.lineTo(22.51, 18.14);
			gp.curveTo(22.98, 18.42, 23.14, 19.04, 22.86, 19.51);
			gp.curveTo(22.67, 19.82, 22.34, 20.0, 22.0, 20.0);
			gp.closePath();
			gp.moveTo(30.54, 15.39);
			gp.lineTo(28.74, 14.62);
			gp.curveTo(29.27, 16.58, 29.1, 18.65, 28.27, 20.55);
			gp.curveTo(27.29, 22.76, 25.53, 24.45, 23.3, 25.32);
			gp.curveTo(22.26, 25.72, 21.17, 25.92, 20.07, 25.92);
			gp.curveTo(18.84, 25.92, 17.6, 25.66, 16.42, 25.15);
			gp.curveTo(14.21, 24.17, 12.52, 22.41, 11.66, 20.18);
			gp.curveTo(9.86, 15.56, 12.16, 10.33, 16.79, 8.54);
			gp.curveTo(18.53, 7.86, 20.41, 7.74, 22.23, 8.19);
			gp.curveTo(22.76, 8.33, 23.09, 8.87, 22.96, 9.41);
			gp.curveTo(22.82, 9.94, 22.27, 10.27, 21.74, 10.13);
			gp.curveTo(20.33, 9.78, 18.87, 9.87, 17.51, 10.4);
			gp.curveTo(13.92, 11.8, 12.12, 15.86, 13.52, 19.46);
			gp.curveTo(14.19, 21.19, 15.51, 22.56, 17.23, 23.32);
			gp.curveTo(18.95, 24.07, 20.85, 24.12, 22.58, 23.45);
			gp.curveTo(25.92, 22.15, 27.7, 18.56, 26.82, 15.17);
			gp.lineTo(25.94, 17.24);
			gp.lineTo(24.1, 16.46);
			gp.lineTo(25.86, 12.31);
			gp.curveTo(26.07, 11.8, 26.67, 11.57, 27.17, 11.78);
			gp.lineTo(31.32, 13.54);
			gp.lineTo(30.54, 15.39);
		} else if (kind == BUBBLE) {
			gp.moveTo(6.0, 5.0);
			gp.curveTo(5.45, 5.0, 5.0, 5.45, 5.0, 6.0);
			gp.lineTo(5.0, 29.0);
			gp.curveTo(5.0, 29.55, 5.45, 30.0, 6.0, 30.0);
			gp.lineTo(9.04, 30.0);
			gp.curveTo(9.58, 30.0, 10.08, 30.21, 10.46, 30.59);
			gp.curveTo(10.84, 30.97, 11.04, 31.48, 11.04, 32.01);
			gp.lineTo(11.02, 34.95);
			gp.lineTo(16.94, 30.41);
			gp.curveTo(17.29, 30.14, 17.72, 30.0, 18.16, 30.0);
			gp.lineTo(34.0, 30.0);
			gp.curveTo(34.55, 30.0, 35.0, 29.55, 35.0, 29.0);
			gp.lineTo(35.0, 6.0);
			gp.curveTo(35.0, 5.45, 34.55, 5.0, 34.0, 5.0);
			gp.closePath();

			g.setPaint(selected ? new Color(255, 255, 0) : disabledIconColor);
			g.fill(gp);

			g.setTransform(formerTransforms.pop());
			return;
		} else if (kind == TAG) {
			gp.moveTo(11.0, 24.0);
			gp.curveTo(10.45, 24.0, 10.0, 23.55, 10.0, 23.0);
			gp.curveTo(10.0, 22.45, 10.45, 22.0, 11.0, 22.0);
			gp.lineTo(29.0, 22.0);
			gp.curveTo(29.55, 22.0, 30.0, 22.45, 30.0, 23.0);
			gp.curveTo(30.0, 23.55, 29.55, 24.0, 29.0, 24.0);
			gp.closePath();
			gp.moveTo(11.0, 18.0);
			gp.curveTo(10.45, 18.0, 10.0, 17.55, 10.0, 17.0);
			gp.curveTo(10.0, 16.45, 10.45, 16.0, 11.0, 16.0);
			gp.lineTo(29.0, 16.0);
			gp.curveTo(29.55, 16.0, 30.0, 16.45, 30.0, 17.0);
			gp.curveTo(30.0, 17.55, 29.55, 18.0, 29.0, 18.0);
			gp.closePath();
			gp.moveTo(11.0, 12.0);
			gp.curveTo(10.45, 12.0, 10.0, 11.55, 10.0, 11.0);
			gp.curveTo(10.0, 10.45, 10.45, 10.0, 11.0, 10.0);
			gp.lineTo(29.0, 10.0);
			gp.curveTo(29.55, 10.0, 30.0, 10.45, 30.0, 11.0);
			gp.curveTo(30.0, 11.55, 29.55, 12.0, 29.0, 12.0);
			gp.closePath();
		}

		// Closes the last subpath left open by several kinds; for an unmatched kind gp is empty
		// and nothing more is drawn.
		gp.closePath();
		g.setPaint(selected ? color : disabledIconColor);
		g.fill(gp);

		g.setTransform(formerTransforms.pop());
	}
}
