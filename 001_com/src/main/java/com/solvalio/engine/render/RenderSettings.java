package com.solvalio.engine.render;

/**
 * How pages are drawn, as the start reports it in the log: pages are drawn on as many threads as
 * there are processors, and images are drawn whole, not cut into tiles.
 */
public class RenderSettings {

	private RenderSettings() {
	}

	public static int getRenderThreadCount() {
		return Runtime.getRuntime().availableProcessors();
	}

	public static boolean getTileImages() {
		return false;
	}
}
