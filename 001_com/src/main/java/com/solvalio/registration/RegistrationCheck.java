package com.solvalio.registration;

import com.solvalio.viewer.StudioViewer;
import com.solvalio.viewer.toolbar.Viewer;

/**
 * Run before a command changes the pages or comments of a document: the annotation edit in
 * progress in its viewer is finished first, so the command works on what the user sees.
 */
public class RegistrationCheck {

	private RegistrationCheck() {
	}

	public static void verify(StudioViewer viewer) {
		((Viewer) viewer).stopEditing();
	}
}
