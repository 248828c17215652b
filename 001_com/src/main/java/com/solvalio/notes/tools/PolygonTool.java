package com.solvalio.notes.tools;

import com.solvalio.notes.defaults.PolygonDefaults;

import javax.swing.JComponent;

/**
 * Draws a polygon, cloud or polyline by its vertices; see PolyPlacementTool.
 */
public class PolygonTool extends PolyPlacementTool {

	public PolygonTool(JComponent component, boolean addToView, boolean setDefaultStyle) {
		super(component, addToView, setDefaultStyle);
	}

	/**
	 * Whether the polygon tool stays active after placing one; kept with the PolygonDefaults.
	 */
	public static void setSticky(boolean sticky) {
		PolygonDefaults.setSticky(sticky);
	}
}
