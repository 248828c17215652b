/*
 * Paints a side-by-side comparison glyph. It draws a right-hand page outline with rows of lines
 * and, unless cover is TRUE, a mirrored left-hand page with its own rows. The tri-state cover
 * field chooses the variant both here and in getCacheKey, so each drawing gets its own key. Null
 * draws both pages with four rows each, TRUE draws only the right page, and FALSE draws both pages
 * with a check mark ending the right rows and a cross ending the left ones. When enabled, page
 * outlines take baseIconColor and rows take color; when disabled, every part takes
 * disabledIconColor.
 */
package com.solvalio.pdfStudio.icons;

import com.solvalio.mb.icons.BaseIcon;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class CompareIcon extends BaseIcon {
	/**
	 * Null by default. It is read only through reference comparisons against Boolean.TRUE and
	 * Boolean.FALSE, so null matches neither and gives the plain variant.
	 */
	Boolean cover = null;

	public CompareIcon(int iSize) {
		this.size = iSize;
	}

	public CompareIcon(int iSize, Boolean cover) {
		this.size = iSize;
		this.cover = cover;
	}

	@Override
	public String getCacheKey() {
		// The FALSE variant drops the inherited key and builds its own from the icon height; for
		// example, a height of 24 gives SemanticCompareSVG24.
		if (cover == Boolean.FALSE) {
			return "SemanticCompareSVG" + getIconHeight(); //$NON-NLS-1$
		}
		// TRUE appends Cover to the inherited key; null leaves the key unchanged.
		return super.getCacheKey() + (cover == Boolean.TRUE ? "Cover" : ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean bEnabled) {
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		transforms.push(g2d.getTransform());

		g2d.transform(new AffineTransform(25.6f, 0f, 0f, 25.6f, 0f, 0f));

		GeneralPath gp = new GeneralPath();
		// Three right-hand rows at y 7–9, 12–14 and 17–19, each running from x 28 to 37 with a
		// rounded left end. They share one path, so a single fill paints them all.
		gp.moveTo(37.0, 9.0);
		gp.lineTo(29.0, 9.0);
		gp.curveTo(28.45, 9.0, 28.0, 8.55, 28.0, 8.0);
		gp.curveTo(28.0, 7.45, 28.45, 7.0, 29.0, 7.0);
		gp.lineTo(37.0, 7.0);
		gp.closePath();
		gp.moveTo(37.0, 14.0);
		gp.lineTo(29.0, 14.0);
		gp.curveTo(28.45, 14.0, 28.0, 13.55, 28.0, 13.0);
		gp.curveTo(28.0, 12.45, 28.45, 12.0, 29.0, 12.0);
		gp.lineTo(37.0, 12.0);
		gp.closePath();
		gp.moveTo(37.0, 19.0);
		gp.lineTo(29.0, 19.0);
		gp.curveTo(28.45, 19.0, 28.0, 18.55, 28.0, 18.0);
		gp.curveTo(28.0, 17.45, 28.45, 17.0, 29.0, 17.0);
		gp.lineTo(37.0, 17.0);
		gp.closePath();

		// The fourth slot, between y 22 and 32, holds a check mark in the FALSE variant and a
		// fourth row otherwise.
		if (cover == Boolean.FALSE) {
			gp.moveTo(31.27, 32.07);
			gp.curveTo(31, 32.07, 30.75, 31.97, 30.56, 31.79);
			gp.lineTo(28.93, 29.535);
			gp.curveTo(28.54, 29.145, 28.54, 28.515, 28.93, 28.125);
			gp.curveTo(29.32, 27.735, 29.95, 27.735, 30.34, 28.125);
			gp.lineTo(31.27, 29.67);
			gp.lineTo(35.29, 26.39);
			gp.curveTo(35.68, 26, 36.31, 26, 36.7, 26.39);
			gp.curveTo(37.09, 26.78, 37.09, 27.41, 36.7, 27.8);
			gp.lineTo(31.97, 31.78);
			gp.curveTo(31.78, 31.97, 31.53, 32.07, 31.26, 32.07);
		} else {
			gp.moveTo(37.0, 24.0);
			gp.lineTo(29.0, 24.0);
			gp.curveTo(28.45, 24.0, 28.0, 23.55, 28.0, 23.0);
			gp.curveTo(28.0, 22.45, 28.45, 22.0, 29.0, 22.0);
			gp.lineTo(37.0, 22.0);
		}

		// Neither branch closes its own subpath, so this single closePath ends whichever one the
		// branch opened.
		gp.closePath();
		g2d.setPaint(bEnabled ? color : disabledIconColor);
		g2d.fill(gp);

		// The right page is a rounded bracket 2 units thick from y 2 to 38, left open at x 37.
		gp = new GeneralPath();
		gp.moveTo(37.0, 38.0);
		gp.lineTo(26.0, 38.0);
		gp.curveTo(24.35, 38.0, 23.0, 36.65, 23.0, 35.0);
		gp.lineTo(23.0, 5.0);
		gp.curveTo(23.0, 3.35, 24.35, 2.0, 26.0, 2.0);
		gp.lineTo(37.0, 2.0);
		gp.lineTo(37.0, 4.0);
		gp.lineTo(26.0, 4.0);
		gp.curveTo(25.45, 4.0, 25.0, 4.45, 25.0, 5.0);
		gp.lineTo(25.0, 35.0);
		gp.curveTo(25.0, 35.55, 25.45, 36.0, 26.0, 36.0);
		gp.lineTo(37.0, 36.0);
		gp.closePath();
		g2d.setPaint(bEnabled ? baseIconColor : disabledIconColor);
		g2d.fill(gp);

		// Null and FALSE both draw the left page; only TRUE skips it.
		if (cover != Boolean.TRUE) {
			gp = new GeneralPath();
			gp.moveTo(14.0, 38.0);
			gp.lineTo(3.0, 38.0);
			gp.lineTo(3.0, 36.0);
			gp.lineTo(14.0, 36.0);
			gp.curveTo(14.55, 36.0, 15.0, 35.55, 15.0, 35.0);
			gp.lineTo(15.0, 5.0);
			gp.curveTo(15.0, 4.45, 14.55, 4.0, 14.0, 4.0);
			gp.lineTo(3.0, 4.0);
			gp.lineTo(3.0, 2.0);
			gp.lineTo(14.0, 2.0);
			gp.curveTo(15.65, 2.0, 17.0, 3.35, 17.0, 5.0);
			gp.lineTo(17.0, 35.0);
			gp.curveTo(17.0, 36.65, 15.65, 38.0, 14.0, 38.0);
			gp.closePath();
			// There is no setPaint before this fill, so the left outline reuses the baseIconColor
			// or disabledIconColor set for the right outline.
			g2d.fill(gp);

			gp = new GeneralPath();
			gp.moveTo(11.0, 9.0);
			gp.lineTo(3.0, 9.0);
			gp.lineTo(3.0, 7.0);
			gp.lineTo(11.0, 7.0);
			gp.curveTo(11.55, 7.0, 12.0, 7.45, 12.0, 8.0);
			gp.curveTo(12.0, 8.55, 11.55, 9.0, 11.0, 9.0);
			gp.closePath();
			// The second left row spans only x 3 to 5, while the other left rows run to x 11.
			gp.moveTo(5.0, 14.0);
			gp.lineTo(3.0, 14.0);
			gp.lineTo(3.0, 12.0);
			gp.lineTo(5.0, 12.0);
			gp.curveTo(5.55, 12.0, 6.0, 12.45, 6.0, 13.0);
			gp.curveTo(6.0, 13.55, 5.55, 14.0, 5.0, 14.0);
			gp.closePath();
			gp.moveTo(11.0, 19.0);
			gp.lineTo(3.0, 19.0);
			gp.lineTo(3.0, 17.0);
			gp.lineTo(11.0, 17.0);
			gp.curveTo(11.55, 17.0, 12.0, 17.45, 12.0, 18.0);
			gp.curveTo(12.0, 18.55, 11.55, 19.0, 11.0, 19.0);
			gp.closePath();

			if (cover == Boolean.FALSE) {
				// Two thin parallelograms crossing near (7.6, 27.8) form the cross. The second one
				// is closed by the closePath after the branch.
				gp.moveTo(3.25, 31.2715);
				gp.lineTo(11.1015, 23.42);
				gp.lineTo(12.0, 24.3185);
				gp.lineTo(4.1485, 32.17);
				gp.closePath();
				gp.moveTo(3.25, 24.3185);
				gp.lineTo(4.1485, 23.42);
				gp.lineTo(12.0, 31.2715);
				gp.lineTo(11.1015, 32.17);
			} else {
				gp.moveTo(11.0, 24.0);
				gp.lineTo(3.0, 24.0);
				gp.lineTo(3.0, 22.0);
				gp.lineTo(11.0, 22.0);
				gp.curveTo(11.55, 22.0, 12.0, 22.45, 12.0, 23.0);
				gp.curveTo(12.0, 23.55, 11.55, 24.0, 11.0, 24.0);
			}

			gp.closePath();
			// The left rows take the same paint as the right rows.
			g2d.setPaint(bEnabled ? color : disabledIconColor);
			g2d.fill(gp);
		}

		g2d.setTransform(transforms.pop());
	}
}
