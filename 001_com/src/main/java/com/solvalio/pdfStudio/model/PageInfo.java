package com.solvalio.pdfStudio.model;

/**
 * The stored placement of one toolbar group: where it is docked, and where its window stands
 * while it floats.
 */
public class PageInfo implements Cloneable {
	public Restriction position;
	public int x;
	public int y;
	public boolean floating;

	public PageInfo(Restriction position, int x, int y, boolean floating) {
		this.position = position;
		this.x = x;
		this.y = y;
		this.floating = floating;
	}

	@Override
	public PageInfo clone() {
		try {
			return (PageInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}
}
