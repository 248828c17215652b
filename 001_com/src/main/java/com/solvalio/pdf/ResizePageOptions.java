package com.solvalio.pdf;

/**
 * How a page is changed in place: the angle its content is turned by, in degrees,
 * counterclockwise.
 */
public class ResizePageOptions {

	private double rotation;

	public double getRotation() {
		return rotation;
	}

	public void setRotation(double rotation) {
		this.rotation = rotation;
	}
}
