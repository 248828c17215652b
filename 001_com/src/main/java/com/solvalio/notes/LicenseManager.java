package com.solvalio.notes;

import java.util.Map;
import java.util.WeakHashMap;

import com.solvalio.viewer.toolbar.Viewer;

/**
 * Keeps the registration handler of each open document viewer. Documents opened after the first share
 * the active document's handler. This copy runs unregistered: a handler never holds a licence and
 * nothing here grants one.
 */
public class LicenseManager {

	private static final Map<Viewer, Handler> handlers = new WeakHashMap<Viewer, Handler>();

	private static Viewer installed;

	/**
	 * The registration state one or more viewers share. It is never registered.
	 */
	public static class Handler {

		private Viewer viewer;

		private Object navigator;

		public void attach(Viewer viewer) {
			this.viewer = viewer;
		}
	}

	public static synchronized Handler getHandler(Viewer viewer) {
		Handler handler = handlers.get(viewer);
		if (handler == null) {
			handler = new Handler();
			handlers.put(viewer, handler);
		}
		return handler;
	}

	public static synchronized void setHandler(Viewer viewer, Handler handler) {
		handlers.put(viewer, handler);
	}

	public static synchronized void install(Viewer viewer) {
		installed = viewer;
		getHandler(viewer).attach(viewer);
	}

	public static synchronized void linkNavigator(Viewer viewer, Object navigator) {
		getHandler(viewer).navigator = navigator;
	}
}
