/*
 * Paints a stacked-page glyph in one of four variants chosen by the mode given to the constructor,
 * and gives each variant its own cache key. paintGlyph scales a 40-unit grid up by 25.6. It fills
 * the page outlines in the base color, then three text lines, then for three of the modes a badge
 * in the lower right. Each badge is first stroked with a wide pen in the background color and then
 * filled. Both methods switch on mode, so a new mode needs a case in each.
 */
package com.solvalio.mb.icons;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.pdf.dialogs.ColorUtil;

public class SessionIcon extends BaseIcon {
	/**
	 * A constructor value outside these four draws the page and lines with no badge and uses the
	 * superclass cache key unchanged.
	 */
	public static final int ADVANCED_SEARCH = 0, SESSIONS = 1, SESSION_MANAGER = 2, ADD = 3;
	
	int mode = -1;

	public SessionIcon(int l, int mode) {
		super();
		size = l;
		this.mode = mode;
	}


	/**
	 * The first three modes build keys from a mode name and the icon height only; a height of 24
	 * in SESSIONS mode gives "SessionsSVG24". ADD appends "Add" to the superclass key so that
	 * variant keeps its own cache entry.
	 */
	@Override
	public String getCacheKey() {
		String id = "";
		switch (mode){
		
		case ADVANCED_SEARCH:
			return "AdvancedSearchSVG" + getIconHeight();
		
		case SESSIONS:
			return "SessionsSVG" + getIconHeight();
			
		case SESSION_MANAGER:
			return "SessionManagerSVG" + getIconHeight();
		
		case ADD:
			id = "Add";
		}
		
		return super.getCacheKey() + id; 
	}
	
	@Override
	protected void paintGlyph(Graphics2D g, boolean enabled) {
		LinkedList<AffineTransform> astack = new LinkedList<AffineTransform>();
		astack.push(g.getTransform());
		// A factor of 25.6 maps the 40-unit grid onto 1024 units, so the grid edge 40 becomes
		// 1024. Stroke widths set below are scaled by the same factor.
		g.transform(new AffineTransform(25.6F, 0, 0, 25.6F, 0, 0));

		
		GeneralPath svg = new GeneralPath();

		// One path made of three closed subpaths: the outline around both offset pages, the strip
		// of the rear page showing past the front one, and the front page's inner rectangle. All
		// three are filled in one call.
		GeneralPath fold = new GeneralPath();
		fold.moveTo (34.000, 35.310);
		fold.curveTo (34.000, 36.790, 32.790, 38.000, 31.310, 38.000);
		fold.lineTo (12.690, 38.000);
		fold.curveTo (11.210, 38.000, 10.000, 36.790, 10.000, 35.310);
		fold.lineTo (10.000, 33.000);
		fold.lineTo (7.690, 33.000);
		fold.curveTo (6.210, 33.000, 5.000, 31.790, 5.000, 30.310);
		fold.lineTo (5.000, 4.920);
		fold.curveTo (5.000, 3.440, 6.210, 2.230, 7.690, 2.230);
		fold.lineTo (26.310, 2.230);
		fold.curveTo (27.790, 2.230, 29.000, 3.440, 29.000, 4.920);
		fold.lineTo (29.000, 7.230);
		fold.lineTo (31.310, 7.230);
		fold.curveTo (32.790, 7.230, 34.000, 8.440, 34.000, 9.920);
		fold.closePath();
		fold.moveTo (32.000, 9.920);
		fold.curveTo (32.000, 9.540, 31.690, 9.230, 31.310, 9.230);
		fold.lineTo (29.000, 9.230);
		fold.lineTo (29.000, 30.310);
		fold.curveTo (29.000, 31.790, 27.790, 33.000, 26.310, 33.000);
		fold.lineTo (12.000, 33.000);
		fold.lineTo (12.000, 35.310);
		fold.curveTo (12.000, 35.690, 12.310, 36.000, 12.690, 36.000);
		fold.lineTo (31.310, 36.000);
		fold.curveTo (31.690, 36.000, 32.000, 35.690, 32.000, 35.310);
		fold.closePath();
		fold.moveTo (7.690, 4.230);
		fold.curveTo (7.310, 4.230, 7.000, 4.540, 7.000, 4.920);
		fold.lineTo (7.000, 30.310);
		fold.curveTo (7.000, 30.690, 7.310, 31.000, 7.690, 31.000);
		fold.lineTo (26.310, 31.000);
		fold.curveTo (26.690, 31.000, 27.000, 30.690, 27.000, 30.310);
		fold.lineTo (27.000, 4.920);
		fold.curveTo (27.000, 4.540, 26.690, 4.230, 26.310, 4.230);
		fold.closePath();

		g.setColor(enabled ? baseIconColor : disabledIconColor);
		g.fill(fold);

		
		// Three rounded bars, one unit tall, centred at y 22.23, 16.23 and 10.23. The lowest ends
		// at x 20 instead of 25.
		GeneralPath svg2 = new GeneralPath();
		svg2.moveTo(20, 22.23);
		svg2.curveTo(20, 22.78, 19.55, 23.23, 19, 23.23);
		svg2.lineTo(10, 23.23);
		svg2.curveTo(9.45, 23.23, 9, 22.78, 9, 22.23);
		svg2.curveTo(9, 21.68, 9.45, 21.23, 10, 21.23);
		svg2.lineTo(19, 21.23);
		svg2.curveTo(19.55, 21.23, 20, 21.68, 20, 22.23);
		svg2.closePath();
		svg2.moveTo(25, 16.23);
		svg2.curveTo(25, 16.78, 24.55, 17.23, 24, 17.23);
		svg2.lineTo(10, 17.23);
		svg2.curveTo(9.45, 17.23, 9, 16.78, 9, 16.23);
		svg2.curveTo(9, 15.68, 9.45, 15.23, 10, 15.23);
		svg2.lineTo(24, 15.23);
		svg2.curveTo(24.55, 15.23, 25, 15.68, 25, 16.23);
		svg2.closePath();
		svg2.moveTo(25, 10.23);
		svg2.curveTo(25, 10.78, 24.55, 11.23, 24, 11.23);
		svg2.lineTo(10, 11.23);
		svg2.curveTo(9.45, 11.23, 9, 10.78, 9, 10.23);
		svg2.curveTo(9, 9.68, 9.45, 9.23, 10, 9.23);
		svg2.lineTo(24, 9.23);
		svg2.curveTo(24.55, 9.23, 25, 9.68, 25, 10.23);
		svg2.closePath();

		// The lines take the accent color only in SESSIONS mode when enabled. Other enabled modes
		// use the base color.
		g.setColor(enabled ? (mode == SESSIONS ? color : baseIconColor) : disabledIconColor);
		g.fill(svg2);
		
		// each badge is first stroked in a contrasting color so it stands out from the page glyph
		if (mode == ADVANCED_SEARCH) {
			// Magnifier badge: a ring centred at (23, 27) with outer radius 7 and inner radius 5,
			// plus a handle running down and to the right to about (32.9, 36.9).
			GeneralPath svg3 = new GeneralPath();
			svg3.moveTo (32.9F, 35.49F);
			svg3.lineTo (28.6F, 31.19F);
			svg3.curveTo (29.51F, 29.99F, 30, 28.53F, 30, 27.0F);
			svg3.curveTo (30, 25.13F, 29.27F, 23.37F, 27.95F, 22.05F);
			svg3.curveTo (26.63F, 20.73F, 24.87F, 20, 23, 20);
			svg3.curveTo (21.13F, 20, 19.37F, 20.73F, 18.05F, 22.05F);
			svg3.curveTo (16.73F, 23.37F, 16, 25.13F, 16, 27.0F);
			svg3.curveTo (16, 28.87F, 16.73F, 30.63F, 18.05F, 31.95F);
			svg3.curveTo (19.37F, 33.27F, 21.13F, 34, 23, 34);
			svg3.curveTo (24.53F, 34, 25.99F, 33.51F, 27.19F, 32.6F);
			svg3.lineTo (31.49F, 36.9F);
			svg3.curveTo (31.68F, 37.09F, 31.94F, 37.19F, 32.19F, 37.19F);
			svg3.curveTo (32.44F, 37.19F, 32.7F, 37.09F, 32.9F, 36.9F);
			svg3.curveTo (33.29F, 36.51F, 33.29F, 35.88F, 32.9F, 35.49F);
			svg3.closePath();
			svg3.moveTo (19.46F, 30.54F);
			svg3.curveTo (18.52F, 29.59F, 18, 28.33F, 18, 27.0F);
			svg3.curveTo (18, 25.67F, 18.52F, 24.41F, 19.46F, 23.46F);
			svg3.curveTo (20.41F, 22.52F, 21.66F, 22, 23, 22);
			svg3.curveTo (24.34F, 22, 25.59F, 22.52F, 26.54F, 23.46F);
			svg3.curveTo (27.48F, 24.41F, 28, 25.67F, 28, 27.0F);
			svg3.curveTo (28, 28.33F, 27.48F, 29.59F, 26.54F, 30.54F);
			svg3.curveTo (25.59F, 31.48F, 24.34F, 32, 23, 32);
			svg3.curveTo (21.66F, 32, 20.41F, 31.48F, 19.46F, 30.54F);
			
			// When the background is judged to match black, the halo is white, since a halo in the
			// background color would otherwise be black.
			g.setPaint(ColorUtil.colorsMatch(g.getBackground(), Color.BLACK) ? Color.WHITE : g.getBackground());
			// The pen is centred on the outline, so a width of 8 puts a 4-unit halo outside the
			// badge, about 102 units after the 25.6 scale.
			g.setStroke(new BasicStroke(8));
			g.draw(svg3);
			
			g.setPaint(enabled ? color : disabledIconColor);
			g.fill(svg3);
		} else if (mode == SESSION_MANAGER) {
			// Clock badge: a ring centred at (29.5, 29.5) with radii 8.5 and 6.5, plus a hand
			// running up from the centre and one running to the lower right.
			GeneralPath svg3 = new GeneralPath();

			svg3.moveTo (29.5, 38.0);
			svg3.curveTo(24.81, 38.0, 21.0, 34.19F, 21.0, 29.5);
			svg3.curveTo(21.0, 24.81, 24.81, 21.0, 29.5, 21.0);
			svg3.curveTo(34.19F, 21.0, 38.0, 24.81, 38.0, 29.5);
			svg3.curveTo(38.0, 34.19F, 34.19F, 38.0, 29.5, 38.0);
			svg3.closePath();
			svg3.moveTo (29.5, 23.0);
			svg3.curveTo(25.92F, 23.0, 23.0, 25.921F, 23.0, 29.5);
			svg3.curveTo(23.0, 33.08F, 25.92F, 36.0, 29.5, 36.0);
			svg3.curveTo(33.08F, 36.0, 36.0, 33.08F, 36.0, 29.5);
			svg3.curveTo(36.0, 25.92F, 33.08F, 23.0, 29.5, 23.0);
			svg3.closePath();
			svg3.moveTo (31.5F, 32.44F);
			svg3.curveTo(31.33F, 32.44F, 31.15F, 32.399998F, 30.99F, 32.3F);
			svg3.lineTo(28.99F, 31.109999F);
			svg3.curveTo(28.69F, 30.929998F, 28.5F, 30.599998F, 28.5F, 30.249998F);
			svg3.lineTo(28.5F, 25.439999F);
			svg3.curveTo(28.5F, 24.89F, 28.95F, 24.439999F, 29.5F, 24.439999F);
			svg3.curveTo(30.05F, 24.439999F, 30.5F, 24.89F, 30.5F, 25.439999F);
			svg3.lineTo(30.5F, 29.679998F);
			svg3.lineTo(32.01F, 30.579998F);
			svg3.curveTo(32.48F, 30.859999F, 32.64F, 31.479998F, 32.359997F, 31.949999F);
			svg3.curveTo(32.17F, 32.26F, 31.839996F, 32.44F, 31.499996F, 32.44F);
			svg3.closePath();

			g.setPaint(ColorUtil.colorsMatch(g.getBackground(), Color.BLACK) ? Color.WHITE : g.getBackground());
			g.setStroke(new BasicStroke(8));
			g.draw(svg3);
			
			g.setPaint(enabled ? color : disabledIconColor);
			g.fill(svg3);
			
		} else if (mode == ADD){
			// Plus badge spanning 26 to 40 on both axes, with 2-unit arms centred on (33, 33). At
			// 40 it reaches the edge of the 1024-unit area.
			GeneralPath svg3 = new GeneralPath();

			svg3.moveTo (33, 40);
			svg3.curveTo(32.45F, 40, 32, 39.55F, 32, 39F);
			svg3.lineTo(32, 34F);
			svg3.lineTo(27F, 34F);
			svg3.curveTo(26.45F, 34, 26F, 33.55F, 26, 33);
			svg3.curveTo(26, 32.45F, 26.45F, 32F, 27, 32);
			svg3.lineTo(32, 32F);
			svg3.lineTo(32, 27F);
			svg3.curveTo(32, 26.45F, 32.45F, 26F, 33, 26);
			svg3.curveTo(33.55F, 26, 34, 26.45F, 34, 27);
			svg3.lineTo(34, 32F);
			svg3.lineTo(39F, 32F);
			svg3.curveTo(39.55F, 32F, 40F, 32.45F, 40F, 33F);
			svg3.curveTo(40F, 33.55F, 39.55F, 34F, 39F, 34F);
			svg3.lineTo(34F, 34F);
			svg3.lineTo(34F, 39F);
			svg3.curveTo(34F, 39.55F, 33.55F, 40F, 33F, 40);
			svg3.closePath();

			g.setPaint(ColorUtil.colorsMatch(g.getBackground(), Color.BLACK) ? Color.WHITE : g.getBackground());
			// This badge uses a narrower pen than the others, giving a 3-unit halo instead of 4.
			g.setStroke(new BasicStroke(6));
			g.draw(svg3);
			
			g.setPaint(enabled ? color : disabledIconColor);
			g.fill(svg3);
		}

		g.setTransform(astack.pop());
	}
}
