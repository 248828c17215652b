package com.solvalio.notes.tools;

import javax.swing.JComponent;

/**
 * Places a measuring line (a distance dimension) on the page clicked. The measure type is one of
 * MeasureDialog's (Distance, Perimeter, Area, TapeMeasure); none given is Distance.
 */
public class DimensionTool extends LineTool {

	private final String measureType;

	public DimensionTool(String measureType, JComponent component, boolean addToView) {
		super(component, addToView, false);
		this.measureType = measureType != null ? measureType : "Distance";
	}

	public String getMeasureType() {
		return measureType;
	}
}
