package com.solvalio.pdfStudio.e;

/**
 * The plug-in menu: its top level item carries the name the application gives itself.
 */
public class PluginMenu {

	public static String topLevelPluginName = null;

	private PluginMenu() {
	}
}
