package com.solvalio.layout;

/**
 * One page placed on a sheet side by an imposition: the page number and the turn it is printed
 * with.
 */
public class PageSide {
	private final int page;
	private int rotation;

	public PageSide(int page) {
		this.page = page;
	}

	/**
	 * Turns the page by the given degrees more; the total is kept within 0 to 359.
	 */
	public void rotate(int degrees) {
		rotation = ((rotation + degrees) % 360 + 360) % 360;
	}
}
