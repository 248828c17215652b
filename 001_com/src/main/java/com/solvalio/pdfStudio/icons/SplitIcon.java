/*
 * Paints two facing boxes, the top one open upward and the bottom one open downward, and adds a
 * mark chosen by the tri-state split flag. The mark is outward chevrons, a downward arrow or rows
 * of text bars. paintGlyph scales a 40-unit grid by 25.6, fills the boxes, builds and fills the
 * mark, and then restores the caller's transform. That restore also drops the extra transform used
 * for the arrow.
 */
package com.solvalio.pdfStudio.icons;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;
import com.solvalio.pdf.dialogs.ColorUtil;

public class SplitIcon extends BaseIcon {
	/**
	 * TRUE draws the outward chevrons, FALSE the continue-reading arrow and null the text bars;
	 * getCacheKey and paintGlyph branch on it the same way.
	 */
	private Boolean split = null;

	public SplitIcon(int iSize, Boolean split) {
		super();
		size = iSize;
		this.split = split;
	}

	/**
	 * One suffix per variant keeps the three renderings cached separately.
	 */
	@Override
	public String getCacheKey() {
		return super.getCacheKey() + (split == Boolean.TRUE ? "Split" : (split == Boolean.FALSE ? "ContinueReading" : ""));
	}

	@Override
	protected void paintGlyph(Graphics2D g, boolean selected) {
		LinkedList<AffineTransform> ll = new LinkedList<AffineTransform>();
		ll.push(g.getTransform());
		AffineTransform at = new AffineTransform(25.6f, 0, 0, 25.6f, 0, 0);
		g.transform(at);

		GeneralPath gp;
		gp = new GeneralPath();

		// Bottom box: an arch 2 units thick, closed across y 20 to 22 and open at y 37; the second
		// subpath mirrors it as the top box, closed across y 15 to 17 and open at y 3.
		gp.moveTo(34, 37);
		gp.lineTo(32, 37);
		gp.lineTo(32, 23);
		gp.curveTo(32, 22.45, 31.55, 22, 31, 22);
		gp.lineTo(9, 22);
		gp.curveTo(8.45, 22, 8, 22.45, 8, 23);
		gp.lineTo(8, 37);

		gp.lineTo(6, 37);
		gp.lineTo(6, 23);
		gp.curveTo(6, 21.35, 7.35, 20, 9, 20);
		gp.lineTo(31, 20);
		gp.curveTo(32.65, 20, 34, 21.35, 34, 23);
		gp.lineTo(34, 37);
		gp.closePath();
		gp.moveTo(31, 17);
		gp.lineTo(9, 17);
		gp.curveTo(7.35, 17, 6, 15.65, 6, 14);
		gp.lineTo(6, 3);
		gp.lineTo(8, 3);
		gp.lineTo(8, 14);
		gp.curveTo(8, 14.55, 8.45, 15, 9, 15);
		gp.lineTo(31, 15);
		gp.curveTo(31.55, 15, 32, 14.55, 32, 14);
		gp.lineTo(32, 3);
		gp.lineTo(34, 3);
		gp.lineTo(34, 14);
		gp.curveTo(34, 15.65, 32.65, 17, 31, 17);
		gp.closePath();

		g.setPaint(selected ? baseIconColor : disabledIconColor);
		g.fill(gp);

		gp = new GeneralPath();
		/**
		 * Split or merge arrow icon
		 */
		if (split == Boolean.TRUE) {
			// The lower chevron points down inside the bottom box (apex near y 32), and the upper
			// one points up inside the top box (apex at y 7).
			gp.moveTo(20, 32);
			gp.curveTo(19.49, 32, 18.98, 31.8, 18.59, 31.42);
			gp.lineTo(13.3, 26.130001);
			gp.lineTo(14.71, 24.720001);
			gp.lineTo(20, 30.010002);
			gp.lineTo(25.29, 24.720001);
			gp.lineTo(26.7, 26.130001);
			gp.lineTo(21.41, 31.420002);
			gp.curveTo(21.02, 31.810001, 20.51, 32.000004, 20, 32.000004);
			gp.closePath();
			gp.moveTo(25.29, 12.29);
			gp.lineTo(20, 7);
			gp.lineTo(14.71, 12.29);
			gp.lineTo(13.3, 10.88);
			gp.lineTo(18.59, 5.59);
			gp.curveTo(19.37, 4.8100004, 20.64, 4.8100004, 21.42, 5.59);
			gp.lineTo(26.71, 10.88);
			gp.lineTo(25.3, 12.29);
			gp.closePath();
		} else if (split == Boolean.FALSE) { // Continue reading
			// Matrix (0,1,1,0) swaps x and y, so the arrow built pointing right along y 20 from x
			// 3 to 37 is drawn pointing down along x 20; the swap stays in force for the shared
			// fill below.
			at = new AffineTransform(0, 1, 1, 0, 0, 0);
			g.transform(at);
			gp.moveTo(29.41, 28.535);
			gp.lineTo(28, 27.125);
			gp.lineTo(34.12, 20.995);
			gp.lineTo(3, 20.995);
			gp.lineTo(3, 18.995);
			gp.lineTo(34.12, 18.995);
			gp.lineTo(28, 12.875);
			gp.lineTo(29.41, 11.465);
			gp.lineTo(36.32, 18.375);
			gp.curveTo(36.76, 18.815, 37, 19.385, 37, 20.005);
			gp.curveTo(37, 20.625, 36.76, 21.205, 36.32, 21.635);
			gp.closePath();

			// The outline is first stroked 5 units wide in the background color, or white when
			// ColorUtil.colorsMatch reports black, giving a halo around the arrow before the
			// shared fill paints the arrow itself on top.
			g.setPaint(ColorUtil.colorsMatch(g.getBackground(), Color.BLACK) ? Color.white : g.getBackground());
			g.setStroke(new BasicStroke(5));
			g.draw(gp);
		} else { // tasks
			// Tasks: five rounded bars 2 units tall, three in the bottom box centred at y 26, 31
			// and 36, and two in the top box at y 6 and 11, each 12 or 18 units long.
			gp.moveTo(22, 37);
			gp.lineTo(12, 37);
			gp.curveTo(11.45, 37, 11, 36.55, 11, 36);
			gp.curveTo(11, 35.45, 11.45, 35, 12, 35);
			gp.lineTo(22, 35);
			gp.curveTo(22.55, 35, 23, 35.45, 23, 36);
			gp.curveTo(23, 36.55, 22.55, 37, 22, 37);
			gp.closePath();

			gp.moveTo(28, 32);
			gp.lineTo(12, 32);
			gp.curveTo(11.45, 32, 11, 31.55, 11, 31);
			gp.curveTo(11, 30.45, 11.45, 30, 12, 30);
			gp.lineTo(28, 30);
			gp.curveTo(28.55, 30, 29, 30.45, 29, 31);
			gp.curveTo(29, 31.55, 28.55, 32, 28, 32);
			gp.closePath();

			gp.moveTo(22, 27);
			gp.lineTo(12, 27);
			gp.curveTo(11.45, 27, 11, 26.55, 11, 26);
			gp.curveTo(11, 25.45, 11.45, 25, 12, 25);
			gp.lineTo(22, 25);
			gp.curveTo(22.55, 25, 23, 25.45, 23, 26);
			gp.curveTo(23, 26.55, 22.55, 27, 22, 27);
			gp.closePath();

			gp.moveTo(22, 12);
			gp.lineTo(12, 12);
			gp.curveTo(11.45, 12, 11, 11.55, 11, 11);
			gp.curveTo(11, 10.45, 11.45, 10, 12, 10);
			gp.lineTo(22, 10);
			gp.curveTo(22.55, 10, 23, 10.45, 23, 11);
			gp.curveTo(23, 11.55, 22.55, 12, 22, 12);
			gp.closePath();

			gp.moveTo(28, 7);
			gp.lineTo(12, 7);
			gp.curveTo(11.45, 7, 11, 6.55, 11, 6);
			gp.curveTo(11, 5.45, 11.45, 5, 12, 5);
			gp.lineTo(28, 5);
			gp.curveTo(28.55, 5, 29, 5.45, 29, 6);
			gp.curveTo(29, 6.55, 28.55, 7, 28, 7);
			gp.closePath();
		}

		// All three variants end here: the mark is filled with color when selected is true,
		// otherwise with disabledIconColor.
		g.setPaint(selected ? color : disabledIconColor);
		g.fill(gp);

		g.setTransform(ll.pop());
	}
}
