package com.solvalio.pdf.c.c;

import com.solvalio.pdf.dialogs.PlaybackControl;

/**
 * Where the annotation handling reports its status text (the application shows it on its status bar).
 * One listener at a time; null until the application sets one.
 */
public class AnnotationEvents {

	private static PlaybackControl listener = null;

	private AnnotationEvents() {
	}

	public static void setListener(PlaybackControl statusListener) {
		listener = statusListener;
	}

	public static PlaybackControl getListener() {
		return listener;
	}
}
