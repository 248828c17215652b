package com.solvalio.notes.util;

/**
 * The number of images the viewers have placed on pages since the program started.
 */
public class ImageCounter {

	public static int count;

	private ImageCounter() {
	}
}
