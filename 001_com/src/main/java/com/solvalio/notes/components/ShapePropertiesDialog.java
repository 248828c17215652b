package com.solvalio.notes.components;

import java.awt.Window;

/**
 * The default properties of the shape tools (Circle, Square, Polygon, Cloud), the area
 * highlighter and the area measure (a polygon with intent PolygonDimension).
 */
public class ShapePropertiesDialog extends ToolPropertiesDialog {

	public int showDialog(Window owner, String title, String type, boolean areaHighlight, String intent) {
		String defaults = areaHighlight ? "AreaHighlight" : "PolygonDimension".equals(intent) ? "Area" : type;
		return showDialog(owner, title, defaults, true);
	}
}
