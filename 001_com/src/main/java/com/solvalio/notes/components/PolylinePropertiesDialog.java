package com.solvalio.notes.components;

import java.awt.Window;

/**
 * The default properties of the polyline tool, or with intent PolyLineDimension of the perimeter
 * measure.
 */
public class PolylinePropertiesDialog extends ToolPropertiesDialog {

	public int showDialog(Window owner, String title, String intent) {
		return showDialog(owner, title, "PolyLineDimension".equals(intent) ? "Perimeter" : "Polyline", false);
	}
}
