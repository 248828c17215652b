package com.solvalio.l.g;

import com.solvalio.pdf.dialogs.PlaybackControl;

/**
 * Where the page handling reports its status text (the application shows it on its status bar).
 * One listener at a time; null until the application sets one.
 */
public class PageEvents {

	private static PlaybackControl listener = null;

	private PageEvents() {
	}

	public static void setListener(PlaybackControl statusListener) {
		listener = statusListener;
	}

	public static PlaybackControl getListener() {
		return listener;
	}
}
