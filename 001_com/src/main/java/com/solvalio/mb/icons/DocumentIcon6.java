/*
 * Paints a document glyph on a 40-unit design grid scaled by 25.6. paintGlyph builds GeneralPath
 * shapes and fills them in a fixed order: first a back-page outline and three half-round tabs in
 * baseIconColor, then three text bars and the front-page frame in color. When bEnabled is false,
 * every fill uses disabledIconColor instead. The caller's transform is saved before scaling and
 * restored at the end.
 */
package com.solvalio.mb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class DocumentIcon6 extends BaseIcon {

	/**
	 * Only the size is stored here, so color keeps whatever value BaseIcon gives it.
	 */
	public DocumentIcon6(int iSize) {
		size = iSize;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean bEnabled) {
		// The current transform is pushed here and popped at the end so that the 25.6 scale does
		// not stay on the caller's Graphics2D after painting.
		LinkedList<AffineTransform> transformStack = new LinkedList<AffineTransform>();
		transformStack.push(g2d.getTransform());
		// This is a uniform scale with no translation, so a grid point (x, y) maps to (25.6x,
		// 25.6y); for example, (36, 38) becomes (921.6, 972.8).
		AffineTransform glyphTransform = new AffineTransform(25.6f, 0, 0, 25.6f, 0, 0);
		g2d.transform(glyphTransform);
		
		// The back-page outline runs from about (9,6) to (36,38), with corners of radius 3 drawn
		// as cubic curves that use 1.65 control offsets.
		GeneralPath shad = new GeneralPath();
		shad.moveTo(33, 10);
		shad.lineTo(31,10);
		shad.lineTo(31, 9);
		shad.curveTo(31, 7.35, 29.65, 6, 28, 6);
		shad.lineTo(26, 6);
		shad.lineTo(26, 8);
		shad.lineTo(28,8);
		shad.curveTo(28.55, 8, 29, 8.45, 29, 9);
		shad.lineTo(29, 31);
		shad.curveTo(29, 31.55, 28.55, 32, 28, 32);
		shad.lineTo(12,32);
		shad.curveTo(11.45, 32, 11, 31.55, 11, 31);
		shad.lineTo(11,30);
		shad.lineTo(9,30);
		shad.lineTo(9,31);
		shad.curveTo(9, 32.65, 10.35, 34, 12, 34);
		shad.lineTo(14, 34);
		shad.lineTo(14,35);
		shad.curveTo(14, 36.65, 15.35, 38, 17, 38);
		shad.lineTo(33, 38);
		shad.curveTo(34.65, 38, 36, 36.65, 36, 35);
		shad.lineTo(36, 13);
		shad.curveTo(36, 11.35, 34.65, 10, 33, 10);
		shad.closePath();
		// This inner subpath is traced in the opposite direction to the outer one, so
		// GeneralPath's default non-zero winding cuts it out. Its edge at x = 31 carries half-disc
		// bulges out to x = 32 around y = 18, 24 and 30.
		shad.moveTo(34, 35);
		shad.curveTo(34, 35.55, 33.55, 36, 33, 36);
		shad.lineTo(17,36);
		shad.curveTo(16.45, 36, 16, 35.55, 16, 35);
		shad.lineTo(16,34);
		shad.lineTo(28,34);
		shad.curveTo(29.65, 34, 31, 32.65, 31, 31);
		shad.curveTo(31.55, 31, 32, 30.55, 32, 30);
		shad.curveTo(32, 29.45, 31.55, 29, 31, 29);
		shad.lineTo(31,25);
		shad.curveTo(31.55, 25, 32, 24.55, 32, 24);
		shad.curveTo(32, 23.45, 31.55, 23, 31, 23);
		shad.lineTo(31,19);
		shad.curveTo(31.55, 19, 32, 18.55, 32, 18);
		shad.curveTo(32, 17.45, 31.55, 17, 31, 17);
		shad.lineTo(31,12);
		shad.lineTo(33, 12);
		shad.curveTo(33.55, 12, 34, 12.45, 34, 13);
		shad.lineTo(34, 35);
		shad.closePath();
		// The tabs below are also filled with this paint, because no setPaint call comes between
		// them.
		g2d.setPaint(bEnabled ? baseIconColor : disabledIconColor);
		g2d.fill(shad);
		
		// This is a half-disc of radius 1 whose flat side lies on x = 26, the front frame's outer
		// right edge, so it sticks out to x = 27 around y = 14. The next two tabs repeat it at y =
		// 20 and y = 26.
		GeneralPath dot = new GeneralPath();
		dot.moveTo(27, 14);
		dot.curveTo(27, 14.55, 26.55, 15, 26, 15);
		dot.lineTo(26,13);
		dot.curveTo(26.55, 13, 27, 13.45, 27, 14);
		dot.closePath();
		g2d.fill(dot);

		dot = new GeneralPath();
		dot.moveTo(27, 20);
		dot.curveTo(27, 20.55, 26.55, 21, 26, 21);
		dot.lineTo(26,19);
		dot.curveTo(26.55, 19, 27, 19.45, 27, 20);
		dot.closePath();
		g2d.fill(dot);
		
		dot = new GeneralPath();
		dot.moveTo(27, 26);
		dot.curveTo(27, 26.55, 26.55, 27, 26, 27);
		dot.lineTo(26,25);
		dot.curveTo(26.55, 25, 27, 25.45, 27, 26);
		dot.closePath();
		g2d.fill(dot);
		
		// Text lines
		GeneralPath lines = new GeneralPath();
		// Each bar is a straight run from x 9 to 21, capped by two quarter-curves at each end. It
		// therefore spans x 8 to 22 and is 2 units tall. The bars sit at y 9–11, 15–17 and 21–23,
		// inside the frame's inner edge at x 6 to 24.
		lines.moveTo(21, 21);
		lines.lineTo(9, 21);
		lines.curveTo(8.45, 21, 8, 21.45, 8, 22);
		lines.curveTo(8, 22.55, 8.45, 23, 9, 23);
		lines.lineTo(21, 23);
		lines.curveTo(21.55, 23, 22, 22.55, 22, 22);
		lines.curveTo(22, 21.45, 21.55, 21, 21, 21);
		lines.closePath();	

		lines.moveTo(21, 15);
		lines.lineTo(9, 15);
		lines.curveTo(8.45, 15, 8, 15.45, 8, 16);
		lines.curveTo(8, 16.55, 8.45, 17, 9, 17);
		lines.lineTo(21, 17);
		lines.curveTo(21.55, 17, 22, 16.55, 22, 16);
		lines.curveTo(22, 15.450001, 21.55, 15, 21, 15);
		lines.closePath();
		
		lines.moveTo(21, 9);
		lines.lineTo(9, 9);
		lines.curveTo(8.45, 9, 8, 9.45, 8, 10);
		lines.curveTo(8, 10.55, 8.45, 11, 9, 11);
		lines.lineTo(21, 11);
		lines.curveTo(21.55, 11, 22, 10.55, 22, 10);
		lines.curveTo(22, 9.45, 21.55, 9, 21, 9);
		lines.closePath();		

		lines.moveTo(21, 21);
		lines.lineTo(9, 21);
		lines.curveTo(8.45, 21, 8, 21.45, 8, 22);
		lines.curveTo(8, 22.55, 8.45, 23, 9, 23);
		lines.lineTo(21, 23);
		lines.curveTo(21.55, 23, 22, 22.55, 22, 22);
		lines.curveTo(22, 21.45, 21.55, 21, 21, 21);
		lines.closePath();

		lines.moveTo(21, 15);
		lines.lineTo(9, 15);
		lines.curveTo(8.45, 15, 8, 15.45, 8, 16);
		lines.curveTo(8, 16.55, 8.45, 17, 9, 17);
		lines.lineTo(21, 17);
		lines.curveTo(21.55, 17, 22, 16.55, 22, 16);
		lines.curveTo(22, 15.450001, 21.55, 15, 21, 15);
		lines.closePath();
		
		lines.moveTo(21, 9);
		lines.lineTo(9, 9);
		lines.curveTo(8.45, 9, 8, 9.45, 8, 10);
		lines.curveTo(8, 10.55, 8.45, 11, 9, 11);
		lines.lineTo(21, 11);
		lines.curveTo(21.55, 11, 22, 10.55, 22, 10);
		lines.curveTo(22, 9.45, 21.55, 9, 21, 9);
		lines.closePath();
		
		lines.moveTo(21, 21);
		lines.lineTo(9, 21);
		lines.curveTo(8.45, 21, 8, 21.45, 8, 22);
		lines.curveTo(8, 22.55, 8.45, 23, 9, 23);
		lines.lineTo(21, 23);
		lines.curveTo(21.55, 23, 22, 22.55, 22, 22);
		lines.curveTo(22, 21.45, 21.55, 21, 21, 21);
		lines.closePath();	

		lines.moveTo(21, 15);
		lines.lineTo(9, 15);
		lines.curveTo(8.45, 15, 8, 15.45, 8, 16);
		lines.curveTo(8, 16.55, 8.45, 17, 9, 17);
		lines.lineTo(21, 17);
		lines.curveTo(21.55, 17, 22, 16.55, 22, 16);
		lines.curveTo(22, 15.450001, 21.55, 15, 21, 15);
		lines.closePath();
		
		lines.moveTo(21, 9);
		lines.lineTo(9, 9);
		lines.curveTo(8.45, 9, 8, 9.45, 8, 10);
		lines.curveTo(8, 10.55, 8.45, 11, 9, 11);
		lines.lineTo(21, 11);
		lines.curveTo(21.55, 11, 22, 10.55, 22, 10);
		lines.curveTo(22, 9.45, 21.55, 9, 21, 9);
		lines.closePath();		
		
		// The bars and the front frame share color, which sets them apart from the baseIconColor
		// back page when enabled.
		g2d.setPaint(bEnabled ? color : disabledIconColor);
		g2d.fill(lines);
		
		// The outer rounded rectangle runs from (4,2) to (26,30) with a corner radius of 3.
		GeneralPath doc = new GeneralPath();
		doc.moveTo(23, 2);
		doc.lineTo(7,2);
		doc.curveTo(5.35, 2, 4, 3.35, 4, 5);
		doc.lineTo(4, 27);
		doc.curveTo(4, 28.65, 5.35, 30, 7, 30);
		doc.lineTo(23, 30);
		doc.curveTo(24.65, 30, 26, 28.65, 26, 27);
		doc.lineTo(26, 5);
		doc.curveTo(26, 3.35, 24.65, 2, 23, 2);
		doc.closePath();
		
		// The inner rectangle from (6,4) to (24,28), with radius 1, is traced opposite to the
		// outer one. Non-zero winding therefore fills only a 2-unit ring, which keeps the bars
		// inside visible.
		doc.moveTo(24, 27);
		doc.curveTo(24, 27.55, 23.55, 28, 23, 28);
		doc.lineTo(7,28);
		doc.curveTo(6.45, 28, 6, 27.55, 6, 27);
		doc.lineTo(6, 5);
		doc.curveTo(6, 4.45, 6.45, 4, 7, 4);
		doc.lineTo(23,4);
		doc.curveTo(23.55, 4, 24, 4.45, 24, 5);
		doc.lineTo(24, 27);
		doc.closePath();		
		
		g2d.fill(doc);
		
		// Puts back the transform saved at the start, which removes the scale.
		g2d.setTransform(transformStack.pop());
	}
}
