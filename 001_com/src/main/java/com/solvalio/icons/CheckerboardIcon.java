/*
 * Paints a fixed white-and-black pattern as the glyph of a ProgressBuffer subclass: one large
 * figure plus a bottom row of alternating squares. The constructor only records the requested size
 * in the inherited field, and getChunkSize returns a constant instead of the base chunk size.
 * paintGlyph saves the caller's transform, scales glyph units by 0.1, fills the white path and
 * then the black path, and restores the saved transform. The isEnabled flag is never read, so the
 * enabled and disabled states draw the same colours.
 */
package com.solvalio.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.ProgressBuffer;

public class CheckerboardIcon extends ProgressBuffer {
	/**
	 * Returns the same constant for every instance, whatever size was passed to the constructor.
	 */
	@Override
	protected int getChunkSize() {
		return 9814;
	}

	/**
	 * Only iconSize is stored; the glyph geometry below is fixed and paintGlyph never reads size.
	 */
	public CheckerboardIcon(int iconSize) {
		size = iconSize;
	}

	@Override
	protected void paintGlyph(Graphics2D glr, boolean isEnabled) {
		// Holds exactly one saved transform, pushed before scaling and popped at the end to
		// restore it; every push here must be matched by one pop, or the caller's Graphics2D keeps
		// the 0.1 scale.
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();

		// save the original transform
		transforms.push(glr.getTransform());

		// scale the glyph coordinates
		AffineTransform scale = new AffineTransform(0.1f, 0.0f, 0.0f,
				0.1f, 0.0f, 0.0f);
		// transform concatenates onto the caller's current transform instead of replacing it, so
		// glyph coordinates shrink tenfold inside whatever space the caller set up: 426.667
		// becomes about 42.67, and the full width 10240 becomes 1024.
		glr.transform(scale);

		// With antialiasing off, the square edges are filled without blended edge pixels; this
		// hint is not reset before returning, so it stays set on glr.
		glr.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

		// Checkerboard white
		GeneralPath pthWht = new GeneralPath();
		// Coordinates lie on a grid of 426.667-unit cells, which is 10240 / 24, so the glyph spans
		// 24 cells across and 7680 / 426.667 = 18 cells down; this first subpath is the large
		// white figure, reaching from the top edge to y 7680.
		pthWht.moveTo(426.667f, 0);
		pthWht.lineTo(4265.667f, 0);
		pthWht.lineTo(4265.667f, 426.667f);
		pthWht.lineTo(3839, 426.667f);
		pthWht.lineTo(3839, 853.333f);
		pthWht.lineTo(2986.667f, 853.333f);
		pthWht.lineTo(2986.667f, 5120f);
		pthWht.lineTo(3413.333f, 5120f);
		pthWht.lineTo(3413.333f, 5546.667f);
		pthWht.lineTo(3840f, 5546.667f);
		pthWht.lineTo(3840f, 5973.333f);
		pthWht.lineTo(3413.333f, 5973.333f);
		pthWht.lineTo(3413.333f, 6400f);
		pthWht.lineTo(2986.667f, 6400f);
		pthWht.lineTo(2986.667f, 6826.667f);
		pthWht.lineTo(3413.333f, 6826.667f);
		pthWht.lineTo(3413.333f, 7680f);
		pthWht.lineTo(1280f, 7680f);
		pthWht.lineTo(1280f, 6826.667f);
		pthWht.lineTo(1706.667f, 6826.667f);
		pthWht.lineTo(1706.667f, 6400f);
		pthWht.lineTo(1280f, 6400f);
		pthWht.lineTo(1280f, 5973.333f);
		pthWht.lineTo(853.333f, 5973.333f);
		pthWht.lineTo(853.333f, 5546.667f);
		pthWht.lineTo(1280f, 5546.667f);
		pthWht.lineTo(1280f, 5120f);
		pthWht.lineTo(1706.667f, 5120f);
		pthWht.lineTo(1706.667f, 853.333f);
		pthWht.lineTo(853.333f, 853.333f);
		pthWht.lineTo(853.333f, 426.667f);
		pthWht.lineTo(426.667f, 426.667f);
		pthWht.closePath();
		// The remaining subpaths are white cells in the last grid row (y 7253.333 to 7680); the
		// one from 3413.333 to 4266.667 covers two cells and the others one cell each.
		pthWht.moveTo(853.333f, 7253.333f);
		pthWht.lineTo(853.333f, 7680f);
		pthWht.lineTo(426.667f, 7680f);
		pthWht.lineTo(426.667f, 7253.333f);
		pthWht.closePath();
		pthWht.moveTo(4266.667f, 7253.333f);
		pthWht.lineTo(4266.667f, 7680f);
		pthWht.lineTo(3413.333f, 7680f);
		pthWht.lineTo(3413.333f, 7253.333f);
		pthWht.closePath();
		pthWht.moveTo(5120f, 7253.333f);
		pthWht.lineTo(5120f, 7680f);
		pthWht.lineTo(4693.333f, 7680f);
		pthWht.lineTo(4693.333f, 7253.333f);
		pthWht.closePath();
		pthWht.moveTo(5973.333f, 7253.333f);
		pthWht.lineTo(5973.333f, 7680f);
		pthWht.lineTo(5546.667f, 7680f);
		pthWht.lineTo(5546.667f, 7253.333f);
		pthWht.closePath();
		pthWht.moveTo(6826.667f, 7253.333f);
		pthWht.lineTo(6826.667f, 7680f);
		pthWht.lineTo(6400f, 7680f);
		pthWht.lineTo(6400f, 7253.333f);
		pthWht.closePath();
		pthWht.moveTo(7680f, 7253.333f);
		pthWht.lineTo(7680f, 7680f);
		pthWht.lineTo(7253.333f, 7680f);
		pthWht.lineTo(7253.333f, 7253.333f);
		pthWht.closePath();
		pthWht.moveTo(8533.333f, 7253.333f);
		pthWht.lineTo(8533.333f, 7680f);
		pthWht.lineTo(8106.667f, 7680f);
		pthWht.lineTo(8106.667f, 7253.333f);
		pthWht.closePath();
		pthWht.moveTo(9386.667f, 7253.333f);
		pthWht.lineTo(9386.667f, 7680f);
		pthWht.lineTo(8960f, 7680f);
		pthWht.lineTo(8960f, 7253.333f);
		pthWht.closePath();
		pthWht.moveTo(10240f, 7253.333f);
		pthWht.lineTo(10240f, 7680f);
		pthWht.lineTo(9813.333f, 7680f);
		pthWht.lineTo(9813.333f, 7253.333f);
		pthWht.closePath();
		// White is filled first so the black path below is drawn over any pixels the two shapes
		// share.
		glr.setPaint(Color.WHITE);
		glr.fill(pthWht);

		// Checkerboard black
		GeneralPath pthBlk = new GeneralPath();
		// Main black figure, whose outline reuses edge coordinates of the white figure such as x
		// 1706.667 and 2986.667.
		pthBlk.moveTo(853.333f, 0);
		pthBlk.lineTo(1706.667f, 0);
		pthBlk.lineTo(1706.667f, 426.667f);
		pthBlk.lineTo(2986.667f, 426.667f);
		pthBlk.lineTo(2986.667f, 0);
		pthBlk.lineTo(3839, 0);
		pthBlk.lineTo(3839, 426.667f);
		pthBlk.lineTo(2986.667f, 426.667f);
		pthBlk.lineTo(2986.667f, 853.333f);
		pthBlk.lineTo(2560f, 853.333f);
		pthBlk.lineTo(2560f, 5546.667f);
		pthBlk.lineTo(3413.333f, 5546.667f);
		pthBlk.lineTo(3413.333f, 5973.333f);
		pthBlk.lineTo(2560f, 5973.333f);
		pthBlk.lineTo(2560f, 6826.667f);
		pthBlk.lineTo(2986.667f, 6826.667f);
		pthBlk.lineTo(2986.667f, 7253.333f);
		pthBlk.lineTo(3839, 7253.333f);
		pthBlk.lineTo(3839, 7680f);
		pthBlk.lineTo(2986.667f, 7680f);
		pthBlk.lineTo(2986.667f, 7253.333f);
		pthBlk.lineTo(2560f, 7253.333f);
		pthBlk.lineTo(2560f, 7680f);
		pthBlk.lineTo(2133.333f, 7680f);
		pthBlk.lineTo(2133.333f, 7253.333f);
		pthBlk.lineTo(1706.667f, 7253.333f);
		pthBlk.lineTo(1706.667f, 7680f);
		pthBlk.lineTo(853.333f, 7680f);
		pthBlk.lineTo(853.333f, 7253.333f);
		pthBlk.lineTo(1706.667f, 7253.333f);
		pthBlk.lineTo(1706.667f, 6826.667f);
		pthBlk.lineTo(2133.333f, 6826.667f);
		pthBlk.lineTo(2133.333f, 5973.333f);
		pthBlk.lineTo(1280f, 5973.333f);
		pthBlk.lineTo(1280f, 5546.667f);
		pthBlk.lineTo(2133.333f, 5546.667f);
		pthBlk.lineTo(2133.333f, 853.333f);
		pthBlk.lineTo(1706.667f, 853.333f);
		pthBlk.lineTo(1706.667f, 426.667f);
		pthBlk.lineTo(853.333f, 426.667f);
		pthBlk.closePath();
		// These black cells fill the gaps between the white bottom-row cells; for example,
		// 4266.667 to 4693.333 sits between the white cell ending at 4266.667 and the one starting
		// at 4693.333, which gives alternating one-cell squares.
		pthBlk.moveTo(0, 7253.333f);
		pthBlk.lineTo(0, 7680f);
		pthBlk.lineTo(426.667f, 7680f);
		pthBlk.lineTo(426.667f, 7253.333f);
		pthBlk.closePath();
		pthBlk.moveTo(4266.667f, 7253.333f);
		pthBlk.lineTo(4266.667f, 7680f);
		pthBlk.lineTo(4693.333f, 7680f);
		pthBlk.lineTo(4693.333f, 7253.333f);
		pthBlk.closePath();
		pthBlk.moveTo(5120f, 7253.333f);
		pthBlk.lineTo(5120f, 7680f);
		pthBlk.lineTo(5546.667f, 7680f);
		pthBlk.lineTo(5546.667f, 7253.333f);
		pthBlk.closePath();
		pthBlk.moveTo(5973.333f, 7253.333f);
		pthBlk.lineTo(5973.333f, 7680f);
		pthBlk.lineTo(6400f, 7680f);
		pthBlk.lineTo(6400f, 7253.333f);
		pthBlk.closePath();
		pthBlk.moveTo(6826.667f, 7253.333f);
		pthBlk.lineTo(6826.667f, 7680f);
		pthBlk.lineTo(7253.333f, 7680f);
		pthBlk.lineTo(7253.333f, 7253.333f);
		pthBlk.closePath();
		pthBlk.moveTo(7680f, 7253.333f);
		pthBlk.lineTo(7680f, 7680f);
		pthBlk.lineTo(8106.667f, 7680f);
		pthBlk.lineTo(8106.667f, 7253.333f);
		pthBlk.closePath();
		pthBlk.moveTo(8533.333f, 7253.333f);
		pthBlk.lineTo(8533.333f, 7680f);
		pthBlk.lineTo(8960f, 7680f);
		pthBlk.lineTo(8960f, 7253.333f);
		pthBlk.closePath();
		pthBlk.moveTo(9386.667f, 7253.333f);
		pthBlk.lineTo(9386.667f, 7680f);
		pthBlk.lineTo(9813.333f, 7680f);
		pthBlk.lineTo(9813.333f, 7253.333f);
		pthBlk.closePath();

		// Filled second, so black wins wherever it overlaps white; after this fill the saved
		// transform is popped and set back.
		glr.setPaint(Color.BLACK);
		glr.fill(pthBlk);

		// restore the original transform
		glr.setTransform(transforms.pop());
	}
}
