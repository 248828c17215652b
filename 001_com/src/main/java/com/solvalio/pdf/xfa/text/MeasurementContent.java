package com.solvalio.pdf.xfa.text;

import java.util.Vector;

/**
 * The measurement of a measuring annotation: the scale text shown to the user, the units of the
 * X (primary) and Y (secondary) axes, of areas and of the lengths shown on the annotation, and
 * the ratio of the Y unit to the X unit when the axes are calibrated apart.
 */
public class MeasurementContent {

	private String label;
	private Vector primaryValues;
	private Vector secondaryValues;
	private Vector areaValues;
	private Vector alternateValues;
	private double scale = 1.0;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Vector getPrimaryValues() {
		return primaryValues;
	}

	public void setPrimaryValues(Vector primaryValues) {
		this.primaryValues = primaryValues;
	}

	public Vector getSecondaryValues() {
		return secondaryValues;
	}

	public void setSecondaryValues(Vector secondaryValues) {
		this.secondaryValues = secondaryValues;
	}

	public Vector getAreaValues() {
		return areaValues;
	}

	public void setAreaValues(Vector areaValues) {
		this.areaValues = areaValues;
	}

	public Vector getAlternateValues() {
		return alternateValues;
	}

	public void setAlternateValues(Vector alternateValues) {
		this.alternateValues = alternateValues;
	}

	public double getScale() {
		return scale;
	}

	public void setScale(double scale) {
		this.scale = scale;
	}
}
