package com.solvalio.notes.measure;

/**
 * Runs the dimension (measuring) tool of a viewer; the viewer keeps it under its
 * "DimensionController" client property. An inactive controller places no measurements.
 */
public class DimensionController {

	private boolean active;

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
