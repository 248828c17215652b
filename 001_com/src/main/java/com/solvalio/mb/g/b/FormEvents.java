package com.solvalio.mb.g.b;

import com.solvalio.pdf.dialogs.PlaybackControl;

/**
 * Where the form handling reports its status text (the application shows it on its status bar).
 * One listener at a time; null until the application sets one.
 */
public class FormEvents {

	private static PlaybackControl listener = null;

	private FormEvents() {
	}

	public static void setListener(PlaybackControl statusListener) {
		listener = statusListener;
	}

	public static PlaybackControl getListener() {
		return listener;
	}
}
