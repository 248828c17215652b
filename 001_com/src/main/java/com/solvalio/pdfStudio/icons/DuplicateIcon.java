/*
 * Paints two overlapping rounded squares as one glyph: a back shape reaching to (38, 38) filled
 * with baseIconColor, then a hollow front square from (2, 2) to (30.35, 30.35) filled with color.
 * Both switch to disabledIconColor when inactive. The incoming transform is saved before a 25.6
 * scale and restored at the end.
 */
package com.solvalio.pdfStudio.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;

public class DuplicateIcon extends BaseIcon {

	/**
	 * Only sets the inherited size. There is no variant.
	 */
	public DuplicateIcon(int s) {
		size = s;
	}

	/**
	 * The back shape is filled before the front square, so where the two meet the front's colour
	 * ends up on top.
	 */
	@Override
	protected void paintGlyph(Graphics2D ig2, boolean active) {
		// Save graphics settings
		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();
		stack.push(ig2.getTransform());
		// Uniform scale: the corner (38, 38) maps to (972.8, 972.8) in the caller's space.
		ig2.transform(new AffineTransform(25.600000F, 0F, 0F, 25.600000F, 0F, 0F));
		// The outer subpath covers the back square from (9.65, 9.65) to (38, 38). It also covers a
		// 2-unit band at x 32 to 34 and y 32 to 34, set 1.65 units outside the front square's
		// right and bottom edges.
		GeneralPath path = new GeneralPath();
		path.moveTo(35, 9.65f);
		path.lineTo(34, 9.65f);
		path.lineTo(34, 8.65f);
		path.curveTo(34, 6.9999995f, 32.65f, 5.6499996f, 31, 5.6499996f);
		path.lineTo(30.35f, 5.6499996f);
		path.lineTo(30.35f, 7.6499996f);
		path.lineTo(31, 7.6499996f);
		path.curveTo(31.55f, 7.6499996f, 32, 8.099999f, 32, 8.65f);
		path.lineTo(32, 31);
		path.curveTo(32, 31.55f, 31.55f, 32, 31, 32);
		path.lineTo(8.65f, 32);
		path.curveTo(8.099999f, 32, 7.6499996f, 31.55f, 7.6499996f, 31);
		path.lineTo(7.6499996f, 30.35f);
		path.lineTo(5.6499996f, 30.35f);
		path.lineTo(5.6499996f, 31);
		path.curveTo(5.6499996f, 32.65f, 6.9999995f, 34, 8.65f, 34);
		path.lineTo(9.65f, 34);
		path.lineTo(9.65f, 35);
		path.curveTo(9.65f, 36.65f, 11, 38, 12.65f, 38);
		path.lineTo(35, 38);
		path.curveTo(36.65f, 38, 38, 36.65f, 38, 35);
		path.lineTo(38, 12.65f);
		path.curveTo(38, 11, 36.65f, 9.65f, 35, 9.65f);
		path.closePath();
		// This subpath runs opposite to the outer one, so under the non-zero rule the L-shaped
		// strip between the band and the 2-unit outer rim stays unfilled.
		path.moveTo(36, 35);
		path.curveTo(36, 35.55f, 35.55f, 36, 35, 36);
		path.lineTo(12.65f, 36);
		path.curveTo(12.099999f, 36, 11.65f, 35.55f, 11.65f, 35);
		path.lineTo(11.65f, 34);
		path.lineTo(31, 34);
		path.curveTo(32.65f, 34, 34, 32.65f, 34, 31);
		path.lineTo(34, 11.65f);
		path.lineTo(35, 11.65f);
		path.curveTo(35.55f, 11.65f, 36, 12.099999f, 36, 12.65f);
		path.lineTo(36, 35);
		path.closePath();
		ig2.setPaint(active ? baseIconColor : disabledIconColor);
		ig2.fill(path);
		
		GeneralPath path2 = new GeneralPath();
		// Front square with corner radius 3. Its inner subpath, from (4, 4) to (28.35, 28.35),
		// leaves a 2-unit outline.
		path2.moveTo(27.35f, 2);
		path2.lineTo(5, 2);
		path2.curveTo(3.35f, 2, 2, 3.35f, 2, 5);
		path2.lineTo(2, 27.35f);
		path2.curveTo(2, 29.01f, 3.35f, 30.35f, 5, 30.35f);
		path2.lineTo(27.35f, 30.35f);
		path2.curveTo(29.01f, 30.35f, 30.35f, 29.01f, 30.35f, 27.35f);
		path2.lineTo(30.35f, 5);
		path2.curveTo(30.35f, 3.35f, 29.01f, 2, 27.35f, 2);
		path2.closePath();
		path2.moveTo(28.35f, 27.35f);
		path2.curveTo(28.35f, 27.9f, 27.9f, 28.35f, 27.35f, 28.35f);
		path2.lineTo(5, 28.35f);
		path2.curveTo(4.45f, 28.35f, 4, 27.9f, 4, 27.35f);
		path2.lineTo(4, 5);
		path2.curveTo(4, 4.45f, 4.45f, 4, 5, 4);
		path2.lineTo(27.35f, 4);
		path2.curveTo(27.9f, 4, 28.35f, 4.45f, 28.35f, 5);
		path2.lineTo(28.35f, 27.35f);
		path2.closePath();

		// The front square uses the inherited color rather than baseIconColor, so the two squares
		// can be tinted differently.
		ig2.setPaint(active ? color : disabledIconColor);
		ig2.fill(path2);
		
		// Restore graphics settings
		ig2.setTransform(stack.pop());
	}

}
