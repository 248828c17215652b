/*
 * Paints a glyph made of a frame open on its left side, a right-pointing arrow that enters through
 * that opening, and a filled letter shape, with an optional padlock at the lower right. paintGlyph
 * picks one of two private painters from the compact flag. Each painter saves the caller's
 * transform and scales g2d. It then strokes the frame and arrow in the outline colour, fills the
 * letters in the accent colour and restores the transform. Colours come from inherited getters,
 * and each painter sets its own stroke before it draws.
 */
package com.solvalio.mb.icons;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class TextIcon extends BaseIcon {
	/**
	 * Fixed at construction; it decides which painter paintGlyph runs.
	 */
	private boolean compact = false;

	public TextIcon(int sizeA, boolean compactA) {
		size = sizeA;
		compact = compactA;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		// A true flag runs paintLarge, the only variant that also draws a padlock. Its coordinates
		// sit on a larger grid but are scaled by a smaller factor (34 against 49).
		if (compact) {
			paintLarge(g2d);
		} else {
			paintSmall(g2d);
		}
	}

	private void paintSmall(Graphics2D g2d) {
		Shape sh = null;
		LinkedList<AffineTransform> aTransforms = new LinkedList<AffineTransform>();
		aTransforms.push(g2d.getTransform());

		int sz = 49;
		// Path units are scaled by 49, and so are stroke widths: the 1.5 width below becomes 73.5
		// units in the caller's space. The frame's 13.95-unit width (6.275 to 20.225) becomes
		// about 684.
		AffineTransform st = new AffineTransform(sz, 0f, 0f, sz, 0f, 0f);
		g2d.transform(st);

		// Frame outline, open on the left
		GeneralPath rectOut = new GeneralPath();
		// The outline starts at y = 7.351 and ends at y = 16.5 on the same left edge without
		// closePath. That leaves the left side open between those heights, and the arrow at y =
		// 11.925 passes through the gap.
		rectOut.moveTo(6.27539d, 7.35106d);
		rectOut.lineTo(6.27539d, 5.69993d);
		rectOut.curveTo(6.27539d, 5.20493d, 6.66773d, 4.79993d, 7.14727d, 4.79993d);
		rectOut.lineTo(19.3535d, 4.79993d);
		rectOut.curveTo(19.833d, 4.79993d, 20.2254d, 5.20493d, 20.2254d, 5.69993d);
		rectOut.lineTo(20.2254d, 18.2999d);
		rectOut.curveTo(20.2254d, 18.7949d, 19.833d, 19.1999d, 19.3535d, 19.1999d);
		rectOut.lineTo(7.14727d, 19.1999d);
		rectOut.curveTo(6.66773d, 19.1999d, 6.27523d, 18.9618d, 6.27539d, 18.2999d);
		rectOut.lineTo(6.27539d, 16.5d);
		g2d.setPaint(getOutlineColor());
		// Round caps finish the two open ends of the frame.
		g2d.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 10));
		g2d.draw(rectOut);

		// Arrow pointing right
		GeneralPath breaks = new GeneralPath();
		// Two head strokes meet at the tip (7.859, 11.925), and the shaft runs left from the tip
		// to x = 3.5, outside the frame's left edge at 6.275. Each segment is its own subpath, so
		// no joins form between them.
		breaks.moveTo(6.11562d, 10.125d);
		breaks.lineTo(7.85938d, 11.925d);
		breaks.moveTo(7.85938d, 11.925d);
		breaks.lineTo(6.11562d, 13.725d);
		breaks.moveTo(7.85938d, 11.925d);
		breaks.lineTo(3.5d, 11.925d);
		g2d.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 4));
		g2d.draw(breaks);

		// Text glyphs
		GeneralPath letter = new GeneralPath();
		// Three closed subpaths: a slanted bar, an outer letter outline and a small triangle
		// inside that outline.
		letter.moveTo(11.8086d, 8.2041d);
		letter.lineTo(10.1631d, 16.959d);
		letter.lineTo(8.6543d, 16.959d);
		letter.lineTo(10.2998d, 8.2041d);
		letter.lineTo(11.8086d, 8.2041d);
		letter.closePath();
		letter.moveTo(11.5107d, 15.25d);
		letter.lineTo(13.8838d, 8.2041d);
		letter.lineTo(16.0762d, 8.2041d);
		letter.lineTo(18.4492d, 15.25d);
		letter.lineTo(16.5693d, 15.25d);
		letter.lineTo(16.1299d, 13.7021d);
		letter.lineTo(13.8301d, 13.7021d);
		letter.lineTo(13.3906d, 15.25d);
		letter.lineTo(11.5107d, 15.25d);
		letter.closePath();
		// This triangle winds in the opposite direction to the outline around it, so GeneralPath's
		// default non-zero winding rule leaves it unfilled as the letter's counter.
		letter.moveTo(14.9629d, 9.7373d);
		letter.lineTo(14.2012d, 12.4131d);
		letter.lineTo(15.7588d, 12.4131d);
		letter.lineTo(14.9971d, 9.7373d);
		letter.lineTo(14.9629d, 9.7373d);
		letter.closePath();
		g2d.setPaint(getPdfAccentColor());
		g2d.fill(letter);

		// Only the transform is restored; the stroke and paint set above stay on g2d for whatever
		// draws next.
		g2d.setTransform(aTransforms.pop());
	}

	private void paintLarge(Graphics2D g2d) {
		Shape sh = null;
		LinkedList<AffineTransform> aTransforms = new LinkedList<AffineTransform>();
		aTransforms.push(g2d.getTransform());

		int sz = 34;
		// Scale 34 against paintSmall's 49. The frame here is 18.6 units wide (8.70 to 27.30),
		// which comes to about 632 in the caller's space, close to the 684 of the small variant.
		AffineTransform st = new AffineTransform(sz, 0f, 0f, sz, 0f, 0f);
		g2d.transform(st);

		// Frame outline, open on the left (larger)
		GeneralPath rectOut = new GeneralPath();
		// Same open-left frame as paintSmall but larger; here the gap runs from y = 9.801 to 22.0,
		// around the arrow at y = 15.9.
		rectOut.moveTo(8.7002d, 9.80142d);
		rectOut.lineTo(8.7002d, 7.5999d);
		rectOut.curveTo(8.7002d, 6.9399d, 9.22332d, 6.3999d, 9.8627d, 6.3999d);
		rectOut.lineTo(26.1377d, 6.3999d);
		rectOut.curveTo(26.7771d, 6.3999d, 27.3002d, 6.9399d, 27.3002d, 7.5999d);
		rectOut.lineTo(27.3002d, 24.3999d);
		rectOut.curveTo(27.3002d, 25.0599d, 26.7771d, 25.5999d, 26.1377d, 25.5999d);
		rectOut.lineTo(9.8627d, 25.5999d);
		rectOut.curveTo(9.22332d, 25.5999d, 8.69998d, 25.2824d, 8.7002d, 24.3999d);
		rectOut.lineTo(8.7002d, 22.0d);
		g2d.setPaint(getOutlineColor());
		g2d.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 10));
		g2d.draw(rectOut);

		// Arrow pointing right
		GeneralPath breaks = new GeneralPath();
		breaks.moveTo(8.4875d, 13.5d);
		breaks.lineTo(10.8125d, 15.9d);
		breaks.moveTo(10.8125d, 15.9d);
		breaks.lineTo(8.4875d, 18.3d);
		breaks.moveTo(10.8125d, 15.9d);
		breaks.lineTo(5.0d, 15.9d);
		g2d.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 4));
		g2d.draw(breaks);

		// Text glyphs
		GeneralPath letter = new GeneralPath();
		// The letter paths match paintSmall's exactly, shifted by (4.875, 4.75). For example,
		// (11.8086, 8.2041) there becomes (16.6836, 12.9541) here, and y = 15.25 becomes 20.
		letter.moveTo(16.6836d, 12.9541d);
		letter.lineTo(15.0381d, 21.709d);
		letter.lineTo(13.5293d, 21.709d);
		letter.lineTo(15.1748d, 12.9541d);
		letter.lineTo(16.6836d, 12.9541d);
		letter.closePath();
		letter.moveTo(16.3857d, 20d);
		letter.lineTo(18.7588d, 12.9541d);
		letter.lineTo(20.9512d, 12.9541d);
		letter.lineTo(23.3242d, 20d);
		letter.lineTo(21.4443d, 20d);
		letter.lineTo(21.0049d, 18.4521d);
		letter.lineTo(18.7051d, 18.4521d);
		letter.lineTo(18.2656d, 20d);
		letter.lineTo(16.3857d, 20d);
		letter.closePath();
		letter.moveTo(19.8379d, 14.4873d);
		letter.lineTo(19.0762d, 17.1631d);
		letter.lineTo(20.6338d, 17.1631d);
		letter.lineTo(19.8721d, 14.4873d);
		letter.lineTo(19.8379d, 14.4873d);
		letter.closePath();
		g2d.setPaint(getPdfAccentColor());
		g2d.fill(letter);

		// Lock body (filled)
		GeneralPath lockshpClean = new GeneralPath();
		// The outer subpath traces shackle and body, starting from the top point (25, 18.9). The
		// second subpath runs the other way and cuts the opening under the shackle, from y = 21.3
		// to 23.8, which the non-zero rule leaves unfilled.
		lockshpClean.moveTo(25.0d, 18.9d);
		lockshpClean.curveTo(26.0607d, 18.9001d, 27.0781d, 19.3218d, 27.8281d, 20.0719d);
		lockshpClean.curveTo(28.5781d, 20.822d, 29.0d, 21.8393d, 29.0d, 22.9d);
		lockshpClean.lineTo(29.0d, 23.8688d);
		lockshpClean.curveTo(29.3157d, 23.9551d, 29.6072d, 24.1207d, 29.8428d, 24.3561d);
		lockshpClean.curveTo(30.199d, 24.7124d, 30.3994d, 25.196d, 30.3994d, 25.6998d);
		lockshpClean.lineTo(30.3994d, 29.1998d);
		lockshpClean.curveTo(30.3994d, 29.7037d, 30.1991d, 30.1873d, 29.8428d, 30.5436d);
		lockshpClean.curveTo(29.4866d, 30.8997d, 29.0037d, 31.1001d, 28.5d, 31.1002d);
		lockshpClean.lineTo(21.5d, 31.1002d);
		lockshpClean.curveTo(20.9961d, 31.1002d, 20.5126d, 30.8998d, 20.1562d, 30.5436d);
		lockshpClean.curveTo(19.7999d, 30.1873d, 19.5996d, 29.7037d, 19.5996d, 29.1998d);
		lockshpClean.lineTo(19.5996d, 25.6998d);
		lockshpClean.lineTo(19.6094d, 25.5123d);
		lockshpClean.curveTo(19.6526d, 25.0774d, 19.8445d, 24.6679d, 20.1562d, 24.3561d);
		lockshpClean.curveTo(20.392d, 24.1204d, 20.6839d, 23.955d, 21.0d, 23.8688d);
		lockshpClean.lineTo(21.0d, 22.9d);
		lockshpClean.curveTo(21.0d, 21.8393d, 21.4209d, 20.822d, 22.1709d, 20.0719d);
		lockshpClean.curveTo(22.921d, 19.3218d, 23.9391d, 18.9d, 25.0d, 18.9d);
		lockshpClean.closePath();
		lockshpClean.moveTo(25.0d, 21.3004d);
		lockshpClean.curveTo(24.5757d, 21.3004d, 24.1682d, 21.4683d, 23.8682d, 21.7682d);
		lockshpClean.curveTo(23.5681d, 22.0682d, 23.3994d, 22.4757d, 23.3994d, 22.9d);
		lockshpClean.lineTo(23.3994d, 23.8004d);
		lockshpClean.lineTo(26.5996d, 23.8004d);
		lockshpClean.lineTo(26.5996d, 22.9d);
		lockshpClean.curveTo(26.5996d, 22.4757d, 26.4309d, 22.0682d, 26.1309d, 21.7682d);
		lockshpClean.curveTo(25.8309d, 21.4684d, 25.4241d, 21.3005d, 25.0d, 21.3004d);
		lockshpClean.closePath();

		g2d.setPaint(getLockFillColor());
		// Filled first so that the outline strokes below sit on top of the fill.
		g2d.fill(lockshpClean);

		// Lock body (outline)
		GeneralPath lockshp = new GeneralPath();
		lockshp.moveTo(25.0d, 18.9d);
		lockshp.curveTo(26.0607d, 18.9001d, 27.0781d, 19.3218d, 27.8281d, 20.0719d);
		lockshp.curveTo(28.5781d, 20.822d, 29.0d, 21.8393d, 29.0d, 22.9d);
		lockshp.lineTo(29.0d, 23.8688d);
		lockshp.curveTo(29.3157d, 23.9551d, 29.6072d, 24.1207d, 29.8428d, 24.3561d);
		lockshp.curveTo(30.199d, 24.7124d, 30.3994d, 25.196d, 30.3994d, 25.6998d);
		lockshp.lineTo(30.3994d, 29.1998d);
		lockshp.curveTo(30.3994d, 29.7037d, 30.1991d, 30.1873d, 29.8428d, 30.5436d);
		lockshp.curveTo(29.4866d, 30.8997d, 29.0037d, 31.1001d, 28.5d, 31.1002d);
		lockshp.lineTo(21.5d, 31.1002d);
		lockshp.curveTo(20.9961d, 31.1002d, 20.5126d, 30.8998d, 20.1562d, 30.5436d);
		lockshp.curveTo(19.7999d, 30.1873d, 19.5996d, 29.7037d, 19.5996d, 29.1998d);
		lockshp.lineTo(19.5996d, 25.6998d);
		lockshp.lineTo(19.6094d, 25.5123d);
		lockshp.curveTo(19.6526d, 25.0774d, 19.8445d, 24.6679d, 20.1562d, 24.3561d);
		lockshp.curveTo(20.392d, 24.1204d, 20.6839d, 23.955d, 21.0d, 23.8688d);
		lockshp.lineTo(21.0d, 22.9d);
		lockshp.curveTo(21.0d, 21.8393d, 21.4209d, 20.822d, 22.1709d, 20.0719d);
		lockshp.curveTo(22.921d, 19.3218d, 23.9391d, 18.9d, 25.0d, 18.9d);
		lockshp.closePath();
		lockshp.moveTo(25.0d, 21.3004d);
		lockshp.curveTo(24.5757d, 21.3004d, 24.1682d, 21.4683d, 23.8682d, 21.7682d);
		lockshp.curveTo(23.5681d, 22.0682d, 23.3994d, 22.4757d, 23.3994d, 22.9d);
		lockshp.lineTo(23.3994d, 23.8004d);
		lockshp.lineTo(26.5996d, 23.8004d);
		lockshp.lineTo(26.5996d, 22.9d);
		lockshp.curveTo(26.5996d, 22.4757d, 26.4309d, 22.0682d, 26.1309d, 21.7682d);
		lockshp.curveTo(25.8309d, 21.4684d, 25.4241d, 21.3005d, 25.0d, 21.3004d);
		lockshp.closePath();

		// The paint is still the accent colour from the letter fill, because only the stroke
		// changes before this draw.
		g2d.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 4));
		g2d.draw(lockshp);

		g2d.setPaint(getLockBackgroundColor());
		g2d.draw(lockshp);

		// Fill inside the shackle
		Ellipse2D ellipse = new Ellipse2D.Double(23.25d, 21.500030517578125d, 3.5d, 2.3333399295806885d);
		// The ellipse spans x 23.25 to 26.75 and y 21.50 to 23.83, which covers most of the
		// opening cut by the inner subpath. It is filled with the lock background paint set just
		// above, which is still in effect.
		g2d.fill(ellipse);

		// Only the transform is restored; the one-unit stroke and the lock background paint remain
		// on g2d.
		g2d.setTransform(aTransforms.pop());
	}

}
