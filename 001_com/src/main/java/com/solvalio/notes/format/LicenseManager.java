package com.solvalio.notes.format;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The text format controller of each document view, made on first use.
 */
public class LicenseManager {

	private static final Map<Object, FormatController> controllers = new WeakHashMap<Object, FormatController>();

	private LicenseManager() {
	}

	public static synchronized FormatController getController(Object documentView) {
		FormatController controller = controllers.get(documentView);
		if (controller == null) {
			controller = new FormatController();
			controllers.put(documentView, controller);
		}
		return controller;
	}
}
