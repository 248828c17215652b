package com.solvalio.pdfStudio.model;

import javax.swing.SwingConstants;

/**
 * Where a toolbar group sits in the window's toolbar area: the side
 * ({@link SwingConstants#TOP}, {@link SwingConstants#BOTTOM}, {@link SwingConstants#LEFT} or
 * {@link SwingConstants#RIGHT}), the row on that side (0 nearest the edge) and the place in the
 * row. Groups with the same place keep the order they were added in.
 */
public class Restriction {
	private final int side;
	private final int row;
	private final int index;

	public Restriction(int side, int row, int index) {
		this.side = side;
		this.row = row;
		this.index = index;
	}

	public int getSide() {
		return side;
	}

	/** The row on the side. */
	public int getRow() {
		return row;
	}

	/** The place in the row. */
	public int getIndex() {
		return index;
	}
}
