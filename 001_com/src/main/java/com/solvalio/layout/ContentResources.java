package com.solvalio.layout;

/**
 * Where an image goes on its page: the offset of its top left corner from the page's.
 */
public class ContentResources {

	private final int x;
	private final int y;

	public ContentResources(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}
