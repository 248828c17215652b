package com.solvalio.viewer.color;

import java.awt.color.ColorSpace;

/**
 * A colour space offered by name in the colour dialogs (output preview, colour conversion). Spaces
 * sort by name and show their name.
 */
public class VisualColorSpace implements Comparable<VisualColorSpace> {
	private final String name;
	private final ColorSpace colorSpace;

	public VisualColorSpace(String name, ColorSpace colorSpace) {
		this.name = name;
		this.colorSpace = colorSpace;
	}

	public String getName() {
		return name;
	}

	public ColorSpace getColorSpace() {
		return colorSpace;
	}

	@Override
	public int compareTo(VisualColorSpace other) {
		return name.compareToIgnoreCase(other.name);
	}

	@Override
	public String toString() {
		return name;
	}
}
