package com.solvalio.notes.components;

import java.awt.Window;

/**
 * The default properties of the line tool, or with intent LineArrow of the arrow and with
 * LineDimension of the distance measure.
 */
public class LinePropertiesDialog extends ToolPropertiesDialog {

	public int showDialog(Window owner, String title, String intent) {
		String defaults = "LineArrow".equals(intent) ? "Arrow" : "LineDimension".equals(intent) ? "Distance" : "Line";
		return showDialog(owner, title, defaults, false);
	}
}
