package com.solvalio.notes;

import java.awt.Color;

/**
 * The grid drawn over the pages: its spacing and offset from the page's left and top edges in
 * the grid's units, the number of subdivisions between lines, and its colour. A new grid has one
 * subdivision, a spacing of 1 each way, no offset and is red, in units 1.
 */
public class GridSettings {

	private int subdivisions = 1;
	private double horizontalSpacing = 1.0;
	private double verticalSpacing = 1.0;
	private double leftOffset = 0.0;
	private double topOffset = 0.0;
	private int units = 1;
	private Color color = Color.red;

	public int getSubdivisions() {
		return subdivisions;
	}

	public void setSubdivisions(int subdivisions) {
		this.subdivisions = subdivisions;
	}

	public double getHorizontalSpacing() {
		return horizontalSpacing;
	}

	public void setHorizontalSpacing(double horizontalSpacing) {
		this.horizontalSpacing = horizontalSpacing;
	}

	public double getVerticalSpacing() {
		return verticalSpacing;
	}

	public void setVerticalSpacing(double verticalSpacing) {
		this.verticalSpacing = verticalSpacing;
	}

	public double getLeftOffset() {
		return leftOffset;
	}

	public void setLeftOffset(double leftOffset) {
		this.leftOffset = leftOffset;
	}

	public double getTopOffset() {
		return topOffset;
	}

	public void setTopOffset(double topOffset) {
		this.topOffset = topOffset;
	}

	public int getUnits() {
		return units;
	}

	public void setUnits(int units) {
		this.units = units;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}
}
