/*
 * Value of the Desktop Platform super property; identify picks LINUX for any host that is neither
 * Mac nor Windows.
 */
package com.solvalio.pdfStudio.analytics;

public enum  Platform implements Labeled {
	WINDOWS("Windows"), LINUX("Linux"), MACOS("macOS");

	private final String label;

	Platform(String label) {this.label = label;}

	@Override
	public String getLabel() {
		return label;
	}
}
