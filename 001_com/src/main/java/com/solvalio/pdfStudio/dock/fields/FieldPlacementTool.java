package com.solvalio.pdfStudio.dock.fields;

import com.solvalio.notes.tools.PlacementTool;

import javax.swing.JComponent;

/**
 * Places a new form field: the field's component follows the pointer until it is dropped on a
 * page.
 */
public class FieldPlacementTool extends PlacementTool {

	public FieldPlacementTool(JComponent component, boolean addToView) {
		super(component, addToView);
	}

	/**
	 * True while the tool is the page view's tool, that is while the field is not dropped yet.
	 */
	public boolean isPlacing() {
		return pageView != null && pageView.getActiveTool() == this;
	}
}
