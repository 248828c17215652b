package com.solvalio.pdf.view;

/**
 * A zoom to show pages at: a scale, 1.0 for actual size (100%).
 */
public class Zoom {

	private double scale;

	public Zoom(double scale) {
		this.scale = scale;
	}

	public double getScale() {
		return scale;
	}

	public void setScale(double scale) {
		this.scale = scale;
	}
}
